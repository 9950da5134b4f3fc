/*
 * Builds a report form that is drawn in its own virtual coordinate space. Setup derives a scale
 * factor from the window's GUI scale, lays out every element in the scaled-down view and creates
 * the nickname box and the description area. Rendering cancels the inherited pose translation,
 * applies that scale, and draws frames, labels, the character counter and two hand-drawn buttons.
 * Mouse handlers divide raw coordinates by the same scale, so hit tests and child widgets match
 * what is drawn. Submitting sends the trimmed description and nickname to the server, and the
 * layout fields are meaningful only after setup has run.
 */
package com.eltavel.client;

import com.eltavel.FLPV;
import com.eltavel.client.ui.FLPVTextArea;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.ReportActionC2SPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FLPVPlayerReportScreen extends Screen {
    private static final int FIELD_H = 22;
    private static final int BTN_H = 26;

    private EditBox violator;
    private FLPVTextArea desc;

    private int x, w;
    private int titleY, subY, nickLabelY, nickFieldY, descLabelY, descFieldY, descFieldH, counterY, btnY;

    private double scale = 1.0;
    private int viewW;
    private int viewH;

    public FLPVPlayerReportScreen() { super(Component.m_237113_("Новое обращение")); }

    @Override
    protected void m_7856_() {
        var win = this.f_96541_.m_91268_();
        double gs = win.m_85449_();
        // scale maps the current GUI scale onto a fixed factor of 3. With a GUI scale of 2, scale
        // is 1.5, so a screen width of 960 becomes a 640-unit view. A non-positive GUI scale falls
        // back to 1.
        scale = gs <= 0 ? 1.0 : 3.0 / gs;
        viewW = (int) Math.round(this.f_96543_ / scale);
        viewH = (int) Math.round(this.f_96544_ / scale);

        // The form is at most 420 units wide and keeps 20 units of margin on each side of narrower
        // views; x centres it.
        w = Math.min(420, this.viewW - 40);
        x = (this.viewW - w) / 2;

        // fixed is the height reserved for everything except the description box. If the 140-unit
        // box doesn't fit in the view less 24 units, it shrinks by the overflow but never below
        // 46. Example: viewH 260 gives avail 236 and blockH 306, so descH becomes 140 - 70 = 70.
        int fixed = 152 + 14;
        int descH = 140;
        int blockH = fixed + descH;
        int avail = this.viewH - 24;
        if (blockH > avail) {
            descH = Math.max(46, descH - (blockH - avail));
            blockH = fixed + descH;
        }
        descFieldH = descH;

        // The block is centred vertically, at least 12 units from the top. Each following Y is an
        // offset from the one before, so changing one gap moves everything below it.
        int top = Math.max(12, (this.viewH - blockH) / 2);
        titleY = top;
        subY = titleY + 24;
        nickLabelY = subY + 18;
        nickFieldY = nickLabelY + 14;
        descLabelY = nickFieldY + FIELD_H + 16;
        descFieldY = descLabelY + 14;
        counterY = descFieldY + descFieldH + 6;
        btnY = counterY + 16;

        // The nickname box starts 26 units inside the field frame so its text clears the person
        // icon drawn at x + 9.
        violator = new EditBox(this.f_96547_, x + 26, nickFieldY + 6, w - 36, 12, Component.m_237113_(""));
        violator.m_94199_(32);
        violator.m_94182_(false);
        violator.m_257771_(Component.m_237113_("Ник нарушителя (необязательно)..."));
        m_142416_(violator);

        // The description area is inset 6 and 5 units inside its frame and is 10 units shorter
        // than descFieldH. Its 1000-character cap matches the counter and submit().
        desc = new FLPVTextArea(this.f_96547_, x + 6, descFieldY + 5, w - 12, descFieldH - 10, Component.m_237113_("Описание"));
        desc.setPlaceholder(Component.m_237113_("Подробно опишите ситуацию..."));
        desc.setMaxLength(1000);
        m_142416_(desc);
        m_264313_(desc);
    }

    @Override
    public void m_88315_(GuiGraphics g, int rawMouseX, int rawMouseY, float partial) {
        // Hover tests use the same virtual units that the layout was computed in.
        int mx = (int) (rawMouseX / scale);
        int my = (int) (rawMouseY / scale);
        // Cancel the current translation and draw in the fixed virtual scale.
        g.m_280168_().m_85836_();
        float tx = g.m_280168_().m_85850_().m_252922_().m30();
        float ty = g.m_280168_().m_85850_().m_252922_().m31();
        float tz = g.m_280168_().m_85850_().m_252922_().m32();
        g.m_280168_().m_252880_(-tx, -ty, -tz);
        g.m_280168_().m_85841_((float) scale, (float) scale, 1.0f);
        try {

        g.m_280509_(0, 0, this.viewW, this.viewH, -267777526);

        int cx = this.viewW / 2;
        String t1 = "НОВОЕ ", t2 = "ОБРАЩЕНИЕ";
        float ts = 1.5f;
        int w1 = this.f_96547_.m_92895_(t1), w2 = this.f_96547_.m_92895_(t2);
        // The title is drawn at 1.5x in its own pushed pose. totalW is the scaled width of both
        // words, so the pair is centred on cx. The second word starts at w1 in the unscaled inner
        // coordinates.
        int totalW = (int) ((w1 + w2) * ts);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - totalW / 2f, titleY, 0);
        g.m_280168_().m_85841_(ts, ts, 1f);
        g.m_280056_(this.f_96547_, t1, 0, 0, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, t2, w1, 0, 0xFFFE6D14, false);
        g.m_280168_().m_85849_();

        diamond(g, cx - totalW / 2 - 16, titleY + 1);
        diamond(g, cx + totalW / 2 + 8, titleY + 1);

        FLPVUi.centeredText(g, this.f_96547_,
                "Опишите проблему, и мы обязательно разберёмся.", cx,
                subY, 0xFF8A8A8A);

        g.m_280056_(this.f_96547_, "НИК ИГРОКА", x, nickLabelY, 0xFFAFAFAF, false);
        String opt = "необязательно";
        g.m_280056_(this.f_96547_, opt, x + w - this.f_96547_.m_92895_(opt), nickLabelY, 0xFF6A6A6A, false);
        field(g, x, nickFieldY, w, FIELD_H, violator.m_93696_());
        person(g, x + 9, nickFieldY + 7);

        g.m_280056_(this.f_96547_, "ОПИСАНИЕ ПРОБЛЕМЫ", x, descLabelY, 0xFFAFAFAF, false);
        field(g, x, descFieldY, w, descFieldH, desc != null && desc.m_93696_());
        // Child widgets draw after the field frames so they appear on top of them. They receive
        // the scaled mouse position so their hover state matches the drawing.
        super.m_88315_(g, mx, my, partial);

        int len = desc == null ? 0 : desc.getValue().length();
        g.m_280056_(this.f_96547_, "Минимум 10 символов", x, counterY, 0xFF7A7A7A, false);
        // The shown count is clamped at 1000 and turns red once the text is longer.
        String cnt = Math.min(len, 1000) + "/1000";
        g.m_280056_(this.f_96547_, cnt, x + w - this.f_96547_.m_92895_(cnt),
                counterY, len > 1000 ? 0xFFFF5555 : 0xFF7A7A7A, false);

        // Each button takes half the width less a 12-unit gap. The click handler recomputes the
        // same bw and positions, so both places must change together.
        int bw = (w - 12) / 2;
        boolean cHov = in(mx, my, x, btnY, bw, BTN_H);
        button(g, x, btnY, bw, BTN_H, cHov ? 0xFF202020 : 0xF0151515,
                0x55FFFFFF, "Отмена", 0xFFFFFFFF);
        // Send stays dimmed and shows no hover highlight until the raw text reaches 10 characters.
        // submit() checks the trimmed length instead, so ten spaces light the button but send
        // nothing.
        boolean ok = len >= 10;
        boolean sHov = in(mx, my, x + bw + 12, btnY, bw, BTN_H);
        int sCol = ok ? 0xFFFE6D14 : 0xFF7A4A20;
        button(g, x + bw + 12, btnY, bw, BTN_H, sHov && ok ? 0xFF3A1B06 : 0xF01A0E06,
                sCol, "Отправить", sCol);

        } catch (Throwable t) {
            FLPV.LOGGER.error("FrontPole: player report screen render failed", t);
            // On any render failure the screen is cleared through execute, which queues the change
            // instead of making it inside the failing render call.
            if (this.f_96541_ != null) this.f_96541_.execute(() -> this.f_96541_.m_91152_(null));
        } finally {
            // This pops the push made before the translation. Running it in finally keeps the pose
            // stack balanced even when drawing throws.
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Nothing happens until both widgets exist and the trimmed description has at least 10
     * characters. Longer text is cut to 1000; for example, 1005 trimmed characters are sent as the
     * first 1000. The packet carries fixed values 1 and -1 plus the trimmed nickname, which may be
     * empty.
     */
    private void submit() {
        if (desc == null || violator == null) return;
        String description = desc.getValue().trim();
        if (description.length() < 10) return;
        if (description.length() > 1000) description = description.substring(0, 1000);
        FLPVNetwork.CHANNEL.sendToServer(new ReportActionC2SPacket(1, -1, description, violator.m_94155_().trim()));
        this.m_7379_();
    }

    @Override
    public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        double mx = rawMouseX / scale, my = rawMouseY / scale;
        if (button == 0) {
            int bw = (w - 12) / 2;
            if (in(mx, my, x, btnY, bw, BTN_H)) { this.m_7379_(); return true; }
            if (in(mx, my, x + bw + 12, btnY, bw, BTN_H)) { submit(); return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Drag, release and scroll also rescale positions and drag deltas before delegating, so
     * widgets get the same units as clicks.
     */
    @Override public boolean m_7979_(double rawMouseX, double rawMouseY, int button, double dx, double dy) { return super.m_7979_(rawMouseX / scale, rawMouseY / scale, button, dx / scale, dy / scale); }
    @Override public boolean m_6348_(double rawMouseX, double rawMouseY, int button) { return super.m_6348_(rawMouseX / scale, rawMouseY / scale, button); }
    @Override public boolean m_6050_(double rawMouseX, double rawMouseY, double v) { return super.m_6050_(rawMouseX / scale, rawMouseY / scale, v); }
    @Override public boolean m_7043_() { return false; }

    /**
     * The test is half-open, so a point exactly at x + w or y + h misses.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void field(GuiGraphics g, int x, int y, int w, int h, boolean focused) {
        FLPVUi.drawRoundedRect(g, x, y, w, h, 0xFF1C1C1C);
        // The focused field gets the orange outline; otherwise a faint white one is drawn.
        FLPVUi.drawRoundedOutline(g, x, y, w, h, focused ? 0xFFFE6D14 : 0x33FFFFFF);
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, int bg, int border, String label, int col) {
        FLPVUi.drawRoundedRect(g, x, y, w, h, bg);
        FLPVUi.drawRoundedOutline(g, x, y, w, h, border);
        FLPVUi.centeredText(g, this.f_96547_, label, x + w / 2, y + (h - 8) / 2, col);
    }

    /**
     * Draws a 9-row diamond one row at a time. Rows cy + 4 - i and cy + 4 + i are each 2 * (4 - i)
     * + 1 wide, so the middle row is 9 units wide and the tips are 1.
     */
    private void diamond(GuiGraphics g, int cx, int cy) {
        int full = 0xFFFE6D14;
        for (int i = 0; i <= 4; i++) {
            int half = 4 - i;
            g.m_280509_(cx - half, cy + 4 - i, cx + half + 1, cy + 5 - i, full);
            g.m_280509_(cx - half, cy + 4 + i, cx + half + 1, cy + 5 + i, full);
        }
    }

    /**
     * A 4x4 head above an 8x3 body, separated by a one-unit gap.
     */
    private void person(GuiGraphics g, int x, int y) {
        int c = 0xFFFE6D14;
        g.m_280509_(x + 2, y, x + 6, y + 4, c);
        g.m_280509_(x, y + 5, x + 8, y + 8, c);
    }
}
