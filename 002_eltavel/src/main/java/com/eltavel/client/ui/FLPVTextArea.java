/*
 * Holds a plain String and a caret index, and rebuilds a list of wrapped rows from them whenever
 * it draws, handles a click or wheel event, or moves the caret by row. Each Row records the text
 * index where it starts, so cursorAtRowIndex maps the caret to a row, and drawing, clicks, Up/Down
 * and Home/End all go through that mapping. scrollRow is shared by rendering, clicks and the
 * wheel. Rendering only auto-scrolls after the caret or text changed, so a wheel scroll stays put
 * until the next edit or caret move.
 */
package com.eltavel.client.ui;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A simple multi-line text area for FL/PV Client.
 * - Wraps lines at the box width and supports Enter/keypad Enter for newlines
 * (both insert '\n').
 * - Up/Down move between visual lines, Home/End operate on the current
 * visual line.
 * - Click positions the caret. Mouse wheel scrolls vertically.
 */
public final class FLPVTextArea extends AbstractWidget {
    private final Font font;
    private String text = "";
    /**
     * Insertion point between characters, from 0 to text.length(); text.length() means after the
     * last character.
     */
    private int cursor = 0; // index in text
    private int maxLength = 1000;
    private int scrollRow = 0; // first visible row
    /**
     * The initial -1 and null never match real state, so the first render always runs the
     * auto-scroll step.
     */
    private int lastCursor = -1; // caret position seen by the last render
    private String lastText = null; // text seen by the last render

    private Component placeholder = Component.m_237119_();

    // Colors
    private final int textColor = 0xFFEDEDED;
    private final int placeholderColor = 0xFF6A6A6A;
    private final int cursorColor = 0xFFFE6D14;

    private static final int PAD = 6;
    private static final int LINE_H = 11;

    public FLPVTextArea(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public void setPlaceholder(Component placeholder) {
        this.placeholder = placeholder;
    }

    /** Set maximum allowed characters in the text area (default 1000). */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValue() {
        return text;
    }

    public void setValue(String v) {
        this.text = v == null ? "" : v;
        if (this.text.length() > maxLength)
            this.text = this.text.substring(0, maxLength);
        // The caret is clamped, not reset: a caret at 10 followed by a 4-character value ends at
        // 4.
        this.cursor = Math.min(cursor, text.length());
    }

    // --------------------------------------------------------------------------------
    // Layout helpers: split into visual rows with wrapping
    // --------------------------------------------------------------------------------
    private record Row(int start, String s) {
    }

    /**
     * Each '\n'-separated paragraph becomes one or more rows, and an empty paragraph still gets an
     * empty row so the caret can sit on it; "ab\n" yields (0,"ab") and (3,"").
     */
    private List<Row> layout() {
        List<Row> rows = new ArrayList<>();
        // The 8-pixel floor keeps wrapping working when the widget is narrower than its padding.
        int innerW = Math.max(8, this.f_93618_ - (PAD * 2));

        // Split by '\n' first; wrap each paragraph by width
        int i = 0;
        while (i <= text.length()) {
            int nl = text.indexOf('\n', i);
            final int paraStart = i;
            String para = nl < 0 ? text.substring(i) : text.substring(i, nl);
            if (para.isEmpty()) {
                rows.add(new Row(paraStart, ""));
            } else {
                int j = 0;
                while (j < para.length()) {
                    String rest = para.substring(j);
                    String fit = font.m_92834_(rest, innerW); // trimmed substring that fits
                    // At least one character per row, so a glyph wider than innerW still advances
                    // j and the loop ends.
                    int cnt = Math.max(1, fit.length());
                    // Prefer breaking at last space within fit if possible
                    if (cnt < rest.length()) {
                        // Breaking just after the last space keeps the space on this row: rest
                        // "hello world" with fit "hello wor" gives cnt 6, row "hello ", and the
                        // next row starts at "world". A space only at index 0 is ignored so the
                        // row keeps its full fit.
                        int sp = fit.lastIndexOf(' ');
                        if (sp > 0)
                            cnt = sp + 1;
                    }
                    // paraStart + j is the absolute index in text, which the caret mapping relies
                    // on.
                    rows.add(new Row(paraStart + j, para.substring(j, j + cnt)));
                    j += cnt;
                }
            }
            if (nl < 0)
                break;
            i = nl + 1; // skip the newline
        }
        if (rows.isEmpty())
            rows.add(new Row(0, ""));
        return rows;
    }

    /**
     * Picks the last row starting at or before the caret, so a caret exactly at a wrap point
     * belongs to the following row; rows starting at 0 and 6 with caret 6 give row 1.
     */
    private int cursorAtRowIndex(List<Row> rows) {
        int r = 0;
        for (int k = 0; k < rows.size(); k++) {
            if (rows.get(k).start <= cursor)
                r = k;
        }
        return r;
    }

    // --------------------------------------------------------------------------------
    // Rendering
    // --------------------------------------------------------------------------------
    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        if (!this.f_93624_)
            return;
        var rows = layout();
        // Whole rows that fit inside the padding, at least 1; a height of 50 gives (50 - 12) / 11
        // = 3.
        int visible = Math.max(1, (f_93619_ - (PAD * 2)) / LINE_H);
        // keep caret visible
        int cr = cursorAtRowIndex(rows);
        // When the caret or text has changed, scroll just far enough to keep the caret row in
        // view, then clamp so the last page is never past the end of the rows.
        if (cursor != lastCursor || !text.equals(lastText)) {
            if (cr < scrollRow)
                scrollRow = cr;
            if (cr >= scrollRow + visible)
                scrollRow = cr - visible + 1;
            lastCursor = cursor;
            lastText = text;
        }
        // Clamps even without a change, so shrinking text never leaves empty space at the bottom;
        // 5 rows with 3 visible allow scrollRow 0 to 2.
        scrollRow = Math.max(0, Math.min(scrollRow, Math.max(0, rows.size() - visible)));
        // background drawn by parent screen; keep transparent
        // draw text
        int tx = this.m_252754_() + PAD;
        int ty = this.m_252907_() + PAD;
        // The placeholder shows only while the text is empty and m_93696_() is false.
        if (text.isEmpty() && !m_93696_() && !placeholder.getString().isEmpty()) {
            g.m_280614_(font, placeholder, tx, ty, placeholderColor, false);
        }
        for (int k = scrollRow; k < Math.min(rows.size(), scrollRow + visible); k++) {
            var row = rows.get(k);
            g.m_280056_(font, row.s, tx, ty + (k - scrollRow) * LINE_H, textColor, false);
        }
        // caret
        boolean blink = (System.currentTimeMillis() % 1000) < 500;
        // The caret is drawn during the first 500 ms of each wall-clock second, and only when its
        // row is on screen.
        if (m_93696_() && blink) {
            if (cr >= scrollRow && cr < scrollRow + visible) {
                var row = rows.get(cr);
                // The offset is clamped into the row before taking a substring of it.
                int off = Math.max(0, Math.min(cursor - row.start, row.s.length()));
                int cx = tx + font.m_92895_(row.s.substring(0, off));
                int cy = ty + (cr - scrollRow) * LINE_H;
                // A 1-pixel-wide bar from one pixel above the row's top to 9 pixels below it.
                g.m_280509_(cx, cy - 1, cx + 1, cy + 9, cursorColor);
            }
        }
    }

    // --------------------------------------------------------------------------------
    // Input handling
    // --------------------------------------------------------------------------------
    private void insert(String s) {
        if (s == null || s.isEmpty())
            return;
        // Input is cut to the remaining room: with maxLength 1000 and 998 characters, a
        // 5-character insert adds only its first 2.
        int allowed = maxLength - text.length();
        if (allowed <= 0)
            return;
        if (s.length() > allowed)
            s = s.substring(0, allowed);
        this.text = text.substring(0, cursor) + s + text.substring(cursor);
        this.cursor += s.length();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Only characters accepted by SharedConstants.m_136188_ are inserted; returning false lets
        // other handlers see the rest.
        if (m_93696_() && SharedConstants.m_136188_(codePoint)) {
            insert(String.valueOf(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_())
            return false;
        // When Screen.m_96630_ accepts the key, the fetched string keeps '\n' plus every character
        // m_136188_ accepts, and insert still caps it at maxLength. The key is reported handled
        // even if the string is null.
        if (Screen.m_96630_(keyCode)) {
            String clip = Minecraft.m_91087_().f_91068_.m_90876_();
            if (clip != null) {
                StringBuilder sb = new StringBuilder();
                for (char ch : clip.toCharArray()) {
                    if (ch == '\n' || SharedConstants.m_136188_(ch))
                        sb.append(ch);
                }
                insert(sb.toString());
            }
            return true;
        }
        switch (keyCode) {
            // Both Enter keys insert '\n' through insert, so a full text area ignores them.
            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER:
                insert("\n");
                return true;
            case GLFW.GLFW_KEY_BACKSPACE:
                // Removes the character before the caret and moves the caret back one.
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
                return true;
            case GLFW.GLFW_KEY_DELETE:
                // Removes the character at the caret; the caret index stays the same.
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                }
                return true;
            case GLFW.GLFW_KEY_LEFT:
                if (cursor > 0)
                    cursor--;
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                if (cursor < text.length())
                    cursor++;
                return true;
            case GLFW.GLFW_KEY_UP:
                moveVertical(-1);
                return true;
            case GLFW.GLFW_KEY_DOWN:
                moveVertical(1);
                return true;
            case GLFW.GLFW_KEY_HOME:
                cursor = lineStart();
                return true;
            case GLFW.GLFW_KEY_END:
                cursor = lineEnd();
                return true;
            default:
                return false;
        }
    }

    /**
     * Measures the caret's pixel x in its row, then puts the caret in the row above or below at
     * the longest prefix no wider than that x. At the first or last row nothing changes.
     */
    private void moveVertical(int dir) {
        var rows = layout();
        int cr = cursorAtRowIndex(rows);
        Row cur = rows.get(cr);
        int off = Math.max(0, Math.min(cursor - cur.start, cur.s.length()));
        int xpix = font.m_92895_(cur.s.substring(0, off));
        int tr = cr + dir;
        if (tr < 0 || tr >= rows.size())
            return;
        Row target = rows.get(tr);
        // approximate target offset by x position
        int idx = font.m_92834_(target.s, xpix).length();
        cursor = target.start + idx;
    }

    /**
     * Home works on the visual row, not the paragraph.
     */
    private int lineStart() {
        var rows = layout();
        return rows.get(cursorAtRowIndex(rows)).start;
    }

    /**
     * For a wrapped row this index equals the next row's start, so cursorAtRowIndex then places
     * the caret at the beginning of the next row.
     */
    private int lineEnd() {
        var rows = layout();
        Row r = rows.get(cursorAtRowIndex(rows));
        return r.start + r.s.length();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 inside the widget's bounds positions the caret; other clicks return false.
        if (!this.f_93624_ || button != 0 || !this.m_5953_(mouseX, mouseY))
            return false;
        var rows = layout();
        int visible = Math.max(1, (f_93619_ - (PAD * 2)) / LINE_H);
        int row = scrollRow + (int) ((mouseY - (this.m_252907_() + PAD)) / LINE_H);
        // A click below the last row or above the first one lands on the nearest existing row.
        row = Math.max(0, Math.min(row, rows.size() - 1));
        Row r = rows.get(row);
        int relX = (int) Math.max(0, mouseX - (this.m_252754_() + PAD));
        int idx = font.m_92834_(r.s, relX).length();
        cursor = r.start + idx;
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.m_5953_(mouseX, mouseY))
            return false;
        var rows = layout();
        int visible = Math.max(1, (f_93619_ - (PAD * 2)) / LINE_H);
        int maxScroll = Math.max(0, rows.size() - visible);
        // Moves one row per event whatever the size of delta; a positive delta scrolls up. The
        // range matches render's clamp.
        scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) Math.signum(delta)));
        return true;
    }

    @Override
    protected void m_168797_(NarrationElementOutput n) {
        // Narration reports the widget's message as its title.
        n.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
