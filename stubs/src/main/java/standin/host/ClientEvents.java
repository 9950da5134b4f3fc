// Part of the stand-in host: fires the client registration events and keeps what the mods registered
// (key mappings, renderers, particle providers, HUD overlays).
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistry;

public final class ClientEvents {
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new LinkedHashMap<>();
    private final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final Map<ResourceKey<CreativeModeTab>, List<Item>> creativeTabs = new LinkedHashMap<>();

    void fire(StandInHost host) {
        host.postToMods(RegisterKeyMappingsEvent::new, e -> keyMappings.addAll(((RegisterKeyMappingsEvent) e).keyMappings));
        host.postToMods(EntityRenderersEvent.RegisterRenderers::new, e -> {
            entityRenderers.putAll(((EntityRenderersEvent.RegisterRenderers) e).entityRenderers);
            blockEntityRenderers.putAll(((EntityRenderersEvent.RegisterRenderers) e).blockEntityRenderers);
        });
        host.postToMods(RegisterParticleProvidersEvent::new, e -> particleProviders.putAll(((RegisterParticleProvidersEvent) e).spriteSets));
        host.postToMods(RegisterGuiOverlaysEvent::new, e -> overlays.putAll(((RegisterGuiOverlaysEvent) e).overlays));
    }

    /** Builds the creative tabs' contents (the vanilla tab the mods add to, and every registered tab), as on joining a world. */
    void buildCreativeTabs(StandInHost host) {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        keys.add(CreativeModeTabs.f_256869_);
        for (ResourceLocation id : ForgeRegistry.of(Registries.f_279569_).getKeys()) keys.add(ResourceKey.m_135785_(Registries.f_279569_, id));
        creativeTabs.clear();
        for (ResourceKey<CreativeModeTab> key : keys) {
            List<Item> items = new ArrayList<>();
            host.postToMods(() -> new BuildCreativeModeTabContentsEvent(key), e -> items.addAll(((BuildCreativeModeTabContentsEvent) e).getEntries()));
            creativeTabs.put(key, items);
        }
    }

    /** The items the mods added to a creative tab through BuildCreativeModeTabContentsEvent. */
    public List<Item> creativeTab(ResourceKey<CreativeModeTab> key) {
        return creativeTabs.getOrDefault(key, List.of());
    }

    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    public Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
        return entityRenderers;
    }

    public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() {
        return blockEntityRenderers;
    }

    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders() {
        return particleProviders;
    }

    public Map<ResourceLocation, IGuiOverlay> overlays() {
        return overlays;
    }

    /** Draws the registered HUD overlays, in order, as the game does every frame. */
    public void renderHud(GuiGraphics graphics, int width, int height, float partialTick) {
        for (IGuiOverlay overlay : overlays.values()) overlay.render(null, graphics, partialTick, width, height);
    }
}
