/*
 * Client-only wiring on the mod event bus: at client setup it binds the corpse menu type to
 * CorpseScreen, registers CorpseRenderer for the corpse entity type, and adds a HUD layer above
 * the crosshair. The HUD layer runs every frame, and only when no screen is open and the crosshair
 * rests on a corpse does it draw the owner's name centered below the crosshair.
 */
package com.bribevia.client;

import com.bribevia.BribeViaMod;
import com.bribevia.entity.CorpseEntity;
import com.bribevia.registry.ModEntities;
import com.bribevia.registry.ModMenuTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = BribeViaMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The screen binding is queued with enqueueWork so it runs on the main thread rather than
        // on the parallel setup thread.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ModMenuTypes.CORPSE_MENU.get(), (menu, playerInventory, title) ->
                    new CorpseScreen(menu, playerInventory, title));
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
    }
    
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "corpse_hud", (gui, guiGraphics, partialTick, width, height) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null) return; // Don't draw over screens
            
            HitResult hitResult = mc.f_91077_;
            // The label appears only when the crosshair hit result is an entity hit on a
            // CorpseEntity, which depends on the corpse being pickable.
            if (hitResult instanceof EntityHitResult entityHit) {
                Entity hitEntity = entityHit.m_82443_();
                if (hitEntity instanceof CorpseEntity corpse) {
                    String text = "Труп игрока: " + corpse.getPlayerName();
                    Font font = mc.f_91062_;
                    int textWidth = font.m_92895_(text);
                    // Centers the text horizontally: with a width of 320 and a text width of 100,
                    // x is (320 - 100) / 2 = 110.
                    int x = (width - textWidth) / 2;
                    int y = height / 2 + 15; // 15 pixels below crosshair

                    guiGraphics.m_280056_(font, text, x, y, 0xFFFFFF, true);
                }
            }
        });
    }
}
