// Stand-in for Minecraft's EditBox: a text field that holds its value and takes typed characters.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Consumer<String> responder;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, pos) -> () -> text;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            m_94144_(value.substring(0, maxLength));
        }
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94202_(int color) {
    }

    public void m_94205_(int color) {
    }

    public boolean m_94213_() {
        return f_93624_;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Characters always go at the end, and the section sign is accepted. Minecraft inserts at
        // the cursor and rejects it.
        if (!m_93696_() || !f_93623_ || !f_93624_ || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            m_94144_(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_ || !f_93624_) {
            return false;
        }
        // Only Backspace is handled, always from the end. Minecraft also takes arrows, Delete and
        // clipboard keys.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (m_94213_()) {
            graphics.m_280649_(font, formatter.apply(value, 0), m_252754_() + (bordered ? 4 : 0), m_252907_(), 0xE0E0E0, true);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
