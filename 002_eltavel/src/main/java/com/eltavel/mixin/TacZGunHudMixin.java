/*
 * Replaces TaCZ's gun HUD with ModernHudRenderer. At the start of GunHudOverlay.render it looks up
 * the gun's data and display assets and refreshes the overlay's static ammo caches through an
 * invoker. It then works out the loaded, magazine and reserve counts, cancels the original render
 * and hands the numbers over. The two shadowed fields are the overlay's own static caches, so they
 * are only current after handleCacheCount has run in the same call. Every early return leaves the
 * callback uncancelled, so the original overlay draws in those cases.
 */
package com.eltavel.mixin;

import com.eltavel.client.hud.ModernHudRenderer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.overlay.GunHudOverlay;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GunHudOverlay.class)
public abstract class TacZGunHudMixin {

    /**
     * Static caches owned by GunHudOverlay. cacheMaxAmmoCount is used as the magazine size.
     * cacheInventoryAmmoCount is used as the reserve count, and also as the loaded count for guns
     * that feed from the inventory.
     */
    @Shadow(remap = false) private static int cacheMaxAmmoCount;
    @Shadow(remap = false) private static int cacheInventoryAmmoCount;

    /**
     * Mixin swaps this body for a call to the overlay's private static handleCacheCount, so the
     * AssertionError is reached only if the invoker was never applied.
     */
    @Invoker(value = "handleCacheCount", remap = false)
    private static void flpv$handleCacheCount(LocalPlayer player, ItemStack stack, GunData gunData, IGun iGun, boolean useInventoryAmmo) {
        throw new AssertionError();
    }

    /**
     * This runs at HEAD of render and is cancellable. remap is false because the target name
     * belongs to TaCZ, not Minecraft.
     */
    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void flpv$customGunHud(ForgeGui gui, GuiGraphics graphics, float partialTick,
                                    int screenWidth, int screenHeight,
                                    CallbackInfo ci) {
        // Returning here without cancelling lets the original overlay code run unchanged.
        if (!RenderConfig.GUN_HUD_ENABLE.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof IGun iGun)) return;
        ResourceLocation gunId = iGun.getGunId(stack);
        GunData gunData = TimelessAPI.getClientGunIndex(gunId).map(ClientGunIndex::getGunData).orElse(null);
        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        // Both lookups are needed: gunData supplies the bolt type and display supplies the HUD
        // assets. If either is missing, the original overlay is used instead.
        if (gunData == null || display == null) return;

        boolean useInventoryAmmo = iGun.useInventoryAmmo(stack);
        // This call must come before the cache fields are read below, or they would hold the
        // values from the previous frame or the previous gun.
        flpv$handleCacheCount(player, stack, gunData, iGun, useInventoryAmmo);

        // A chambered round is counted only when the bolt is not OPEN_BOLT, so open-bolt guns show
        // the magazine count alone.
        boolean hasBarrel = iGun.hasBulletInBarrel(stack) && gunData.getBolt() != Bolt.OPEN_BOLT;
        // For inventory-fed guns the loaded count is the inventory cache, so the same number feeds
        // both ammoDisplay and reserveRounds.
        int ammoInMag = useInventoryAmmo ? cacheInventoryAmmoCount : iGun.getCurrentAmmoCount(stack);
        // Example: 29 rounds in the magazine plus one chambered gives 30.
        int ammoDisplay = ammoInMag + (hasBarrel ? 1 : 0);
        int magSize = cacheMaxAmmoCount;
        int reserveRounds = cacheInventoryAmmoCount;
        // Integer division rounds down: 95 reserve rounds with a magazine of 30 gives 3. A magSize
        // of 0 avoids dividing by zero and passes the raw round count as the magazine figure.
        int reserveMags = magSize > 0 ? reserveRounds / magSize : reserveRounds;

        // The callback is cancelled only after every check has passed, so exactly one of the two
        // HUDs draws each frame.
        ci.cancel();
        ModernHudRenderer.renderWeaponHud(mc, graphics, screenWidth, screenHeight,
                stack, display, ammoDisplay, magSize, reserveRounds,
                reserveMags, ModernHudRenderer.resolveFireMode(stack), partialTick);
    }

    private void flpv$drawHud(Minecraft mc, GuiGraphics g, int sw, int sh,
                              ItemStack stack, GunDisplayInstance display,
                              int ammoInMag, int magSize, int reserveMags) {

        Font font = mc.f_91062_;
        PoseStack pose = g.m_280168_();

        ResourceLocation hudTexture = display.getHUDTexture();

        float baseScale = 0.56f;

        int anchorX = sw - 18;
        int anchorY = sh - 16;

        pose.m_85836_();
        pose.m_252880_(anchorX, anchorY, 0);
        pose.m_85841_(baseScale, baseScale, 1f);
        pose.m_252880_(-anchorX, -anchorY, 0);

        final int COL_WHITE = 0xFFFFFFFF;
        int ammoColor = (ammoInMag < magSize * 0.25 && ammoInMag < 10) ? 0xFFFF5555 : COL_WHITE;

        String ammoStr = String.format("%03d", Math.min(ammoInMag, 999));
        String reserveStr = String.format("%03d", Math.min(reserveMags, 999));

        int magW = 8; int magH = 15; int magGap = 3;

        float ammoScale = 2.2f;
        int ammoPxW = (int)(font.m_92895_(ammoStr) * ammoScale);
        int reservePxW = font.m_92895_(reserveStr);
        int reserveX = anchorX - reservePxW - 4;
        int ammoX = reserveX - ammoPxW;
        int ammoY = anchorY - magH - 6 - (int)(font.f_92710_ * ammoScale);

        pose.m_85836_();
        pose.m_252880_(ammoX, ammoY, 0);
        pose.m_85841_(ammoScale, ammoScale, 1f);
        g.m_280056_(font, ammoStr, 0, 0, ammoColor, false);
        pose.m_85849_();
        g.m_280056_(font, reserveStr, reserveX + 2, ammoY + 2, 0xFFAAAAAA, false);

        int divX = ammoX - 12;
        int divW = 2;
        g.m_280509_(divX, ammoY, divX + divW, anchorY, 0xFFFFFFFF);

        int magsY = anchorY - magH;
        int magsStartX = divX + divW + 3;
        int maxMagsInSpace = Math.max(0, (anchorX - magsStartX) / (magW + magGap));
        int magsToShow2 = Math.max(0, Math.min(Math.min(reserveMags, maxMagsInSpace), 8));

        int totalMagsW = magsToShow2 * (magW + magGap);
        int magsDrawX = anchorX - totalMagsW;

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        for (int i = 0; i < magsToShow2; i++) {
            int bx = magsDrawX + i * (magW + magGap);
            flpv$drawMag(g, bx, magsY, magW, magH);
        }

        RenderSystem.setShader(GameRenderer::m_172817_);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        float guiScale = 2.0f;
        int guiW = 39;
        int guiH = 13;
        int silhueteRenderW = (int)(guiW * guiScale);
        int silhueteX = divX - 10 - silhueteRenderW;
        int silhueteY = ammoY + 6;

        pose.m_85836_();
        pose.m_252880_(silhueteX, silhueteY, 0);
        pose.m_85841_(guiScale, guiScale, 1f);
        g.m_280163_(hudTexture, 0, 0, 0, 0, guiW, guiH, guiW, guiH);
        pose.m_85849_();

        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        String gunName = stack.m_41786_().getString();
        g.m_280056_(font, gunName, silhueteX, silhueteY - 12, 0xFFFFFFFF, false);

        pose.m_85849_();
    }

    private void flpv$drawMag(GuiGraphics g, int x, int y, int w, int h) {
        int lightGrey = 0xFFFFFFFF;

        g.m_280509_(x + 1, y, x + w - 1, y + 2, lightGrey);

        // Each row is shifted right along a quarter sine to draw a curved magazine
        for (int i = 2; i < h; i++) {
            double progress = (double) (i - 2) / (h - 2);
            int offset = (int) Math.round(Math.sin(progress * Math.PI * 0.5) * 3);
            g.m_280509_(x + 1 + offset, y + i, x + w - 1 + offset, y + i + 1, lightGrey);
        }
    }
}
