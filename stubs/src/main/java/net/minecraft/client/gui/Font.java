// Stand-in for Minecraft's Font: deterministic metrics (6 px per character, 9 px lines); drawing only records
// the text and where it lands on screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    public final int f_92865_ = 9;
    /** Text drawn through this font in batch form, with its top-left in screen units (read by tests). */
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String text, float x, float y) {
    }

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }

    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Each line takes at most maxWidth / 6 characters, never fewer than one, so width 20 gives
        // 3 per line. Minecraft wraps at spaces where it can.
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        String s = text.getString();
        for (int i = 0; i < s.length(); i += perLine) {
            String line = s.substring(i, Math.min(s.length(), i + perLine));
            lines.add(() -> line);
        }
        return lines;
    }

    public int m_272077_(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return m_271703_(text.getString(), x, y, color, dropShadow, matrix, buffer, mode, backgroundColor, packedLight);
    }

    public int m_271703_(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        Vector3f at = matrix.transformPosition(x, y, 0.0F, new Vector3f());
        drawn.add(new Drawn(text, at.x, at.y));
        return (int) x + m_92895_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
