package com.eltavel.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/**
 * Text at a given pixel height in the current pose's units, drawn with the game font scaled to
 * that height. Instances are cached per size, since screens ask for the same sizes every frame.
 */
public final class FLPVFont {
    /**
     * Each mode has its own cache, so one size in two modes gets two instances. Keys are exact
     * floats: 8.0f and 8.01f are separate entries.
     */
    private static final Map<Float, FLPVFont> SMOOTH = new HashMap<>();
    private static final Map<Float, FLPVFont> NO_AA = new HashMap<>();
    private static final Map<Float, FLPVFont> PIXEL = new HashMap<>();
    private static final int FULL_BRIGHT = 15728880;

    private final float size;
    private final boolean pixelSnap;

    private FLPVFont(float size, boolean pixelSnap) {
        this.size = size;
        this.pixelSnap = pixelSnap;
    }

    public static FLPVFont get(float size) {
        return SMOOTH.computeIfAbsent(size, s -> new FLPVFont(s, false));
    }

    /** The game font is a bitmap font, so this draws the same as get. */
    public static FLPVFont getNoAA(float size) {
        return NO_AA.computeIfAbsent(size, s -> new FLPVFont(s, false));
    }

    /** Scales only by whole multiples of the font's pixel grid, so glyph pixels stay square. */
    public static FLPVFont getPixel(float size) {
        return PIXEL.computeIfAbsent(size, s -> new FLPVFont(s, true));
    }

    private static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    private float scale() {
        // For a font line height of 9, size 13.5 gives 1.5; pixel snap rounds that to 2 and never
        // goes below 1.
        float scale = size / font().f_92710_;
        return pixelSnap ? Math.max(1.0f, Math.round(scale)) : scale;
    }

    public void draw(PoseStack poseStack, String text, float x, float y, int color) {
        // Null or empty text returns before any buffer or pose work.
        if (text == null || text.isEmpty()) return;
        float scale = scale();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, 0.0);
        poseStack.m_85841_(scale, scale, 1.0f);
        // Literal components keep legacy § colour codes in the text.
        font().m_272077_(Component.m_237113_(text), 0.0f, 0.0f, color, false,
                poseStack.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
        // The buffers are flushed on every call, so each string is drawn before draw returns.
        buffers.m_109911_();
        poseStack.m_85849_();
    }

    public void drawCentered(PoseStack poseStack, String text, float centerX, float y, int color) {
        draw(poseStack, text, centerX - getWidth(text) / 2.0f, y, color);
    }

    public void drawRight(PoseStack poseStack, String text, float rightX, float y, int color) {
        draw(poseStack, text, rightX - getWidth(text), y, color);
    }

    public float getWidth(String text) {
        if (text == null || text.isEmpty()) return 0.0f;
        // The width scales like the glyphs, so drawCentered and drawRight line up with what draw
        // renders.
        return font().m_92895_(text) * scale();
    }

    public int width(String text) {
        // This rounds up, so 10.2 becomes 11 and the space reserved with it holds the whole text.
        return (int) Math.ceil(getWidth(text));
    }

    public int getLineHeight() {
        // The height is never below 1, so code stepping down by lines always advances.
        return Math.max(1, Math.round(font().f_92710_ * scale()));
    }

    /**
     * Breaks the text at spaces and line breaks so each line fits maxWidth; a single word wider
     * than that keeps a line of its own.
     */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null) return lines;
        // The -1 keeps trailing empty paragraphs, so "a\n" gives two lines, the second empty.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // Runs of spaces give empty words; skipping them keeps single spaces between
                // words.
                if (word.isEmpty()) continue;
                String candidate = line.length() == 0 ? word : line + " " + word;
                // The first word of a line always stays, even when it alone is too wide.
                if (line.length() > 0 && getWidth(candidate) > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            // An empty paragraph still adds an empty line, so blank lines survive.
            lines.add(line.toString());
        }
        return lines;
    }
}
