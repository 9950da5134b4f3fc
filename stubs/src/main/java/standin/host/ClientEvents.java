// Part of the stand-in host: fires the client registration events and keeps what the mods registered
// (key mappings, renderers, particle providers, HUD overlays).
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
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

    /** Builds the creative tabs' contents (the vanilla tab the mods add to, and every registered tab: its own items, then the event's), as on joining a world. */
    void buildCreativeTabs(StandInHost host) {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        keys.add(CreativeModeTabs.f_256869_);
        for (ResourceLocation id : ForgeRegistry.of(Registries.f_279569_).getKeys()) keys.add(ResourceKey.m_135785_(Registries.f_279569_, id));
        creativeTabs.clear();
        for (ResourceKey<CreativeModeTab> key : keys) {
            List<Item> items = new ArrayList<>();
            CreativeModeTab tab = ForgeRegistry.of(Registries.f_279569_).getValue(key.m_135782_());
            if (tab != null) tab.displayItems(items::add);
            host.postToMods(() -> new BuildCreativeModeTabContentsEvent(key), e -> items.addAll(((BuildCreativeModeTabContentsEvent) e).getEntries()));
            creativeTabs.put(key, items);
        }
    }

    /** A creative tab's items: its own, then those the mods added through BuildCreativeModeTabContentsEvent. */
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

    /**
     * One frame as the game draws it: the level (camera, the other players with their name tags, the level
     * stages), then the GUI render events around each vanilla HUD layer (which draw nothing here) and each mod
     * overlay, then the open screen with its render events.
     */
    public void renderFrame(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91074_ != null) renderLevel(mc, partialTick);
        Window window = mc.m_91268_();
        int width = window.m_85445_();
        int height = window.m_85446_();
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
            List<NamedGuiOverlay> layers = new ArrayList<>();
            for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) layers.add(new NamedGuiOverlay(vanilla.id(), (gui, g, pt, w, h) -> { }));
            overlays.forEach((id, overlay) -> layers.add(new NamedGuiOverlay(id, overlay)));
            for (NamedGuiOverlay layer : layers) {
                if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, layer))) continue;
                // Overlays get a null gui here, where the game passes its ForgeGui.
                layer.overlay().render(null, graphics, partialTick, width, height);
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, layer));
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        Screen screen = mc.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))) {
            screen.m_88315_(graphics, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
    }

    private static void renderLevel(Minecraft mc, float partialTick) {
        Camera camera = mc.f_91063_.m_109153_();
        camera.m_90575_(mc.f_91073_, mc.f_91074_, false, false, partialTick);
        for (Player other : mc.f_91073_.m_6907_()) {
            if (other == mc.f_91074_) continue;
            // This host always passes full brightness and a new pose, where the game passes the
            // entity's own light and the pose of the level render.
            MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(other, Component.m_237113_(other.m_36316_().getName()), new PoseStack(),
                    mc.m_91269_().m_110104_(), 0xF000F0, partialTick));
        }
        // Only these two stages are posted here; Forge posts an event for every stage of the level
        // render, such as AFTER_SKY and AFTER_PARTICLES.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), partialTick, camera, null));
        }
    }

    /** Draws the registered HUD overlays, in order, as the game does every frame. */
    public void renderHud(GuiGraphics graphics, int width, int height, float partialTick) {
        for (IGuiOverlay overlay : overlays.values()) overlay.render(null, graphics, partialTick, width, height);
    }
}
