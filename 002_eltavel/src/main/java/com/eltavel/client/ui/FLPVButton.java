/*
 * A simple clickable text button for the FLPV screens that is drawn and hit-tested by hand rather
 * than registered as a vanilla widget. The owning screen calls render every frame and forwards
 * clicks to mouseClicked. The bounds, label and active state can change at any time and take
 * effect on the next call.
 */
package com.eltavel.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;

public final class FLPVButton {
    private final Font font;
    public void setLabel(String label) { this.label = label; }
    private String label;
    private int x, y, width, height;
    /**
     * Runs only from mouseClicked, after the click sound plays.
     */
    private final Runnable action;
    private boolean active = true;
    private Style fontStyle = null;

    public FLPVButton(Font font, String label, int x, int y, int width, int height, Runnable action) {
        this.font = font;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.action = action;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFontStyle(Style fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY) {
        // An inactive button never shows as hovered.
        boolean hovered = active && FLPVUi.contains(x, y, width, height, mouseX, mouseY);
        FLPVUi.control(gui, x, y, width, height, hovered, false);
        // Grey when inactive, white when hovered, and light grey otherwise.
        int textColor = !active ? 0xFF6B7280 : (hovered ? 0xFFFFFFFF : 0xFFD1D5DB);
        FLPVFont btnFont = FLPVFont.get(10.0f);
        // The label is centred horizontally on the middle of the button, and vertically by
        // splitting the leftover height evenly above and below one 10-point line.
        btnFont.drawCentered(gui.m_280168_(), label, x + width / 2.0f, y + (height - btnFont.getLineHeight()) / 2.0f, textColor);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Reacts only to button 0 and only while active. Mouse coordinates are truncated to int
        // before the bounds test, and returning true tells the caller the click was handled.
        if (button == 0 && active && FLPVUi.contains(x, y, width, height, (int) mouseX, (int) mouseY)) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
            action.run();
            return true;
        }
        return false;
    }
}
