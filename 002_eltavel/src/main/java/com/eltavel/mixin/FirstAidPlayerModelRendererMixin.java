/*
 * Replaces First Aid's renderPlayerHealth at HEAD with flat shaded rectangles for the eight damage
 * parts, placed in a fixed 32×64 layout, then cancels the original. Each part's color comes from
 * its health ratio through flpv$healthColor, and flpv$darken, flpv$lighten and flpv$withAlpha turn
 * that color into shadow, edge and shine shades.
 */
package com.eltavel.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.client.util.PlayerModelRenderer;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerModelRenderer.class, remap = false)
public abstract class FirstAidPlayerModelRendererMixin {
    @Inject(method = "renderPlayerHealth", at = @At("HEAD"), cancellable = true, remap = false)
    private static void flpv$renderCustomPlayerHealth(PoseStack stack, AbstractPlayerDamageModel damageModel, boolean fourColors, GuiGraphics guiGraphics, boolean flashState, float alpha, float partialTicks, CallbackInfo ci) {
        // opacity is 255 - round(alpha), clamped to [40, 255]. For example, alpha 100 gives 155,
        // and alpha 250 gives 5, which is raised to 40.
        int opacity = Math.max(40, Math.min(255, 255 - Math.round(alpha)));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // The layout spans x 0..32 and y 0..64: head 8..24 × 0..16, arms in the outer 8-pixel
        // columns, body 8..24 × 16..40, then legs and feet split at x = 16.
        flpv$drawPart(guiGraphics, damageModel.LEFT_ARM, 0, 16, 8, 24, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.RIGHT_ARM, 24, 16, 8, 24, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.BODY, 8, 16, 16, 24, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.LEFT_LEG, 8, 40, 8, 16, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.RIGHT_LEG, 16, 40, 8, 16, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.LEFT_FOOT, 8, 56, 8, 8, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.RIGHT_FOOT, 16, 56, 8, 8, opacity, flashState);
        flpv$drawPart(guiGraphics, damageModel.HEAD, 8, 0, 16, 16, opacity, flashState);

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        ci.cancel();
    }

    /**
     * The part is layered as a shadow rectangle, a fill inset by 1 pixel, a left edge, a darker
     * right edge, a bottom edge and a top shine line. Later fills draw over earlier ones.
     */
    private static void flpv$drawPart(GuiGraphics graphics, AbstractDamageablePart part, int x, int y, int width, int height, int opacity, boolean flashState) {
        int base = flpv$healthColor(part, flashState);
        // The shadow is 35 less opaque than the body, with a minimum of 24. For example, opacity
        // 155 gives alpha 120.
        int shadow = flpv$withAlpha(0x050505, Math.max(24, opacity - 35));
        int color = flpv$withAlpha(base, opacity);
        int edge = flpv$withAlpha(flpv$darken(base), opacity);
        int deepEdge = flpv$withAlpha(flpv$darken(flpv$darken(base)), Math.max(32, opacity - 45));
        int shine = flpv$withAlpha(flpv$lighten(base), Math.max(28, opacity / 3));

        graphics.m_280509_(x, y, x + width, y + height, shadow);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);

        graphics.m_280509_(x + 1, y + 1, x + 2, y + height - 1, edge);
        graphics.m_280509_(x + width - 2, y + 2, x + width - 1, y + height - 1, deepEdge);
        graphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, edge);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, shine);

        // Only the 16×24 body meets this test. The arms are 8 wide and the head is only 16 tall.
        if (width >= 16 && height > 16) {
            int panel = flpv$withAlpha(flpv$lighten(base), Math.max(24, opacity / 4));
            graphics.m_280509_(x + 4, y + 4, x + width - 4, y + 5, panel);
            graphics.m_280509_(x + width / 2 - 1, y + 5, x + width / 2 + 1, y + height - 5, flpv$withAlpha(flpv$darken(base), Math.max(26, opacity / 3)));
            graphics.m_280509_(x + 3, y + height - 6, x + width - 3, y + height - 5, flpv$withAlpha(flpv$darken(base), Math.max(28, opacity / 3)));
        }

        // Only the 16×16 head meets this test, so it alone gets the two square marks and the bar
        // below them.
        if (width >= 16 && height <= 16) {
            graphics.m_280509_(x + 5, y + 5, x + 7, y + 7, flpv$withAlpha(0x0A0A0A, opacity));
            graphics.m_280509_(x + width - 7, y + 5, x + width - 5, y + 7, flpv$withAlpha(0x0A0A0A, opacity));
            graphics.m_280509_(x + 5, y + 11, x + width - 5, y + 13, flpv$withAlpha(0x0A0A0A, opacity));
        }
    }

    /**
     * Bands are ≤0.001, ≤0.25, ≤0.5, ≤0.75 and above. For example, ratio 0.6 falls in the fourth
     * band. The 0.001 cut puts near-zero health in the first band.
     */
    private static int flpv$healthColor(AbstractDamageablePart part, boolean flashState) {
        float ratio = 1.0F;
        if (part != null && part.getMaxHealth() > 0) {
            ratio = Math.max(0.0F, Math.min(1.0F, part.currentHealth / part.getMaxHealth()));
        }
        int color;
        if (ratio <= 0.001F) color = 0x520707;
        else if (ratio <= 0.25F) color = 0xD01818;
        else if (ratio <= 0.50F) color = 0xE8831B;
        else if (ratio <= 0.75F) color = 0xE6CE28;
        else color = 0x32D02B;
        return flashState ? flpv$lighten(color) : color;
    }

    /**
     * alpha is masked to 8 bits, and any alpha already in rgb is dropped.
     */
    private static int flpv$withAlpha(int rgb, int alpha) {
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Each channel becomes 2/3 of its value, using integer division: 0xD0 (208) becomes 138. The
     * result carries no alpha byte.
     */
    private static int flpv$darken(int rgb) {
        int r = ((rgb >> 16) & 0xFF) * 2 / 3;
        int g = ((rgb >> 8) & 0xFF) * 2 / 3;
        int b = (rgb & 0xFF) * 2 / 3;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Each channel gains 48, capped at 255: 230 becomes 255. The result carries no alpha byte.
     */
    private static int flpv$lighten(int rgb) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 48);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + 48);
        int b = Math.min(255, (rgb & 0xFF) + 48);
        return (r << 16) | (g << 8) | b;
    }
}
