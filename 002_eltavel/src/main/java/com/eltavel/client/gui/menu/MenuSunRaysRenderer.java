/*
 * Draws an animated fan of sun rays from a wandering point near the top right of the screen, plus
 * a pulsing glow rectangle over that point. Time is counted from class load, with partialTick
 * adding a fraction of a 50 ms tick for smooth frames. Each entry in RAYS gets its own sway, alpha
 * breathing, horizontal drift and length pulse from sine waves offset by its phase, and is drawn
 * as a gradient strip rotated about the sun point. render turns blending on for its own draws and
 * off again at the end.
 */
package com.eltavel.client.gui.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

public final class MenuSunRaysRenderer {
    /**
     * Set once when the class initialises, so time starts near 0 at first use and keeps growing
     * across screens.
     */
    private static final long START_MS = System.currentTimeMillis();

    private MenuSunRaysRenderer() {}

    public static void render(GuiGraphics graphics, int width, int height, float partialTick) {
        // partialTick*50 converts the tick fraction to milliseconds: 2000 ms elapsed with
        // partialTick 0.5 gives (2000+25)/1000=2.025 s.
        float time = (System.currentTimeMillis() - START_MS + partialTick * 50.0F) / 1000.0F;
        // The sun centre sits at 76% of the width swaying ±22px, and at 2% of the height swaying
        // ±10px.
        float sunX = width * 0.76F + (float)Math.sin(time * 0.18F) * 22.0F;
        float sunY = height * 0.02F + (float)Math.sin(time * 0.14F + 1.2F) * 10.0F;
        float baseRot = (float)Math.sin(time * 0.08F) * 5.0F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (RayDefinition r : RAYS) {
            float sway = (float)Math.sin(time * r.swaySpeed + r.phase) * r.swayAmp;
            // breathe ranges from 0.2 to 1.0, so a ray's alpha swings between 20% and 100% of
            // baseAlpha; for baseAlpha 28 that is 5 to 28.
            float breathe = 0.6F + 0.4F * (float)Math.sin(time * r.breatheSpeed + r.phase * 1.5F);
            float drift = (float)Math.sin(time * 0.25F + r.phase) * 18.0F;
            float lenPulse = 1.0F + 0.08F * (float)Math.sin(time * 0.35F + r.phase * 0.7F);
            int alpha = (int)(breathe * r.baseAlpha);
            // Skip rays that are almost invisible
            if (alpha < 4) continue;

            // The ray colour's own alpha byte is masked off and replaced with the computed alpha;
            // the bottom colour is fully transparent, so each ray fades out along its length.
            int colorTop = (alpha << 24) | (r.rgb & 0x00FFFFFF);
            int colorBottom = 0x00000000;
            // With height 1080, lengthFactor 1.5 and the pulse at its 1.08 peak, a ray reaches
            // about 1749px.
            float rayLen = height * r.lengthFactor * lenPulse;
            float rayAngle = baseRot + r.baseAngle + sway;
            drawRay(graphics, sunX + drift, sunY, rayAngle, rayLen, r.baseWidth, colorTop, colorBottom);
        }

        // glowAlpha oscillates between 22 and 62.
        int glowAlpha = (int)(42 + 20 * Math.sin(time * 0.65F));
        // The glow is 96px wide and reaches from 24px above to 48px below the sun centre.
        graphics.m_280509_((int)sunX - 48, (int)sunY - 24, (int)sunX + 48, (int)sunY + 48, (glowAlpha << 24) | 0xFFE8A8);

        RenderSystem.disableBlend();
    }

    private static void drawRay(GuiGraphics graphics, float originX, float originY, float angleDeg, float length, float width, int colorTop, int colorBottom) {
        PoseStack pose = graphics.m_280168_();
        // The translation is applied before the rotation, so the strip turns about the sun point;
        // the pose changes stay between the first and last pose calls and do not leak to later
        // rays.
        pose.m_85836_();
        pose.m_252880_(originX, originY, 0.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(angleDeg));
        // The strip runs from x -width/2 to width/2 and from y 0 to length in rotated space, with
        // its colour going from colorTop at the origin to colorBottom at the far end.
        graphics.m_280024_((int)(-width / 2.0F), 0, (int)(width / 2.0F), (int)length, colorTop, colorBottom);
        pose.m_85849_();
    }

    private record RayDefinition(
        float baseAngle,
        float baseWidth,
        float lengthFactor,
        float baseAlpha,
        float swaySpeed,
        float swayAmp,
        float breatheSpeed,
        float phase,
        int rgb
    ) {}

    private static final RayDefinition[] RAYS = {
        new RayDefinition(-62.0F, 18.0F, 0.85F, 28.0F, 0.35F, 6.0F, 0.45F, 0.2F, 0xFFF2D49B),
        new RayDefinition(-50.0F, 24.0F, 1.15F, 42.0F, 0.42F, 8.0F, 0.58F, 1.1F, 0xFFF7E5B5),
        new RayDefinition(-38.0F, 70.0F, 1.40F, 55.0F, 0.28F, 11.0F, 0.36F, 2.4F, 0xFFFFE8A8),
        new RayDefinition(-28.0F, 32.0F, 0.95F, 34.0F, 0.50F, 7.0F, 0.62F, 3.7F, 0xFFF4D8A2),
        new RayDefinition(-18.0F, 110.0F, 1.50F, 64.0F, 0.22F, 14.0F, 0.30F, 0.8F, 0xFFFFE39E),
        new RayDefinition( -8.0F, 48.0F, 1.20F, 48.0F, 0.40F, 9.0F, 0.52F, 4.2F, 0xFFF9E0B0),
        new RayDefinition(  3.0F, 85.0F, 1.35F, 58.0F, 0.32F, 12.0F, 0.38F, 1.9F, 0xFFFFEAA4),
        new RayDefinition( 14.0F, 22.0F, 0.75F, 30.0F, 0.48F, 6.0F, 0.68F, 5.1F, 0xFFF0CCA0),
        new RayDefinition( 24.0F, 56.0F, 1.10F, 45.0F, 0.36F, 10.0F, 0.44F, 3.1F, 0xFFF8DB9C),
        new RayDefinition( 35.0F, 30.0F, 0.80F, 25.0F, 0.44F, 7.0F, 0.55F, 0.5F, 0xFFEFC994)
    };
}
