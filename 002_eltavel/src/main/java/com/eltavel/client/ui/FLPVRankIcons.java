package com.eltavel.client.ui;

import com.eltavel.server.FLPVLevels;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Rank icons (128x128 textures, one per rank index 0-5) and the icon-with-name row. */
public final class FLPVRankIcons {
    /**
     * Each icon file must be TEXTURE_SIZE square, since the region and sheet sizes passed when
     * drawing assume it.
     */
    private static final int TEXTURE_SIZE = 128;
    private static final ResourceLocation[] ICONS = new ResourceLocation[6];

    static {
        for (int i = 0; i < ICONS.length; i++) {
            // Icon files are rank_0.png to rank_5.png in the flpv namespace. A rank index above 5
            // has no file of its own and draws rank_5 through the clamp below.
            ICONS[i] = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/ranks/rank_" + i + ".png");
        }
    }

    private FLPVRankIcons() {}

    /** Same thresholds as the server's rank table. */
    public static int rankIndexFromXp(int xp) {
        // Delegating to the server's table keeps the icon a client shows in step with the rank the
        // server computes for the same XP.
        return FLPVLevels.getRankIndex(xp);
    }

    /** Out-of-range indices are clamped to the first or last rank. */
    public static ResourceLocation forRankIndex(int rankIdx) {
        // Example: -1 draws rank_0 and 9 draws rank_5.
        return ICONS[Math.max(0, Math.min(ICONS.length - 1, rankIdx))];
    }

    public static void drawIcon(GuiGraphics graphics, int rankIdx, int x, int y, int size) {
        RenderSystem.enableBlend();
        graphics.m_280411_(forRankIndex(rankIdx), x, y, size, size, 0f, 0f,
                TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * Icon at (x, y), then the rank name in the given font, gap pixels to its right and centred on
     * the icon's height.
     */
    public static void drawIconWithLabel(GuiGraphics graphics, Font font, int rankIdx, String rankName,
                                         ResourceLocation fontLoc, int x, int y, int iconSize, int gap, int color) {
        drawIcon(graphics, rankIdx, x, y, iconSize);
        Component label = Component.m_237113_(rankName).m_130938_(s -> s.m_131150_(fontLoc));
        // Integer division rounds the half-difference down. A row of 16 and a field value of 9
        // give 3, and the + 1 then puts the text 4 pixels below y.
        int textY = y + (rankLabelRowHeight(iconSize) - font.f_92710_) / 2 + 1;
        // Example: x 10, icon 16 and gap 4 put the text at x 30.
        graphics.m_280614_(font, label, x + iconSize + gap, textY, color, false);
    }

    /** Height of the icon-with-name row: the icon, or one text line if that is taller. */
    public static int rankLabelRowHeight(int iconSize) {
        // The 9 keeps the row at least one text line tall: an icon of 6 gives 9, an icon of 16
        // gives 16.
        return Math.max(iconSize, 9);
    }
}
