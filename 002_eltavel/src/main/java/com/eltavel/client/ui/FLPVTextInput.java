/*
 * Draws a label above a framed area that wraps an EditBox, and forwards input events to that box.
 * The frame starts 14 pixels below the label's top, and the box sits inside it with fixed insets.
 * The constructor and setBounds both apply these insets, so they must change together.
 * mouseClicked sets the box's focus from whether the click falls inside the frame, and the key and
 * char methods pass straight through.
 */
package com.eltavel.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Wrapper around EditBox styled to match FLPV UI (1px outline,
 * label above the control). Use inside custom screens. */
public final class FLPVTextInput {
    private final Font font;
    private final String label;
    private final String hint;
    private int x, y, width, height;

    private final EditBox editBox;

    public FLPVTextInput(Font font, int x, int y, int width, int height, String label, String hint) {
        this.font = font;
        this.label = label;
        this.hint = hint;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // Position edit box inside the control (inset by 5px from left, width - 10)
        this.editBox = new EditBox(font, x + 5, y + 17, width - 10, height - 20, Component.m_237113_(label));
        this.editBox.m_94182_(false); // no default bg
        this.editBox.m_94202_(0xFFFFFFFF); // text color white
        this.editBox.m_94205_(0xFF6B4A38); // text color when not editable
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Same insets as the constructor, keeping the box inside the moved frame.
        this.editBox.m_252865_(x + 5);
        this.editBox.m_253211_(y + 17);
        this.editBox.m_93674_(width - 10);
        this.editBox.setHeight(height - 20);
    }

    public void setMaxLength(int maxLength) {
        this.editBox.m_94199_(maxLength);
    }

    public void setPasswordMode(boolean isPassword) {
        if (isPassword) {
            // Only the displayed text is masked, one '*' per character; value() still returns the
            // real text.
            this.editBox.m_94149_((str, index) -> {
                // Mask with asterisks
                String maskedText = "*".repeat(str.length());
                return Component.m_237113_(maskedText).m_7532_();
            });
        } else {
            // Restores plain display of the typed text.
            this.editBox.m_94149_((str, index) -> Component.m_237113_(str).m_7532_());
        }
    }

    public void setFocused(boolean focused) {
        this.editBox.m_93692_(focused);
    }

    public boolean isFocused() {
        return this.editBox.m_93696_();
    }

    public EditBox getEditBox() {
        return this.editBox;
    }

    public String value() {
        return this.editBox.m_94155_();
    }

    public void setValue(String value) {
        this.editBox.m_94144_(value);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        FLPVUi.text(g, font, label, x, y, FLPVUi.TEXT_MUTED);

        boolean focused = editBox.m_93696_();
        // Same rectangle as mouseClicked, so hover and click areas match.
        boolean hovered = FLPVUi.contains(x, y + 14, width, height - 14, mouseX, mouseY);
        FLPVUi.control(g, x, y + 14, width, height - 14, hovered, focused);

        // Render EditBox (handles its own content drawing)
        editBox.m_88315_(g, mouseX, mouseY, partialTicks);

        // Draw hint if empty
        if (editBox.m_94155_().isEmpty() && !editBox.m_93696_() && !hint.isBlank()) {
            FLPVUi.text(g, font, hint, x + 6, y + 20, FLPVUi.TEXT_DISABLED);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click outside clears the box's focus and returns false so another control can take the
        // click.
        boolean inside = FLPVUi.contains(x, y + 14, width, height - 14, mouseX, mouseY);
        if (inside) {
            this.editBox.m_93692_(true);
            this.editBox.m_6375_(mouseX, mouseY, button);
            return true;
        } else {
            this.editBox.m_93692_(false);
            return false;
        }
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Passed on whatever the focus state; the EditBox decides whether to act.
        return this.editBox.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return this.editBox.m_5534_(codePoint, modifiers);
    }
}
