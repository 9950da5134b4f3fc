/*
 * Registers the mod's client-only pieces during mod loading. These are six key mappings, a screen
 * factory for the speaker menu type, a renderer for the main tent block entity, and a sprite-based
 * provider for bullet smoke particles. Each handler runs once when Forge fires the matching event.
 */
package com.eltavel.client;

import com.eltavel.block.entity.FLPVBlockEntities;
import com.eltavel.client.gui.screen.SpeakerScreen;
import com.eltavel.client.particle.BulletSmokeParticle;
import com.eltavel.client.render.MainTentBlockEntityRenderer;
import com.eltavel.particle.FLPVParticles;
import com.eltavel.screen.FLPVMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The MOD bus and Dist.CLIENT mean these static handlers are attached automatically, and only on
 * the client.
 */
@Mod.EventBusSubscriber(modid = "flpv", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FLPVClientModEvents {

    /**
     * A private constructor, because the class only holds static event handlers.
     */
    private FLPVClientModEvents() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(FLPVKeyMappings.OPEN_MAP); // Открытие карты
        event.register(FLPVKeyMappings.OPEN_MENU); // Открытие меню
        event.register(FLPVKeyMappings.QUICK_ACCESS);
        event.register(FLPVKeyMappings.SQUAD_RADIO);
        event.register(FLPVKeyMappings.COMMANDER_RADIO);
        event.register(FLPVKeyMappings.PLACE_PING);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the screen registration to the main thread, because client setup runs
        // in parallel.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                FLPVMenus.SPEAKER.get(),
                SpeakerScreen::new
        ));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                FLPVBlockEntities.MAIN_TENT.get(),
                MainTentBlockEntityRenderer::new
        );
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // The provider constructor receives the sprite set registered for this particle type.
        event.registerSpriteSet(FLPVParticles.BULLET_SMOKE.get(), BulletSmokeParticle.Provider::new);
    }
}
