package com.eltavel.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** The local player's arrow on the menu map, pointing where the player looks. */
public final class FLPVMapPlayerMarker {
    private static final int FILL = 0xFFFE6D14;
    private static final int OUTLINE = 0xFF000000;

    private FLPVMapPlayerMarker() {}

    /**
     * The map has +X to the right and +Z down, so yaw 0 (facing +Z) points the arrow down the
     * screen.
     */
    public static void draw(GuiGraphics graphics, int screenX, int screenY, float yawDegrees) {
        float rad = (float) Math.toRadians(yawDegrees);
        // At yaw 90, dx = -1 and dy = 0, so the arrow points left, toward -X.
        float dx = -Mth.m_14031_(rad);
        float dy = Mth.m_14089_(rad);
        // The outline is the same arrow drawn larger underneath.
        triangle(graphics, screenX, screenY, dx, dy, 1.4f, OUTLINE);
        // The fill is drawn last, so it sits on top of the outline.
        triangle(graphics, screenX, screenY, dx, dy, 1.0f, FILL);
    }

    private static void triangle(GuiGraphics graphics, float cx, float cy, float dx, float dy, float scale, int color) {
        // Tip 9 units ahead, base corners 5 behind and 6 to each side.
        float px = -dy, py = dx;
        float tipX = cx + dx * 9 * scale, tipY = cy + dy * 9 * scale;
        float baseX = cx - dx * 5 * scale, baseY = cy - dy * 5 * scale;
        // This unpacks ARGB: OUTLINE 0xFF000000 gives a = 255 and r = g = b = 0.
        int a = (color >> 24) & 0xFF, r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // The arrow turns, so its winding flips; culling would hide it in half the directions.
        RenderSystem.disableCull();
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(matrix, tipX, tipY, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, baseX - px * 6 * scale, baseY - py * 6 * scale, 0).m_6122_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, baseX + px * 6 * scale, baseY + py * 6 * scale, 0).m_6122_(r, g, b, a).m_5752_();
        // The triangle is drawn here, and culling is turned back on for whatever draws next.
        tesselator.m_85914_();
        RenderSystem.enableCull();
    }
}
