/*
 * Lays out the FLPV chat panel by stacking fixed-height rows upward from a margin above the bottom
 * of the screen: first the input field, then the tab buttons, the history area and the header.
 * Each getter builds on the one below it, so changing one height shifts every row above it.
 */
package com.eltavel.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;

public final class FLPVChatLayout {

    private FLPVChatLayout() {}

    public static final int PANEL_X = 8;
    public static final int PANEL_W = 236;
    public static final int BOTTOM_MARGIN = 60;
    public static final int INPUT_H = 16;
    public static final int TAB_BTN_W = 56;
    public static final int TAB_BTN_H = 16;
    public static final int TAB_GAP = 2;
    public static final int HISTORY_H = 110;
    public static final int HEADER_H = 13;

    /**
     * With a screen height of 240, the rows come out as bottom 180, input 164, buttons 146,
     * history bottom 144, history top 34 and header 21.
     */
    public static int chatBottomY(int screenHeight) {
        return screenHeight - BOTTOM_MARGIN;
    }

    public static int getInputY(int screenHeight) {
        return chatBottomY(screenHeight) - INPUT_H;
    }

    public static int getButtonsY(int screenHeight) {
        return getInputY(screenHeight) - TAB_BTN_H - TAB_GAP;
    }

    public static int getHistoryBottomY(int screenHeight) {
        return getButtonsY(screenHeight) - TAB_GAP;
    }

    public static int getHistoryTopY(int screenHeight) {
        return getHistoryBottomY(screenHeight) - HISTORY_H;
    }

    public static int getHeaderY(int screenHeight) {
        return getHistoryTopY(screenHeight) - HEADER_H;
    }

    /**
     * Positions the input box inside the input row and does nothing when editBox is null.
     */
    public static void applyInputBox(EditBox editBox, int screenHeight, Font font) {
        if (editBox == null) {
            return;
        }
        int fieldY = getInputY(screenHeight);
        int textH = font.f_92710_;
        int innerH = INPUT_H - 2;
        // Centres the text inside the row with at least 1 pixel of top padding. With a 9-pixel
        // font, (14 - 9) / 2 = 2, so the box starts 2 pixels below the top of the row.
        int boxY = fieldY + Math.max(1, (innerH - textH) / 2);
        editBox.m_252865_(PANEL_X + 6);
        editBox.m_253211_(boxY);
        editBox.m_93674_(PANEL_W - 32);
        // The height is the larger of the inner row height and the text height plus 2, so a tall
        // font makes the box grow instead of clipping.
        editBox.setHeight(Math.max(textH + 2, innerH));
        editBox.m_94182_(false);
    }
}
