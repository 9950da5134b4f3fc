package com.eltavel.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Small UI helpers to match FL/PV branding across screens. */
public final class FLPVUi {
    // Brand colors (ARGB)
    public static final int ACCENT_BRIGHT = 0xFFFE6D14; // rgb(254,109,20)
    public static final int ACCENT_DARK = 0xFF3E1501; // rgb(62,21,1)
    public static final int ACCENT_MID   = 0xFF8A3A0A; // rgb(138,58,10)

    // Neutral surfaces
    public static final int PANEL_BG = 0xAA0F0805;
    public static final int PANEL_BG_DARK = 0xCC120A06;
    public static final int CONTROL_BG = 0x55140A04;
    public static final int CONTROL_HOVER = 0x885A2A10;
    public static final int CONTROL_ACTIVE = 0xBB3E1501; // same tint as ACCENT_DARK for active

    // Strokes and text
    public static final int BORDER = 0x44FE6D14;
    public static final int BORDER_SOFT = 0x22FE6D14;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_MUTED = 0xFFC79A82;
    public static final int TEXT_DISABLED = 0xFF6B4A38;
    public static final int TEXT_SHADOW = 0xFF000000;
    // Alias for ACCENT_BRIGHT
    public static final int ACCENT = ACCENT_BRIGHT;

    private FLPVUi() {}

    /** Returns the theme accent color */
    public static int getThemeColor() {
        return ACCENT_BRIGHT;
    }

    /** Alias for outline */
    public static void drawGlowOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
        outline(g, x, y, w, h, color);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, PANEL_BG);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h, int outline) {
        g.m_280509_(x, y, x + w, y + h, PANEL_BG);
        if (outline != 0) outline(g, x, y, w, h, outline);
    }

    public static void control(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean active) {
        int bg = active ? CONTROL_ACTIVE : (hovered ? CONTROL_HOVER : CONTROL_BG);
        // Keeps ACCENT_BRIGHT's RGB and swaps only the alpha: 0xAA when hovered, 0x33 when idle,
        // opaque when active.
        int border = active ? ACCENT_BRIGHT : (hovered ? (ACCENT_BRIGHT & 0xFFFFFF | 0xAA000000) : (ACCENT_BRIGHT & 0xFFFFFF | 0x33000000));

        g.m_280509_(x, y, x + w, y + h, bg);
        outline(g, x, y, w, h, border);
    }

    /**
     * Four 1px strips; the side strips skip the top and bottom rows so the corners are not drawn
     * twice, which would double translucent colours.
     */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Utility for vertically centering elements in a row */
    public static int centerInRow(int rowTop, int rowHeight, int elementHeight) {
        return rowTop + (rowHeight - elementHeight) / 2;
    }

    /** Draw a rounded-looking rectangle using 1px per step in X for corner smoothing. Not true AA but reduces stair-steps. */
    public static void drawRoundedRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Slight inset corners on the top and bottom two rows
        g.m_280509_(x + 2, y, x + w - 2, y + 1, color);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, color);
        g.m_280509_(x, y + 2, x + w, y + h - 2, color);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);
    }

    /**
     * Uses the same 2px corner cut as drawRoundedRect, with one diagonal pixel at each corner to
     * join the edges.
     */
    public static void drawRoundedOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Mirror of drawRoundedRect: draw border segments, skipping the corner cuts
        g.m_280509_(x + 2, y, x + w - 2, y + 1, color); // top
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color); // bottom
        g.m_280509_(x, y + 2, x + 1, y + h - 2, color); // left
        g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, color); // right
        // Small corner diagonals to emulate smoothing
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, color);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, color);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
    }

    public static void text(GuiGraphics g, Font font, String s, int x, int y, int color) {
        g.m_280056_(font, s, x, y, color, true);
    }

    /** Draw text scaled by a factor (e.g., 1.15f) with integer-rounded coordinates to avoid blur. */
    public static void textScaled(GuiGraphics g, Font font, String s, int x, int y, int color, float scale) {
        // Push and pop around the scale so later drawing is not scaled; x and y are divided by
        // scale so the text lands at the unscaled position given.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Integerize positions in scaled space to avoid half-pixel blurring after GUI scale
        float sx = x / scale;
        float sy = y / scale;
        int ix = Math.round(sx);
        int iy = Math.round(sy);
        g.m_280056_(font, s, ix, iy, color, true);
        g.m_280168_().m_85849_();
    }

    public static void centeredText(GuiGraphics g, Font font, String s, int centerX, int y, int color) {
        int w = font.m_92895_(s);
        text(g, font, s, centerX - w / 2, y, color);
    }

    public static boolean contains(int x, int y, int w, int h, double mx, double my) {
        // Half-open bounds: the right and bottom edges are outside, so touching boxes never both
        // claim one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
