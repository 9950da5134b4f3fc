/*
 * Draws an admin panel for player reports and turns clicks into ReportActionC2SPacket messages for
 * the server. Init computes a virtual layout under a fixed scale, and every render pass draws it
 * and rebuilds a list of clickable rectangles. The mouse handler hit-tests that list in the same
 * virtual coordinates. Which ticket is shown comes from the shared FLPVReportData lists (tickets,
 * chat, activeTicket) together with the selected tab. Clicks never change ticket data on the
 * client. They only send actions, and the screen shows whatever FLPVReportData holds on the next
 * frame.
 */
package com.eltavel.client;

import com.eltavel.FLPV;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.data.ReportData;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.ReportActionC2SPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Admin screen "Обращения" for player reports.
 *
 * Layout (drawn in virtual coordinates under a fixed scale): status tabs
 * (file/eye/check), on the left a search box, the reports list (status dot,
 * date) and pagination; on the right a details card (sender/date/status), the
 * player's message thread, an action grid (tp to / bring / watch / close) plus
 * a reply row with a send button. Bottom bar: quick reply templates.
 *
 * All actions are sent to the server as ReportActionC2SPacket.
 */
public final class FLPVAdminReportScreen extends Screen {
    /**
     * Colours are packed ARGB ints as taken by the fill and text calls. The top byte is alpha, so
     * BG and BORDER_O are partly transparent while the rest are opaque.
     */
    private static final int ORANGE = 0xFFF47B1E;
    private static final int GREEN = 0xFF35C04A;
    private static final int BLUE = 0xFF3E9BFF;
    private static final int RED = 0xFFF2484B;
    private static final int BG = 0xF00C0C0C;
    private static final int CARD = 0xFF151515;
    private static final int CARD_SEL = 0xFF231708;
    private static final int PANEL = 0xFF111111;
    private static final int BORDER = 0xFF2C2C2C;
    private static final int BORDER_O = 0x55F47B1E;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int SUB = 0xFF9A9A9A;
    private static final int MUTED = 0xFF6E6E6E;

    /**
     * The index of each name is also the ticket status value the tab filters on: 0, 1 or 2,
     * compared directly against Ticket.status().
     */
    private static final String[] TAB_NAMES = {"НЕ РАССМОТРЕННЫЕ", "НА РАССМОТРЕНИИ", "РАССМОТРЕННЫЕ"};
    /**
     * ACTIONS, ACTION_IDS and ACTION_COLS are parallel arrays indexed by grid cell (0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right). The grid loop runs to 4, so all three must keep
     * four entries.
     */
    private static final String[][] ACTIONS = {
            {"К ИГРОКУ", "Телепортироваться к игроку"},
            {"ИГРОКА К СЕБЕ", "Телепортировать игрока к себе"},
            {"СЛЕЖКА ЗА ИГРОКОМ", "Начать слежку за игроком"},
            {"ЗАКРЫТЬ ОБРАЩЕНИЕ", "Закрыть и переместить в архив"},
    };
    /**
     * Action codes sent in the packet for each grid cell, in the same order as ACTIONS.
     */
    private static final int[] ACTION_IDS = {7, 8, 9, 5};
    private static final int[] ACTION_COLS = {ORANGE, GREEN, BLUE, RED};
    /**
     * Each template is sent verbatim as reply text. The array length sets how many columns the
     * bottom bar splits into.
     */
    private static final String[] QUICK = {
            "УЖЕ ИДУ", "СЛЕЖУ ЗА НАРУШИТЕЛЕМ", "НАРУШИТЕЛЬ НАКАЗАН", "УТОЧНИТЬ ВОПРОС"};

    /**
     * A hit rectangle in virtual coordinates plus the action to run when it is left-clicked.
     */
    private record Click(int x, int y, int w, int h, Runnable action) {}

    /**
     * Selected tab, equal to the ticket status being listed. Ticket data is filtered and picked by
     * comparing against this value.
     */
    private int tab = 0;
    /**
     * Zero-based page of the filtered list. It is clamped into range on every render, so it can be
     * set loosely by click handlers.
     */
    private int page = 0;
    /**
     * Id and openness of the ticket drawn in the right column during the last frame. The quick bar
     * and sendMsg read these, so they act on what was last shown, with -1 meaning nothing.
     */
    private int shownId = -1;
    private boolean shownOpen = false;
    private EditBox search;
    private EditBox input;

    /**
     * Rebuilt from scratch each frame in draw order. Later entries sit on top and win in the click
     * handler.
     */
    private final List<Click> clicks = new ArrayList<>();

    private int blockX, blockW;       // centered design area
    private int leftX, leftW, rightX, rightW;
    private int contentTop, contentBottom, tabsBottom, barY, barH;

    /** Render transform: scaled pixels = virtual design coords * scale. */
    private double scale = 1.0;
    /**
     * Virtual screen size in design units, i.e. the scaled size divided by scale.
     */
    private int vw, vh;

    public FLPVAdminReportScreen() {
        super(Component.m_237113_("Обращения"));
    }

    /**
     * Rebuilds the whole layout and both edit boxes from the current window size. Every section
     * drawn in render positions itself from the fields set here.
     */
    @Override
    protected void m_7856_() {
        // Fixed render scale: the layout always looks as it would at GUI scale 3.
        // Virtual size = scaled size / scale; mouse coords are converted back.
        double gs = this.f_96541_.m_91268_().m_85449_();
        // Example: at GUI scale 2, scale = 1.5, so a scaled width of 960 gives vw = 640. A
        // non-positive reported scale falls back to 1.
        scale = gs <= 0 ? 1.0 : 3.0 / gs;
        vw = (int) Math.round(this.f_96543_ / scale);
        vh = (int) Math.round(this.f_96544_ / scale);
        // Design area is 8 units inside each edge and capped at 1040 wide, then centred. With vw =
        // 640: blockW = 624, blockX = 8.
        blockW = Math.min(vw - 16, 1040);
        blockX = (vw - blockW) / 2;
        int colGap = 16;
        // The left column takes 47% of the width minus the gap. For blockW = 624: leftW =
        // 608*47/100 = 285, rightX = 8+285+16 = 309, rightW = 632-309 = 323.
        leftW = (blockW - colGap) * 47 / 100;
        leftX = blockX;
        rightX = leftX + leftW + colGap;
        rightW = (blockX + blockW) - rightX;

        // Tabs start at y 12 and are 30 tall, plus a 4 unit margin. The bottom bar is anchored 10
        // units above the virtual bottom.
        tabsBottom = 12 + 30 + 4;
        barH = 24;
        barY = vh - barH - 10;
        contentTop = tabsBottom + 12;
        contentBottom = barY - 12;

        // Widgets are rendered + hit-tested in virtual coords, so their bounds
        // are virtual positions; padding on the left leaves room for the icon
        // drawn ahead of the text.
        int searchY = contentTop + 16;
        // Positioned to sit inside the rounded search frame drawn in renderLeft, which starts at
        // leftX and searchY with height 26.
        this.search = new EditBox(this.f_96547_, leftX + 26, searchY + 7, leftW - 92, 12,
                Component.m_237113_(""));
        this.search.m_94182_(false);
        this.search.m_257771_(Component.m_237113_("Поиск по никнейму..."));
        this.search.m_94199_(32);
        // Registering the box lets the base screen render it and route input to it, which is why
        // focus and text work without extra code here.
        this.m_142416_(this.search);
        int replyY = contentBottom - 22;
        // Placed over the reply frame in renderRight. Its visibility is toggled per frame there,
        // so it is only shown for open tickets.
        this.input = new EditBox(this.f_96547_, rightX + 26, replyY + 7, rightW - 130, 12,
                Component.m_237113_(""));
        this.input.m_94182_(false);
        this.input.m_257771_(Component.m_237113_("Напишите ответ игроку..."));
        this.input.m_94199_(200);
        this.m_142416_(this.input);
    }

    /**
     * Wraps the action code, ticket id and text into one packet with an empty final argument. No
     * local ticket state is changed here.
     */
    private void act(int action, int ticket, String text) {
        FLPVNetwork.CHANNEL.sendToServer(
                new ReportActionC2SPacket(action, ticket, text, ""));
    }

    /**
     * Linear scan for the ticket whose id matches FLPVReportData.activeTicket. Returns null when
     * none match.
     */
    private ReportData.Ticket active() {
        for (ReportData.Ticket t : FLPVReportData.tickets) {
            if (t.id() == FLPVReportData.activeTicket) return t;
        }
        return null;
    }
    /**
     * Shows the active ticket only if it belongs to the current tab. Otherwise it shows the first
     * ticket with the tab's status, so the right column can show a ticket that was never clicked.
     */
    private ReportData.Ticket pickForTab() {
        ReportData.Ticket a = active();
        if (a != null && a.status() == tab) return a;
        for (ReportData.Ticket t : FLPVReportData.tickets) if (t.status() == tab) return t;
        return null;
    }
    private List<ReportData.Ticket> filtered() {
        // Before init the search box is null, so the query is empty. Matching is a
        // case-insensitive substring test on the sender, and an empty query keeps every ticket of
        // the tab.
        String q = search == null ? "" : search.m_94155_().trim().toLowerCase();
        List<ReportData.Ticket> out = new ArrayList<>();
        for (ReportData.Ticket t : FLPVReportData.tickets) {
            if (t.status() != tab) continue;
            if (!q.isEmpty() && !t.sender().toLowerCase().contains(q)) continue;
            out.add(t);
        }
        return out;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Clicks from the previous frame are dropped first, so only rectangles drawn this frame
        // are clickable.
        this.clicks.clear();

        // Reset to raw-screen space, then draw the whole panel in virtual
        // coordinates under the fixed scale transform.
        g.m_280168_().m_85836_();
        float tx = g.m_280168_().m_85850_().m_252922_().m30();
        float ty = g.m_280168_().m_85850_().m_252922_().m31();
        float tz = g.m_280168_().m_85850_().m_252922_().m32();
        g.m_280168_().m_252880_(-tx, -ty, -tz);
        // Z is left unscaled, so only x and y are stretched from virtual to scaled pixels.
        g.m_280168_().m_85841_((float) this.scale, (float) this.scale, 1F);
        try {
            // Mouse positions arrive in scaled pixels and are divided by scale, so hover tests
            // match the virtual rectangles.
            int vmx = (int) (mx / this.scale), vmy = (int) (my / this.scale);
            g.m_280509_(0, 0, this.vw, this.vh, BG);

            // The shown ticket is chosen once per frame and shared by both columns and the quick
            // bar through shownId and shownOpen. Status 2 counts as closed.
            ReportData.Ticket sel = pickForTab();
            this.shownId = sel == null ? -1 : sel.id();
            this.shownOpen = sel != null && sel.status() != 2;
            // Hidden by default each frame. renderRight turns it back on only after drawing the
            // reply row, so it disappears whenever there is no open ticket.
            this.input.f_93624_ = false; // shown again only when the reply row is drawn

            // Order matters: later sections register clicks later and so take priority where
            // rectangles overlap.
            renderTabs(g, vmx, vmy);
            renderLeft(g, vmx, vmy, sel);
            renderRight(g, vmx, vmy, sel);
            renderQuickBar(g, vmx, vmy);
            // super.render draws only the EditBox widgets (search + reply).
            super.m_88315_(g, vmx, vmy, pt);
        } catch (Throwable t) {
            // A failure anywhere in drawing is logged instead of propagating. A follow-up with a
            // null argument is then handed to the client's executor so it runs outside this render
            // call.
            FLPV.LOGGER.error("FrontPole: admin report screen render failed", t);
            if (this.f_96541_ != null) this.f_96541_.execute(() -> this.f_96541_.m_91152_(null));
        } finally {
            // Runs even after a failure, so the push above is always matched and the pose stack
            // stays balanced.
            g.m_280168_().m_85849_();
        }
    }

    // ====== sections ========================================================

    /** Three tab pills; the active one is highlighted orange. */
    private void renderTabs(GuiGraphics g, int mx, int my) {
        int x = blockX, y = 12, h = 30;
        // Three equal tabs with 8-unit gaps fill blockW. For blockW = 624, tw = 608/3 = 202.
        int tw = (blockW - 16) / 3;
        for (int i = 0; i < 3; i++) {
            int bx = x + i * (tw + 8);
            boolean current = tab == i;
            boolean hov = in(mx, my, bx, y, tw, h);
            if (current) {
                FLPVUi.drawRoundedRect(g, bx, y, tw, h, 0xFF3A1F08);
                FLPVUi.drawRoundedOutline(g, bx, y, tw, h, ORANGE);
            } else {
                FLPVUi.drawRoundedRect(g, bx, y, tw, h, hov ? 0xFF1A1A1A : PANEL);
                FLPVUi.drawRoundedOutline(g, bx, y, tw, h, BORDER);
            }
            int icx = bx + 18, icy = y + h / 2;
            int ic = current ? ORANGE : SUB;
            if (i == 0) iconFile(g, icx - 3, icy - 5, ic);
            else if (i == 1) iconEye(g, icx - 5, icy - 3, ic);
            else iconCheck(g, icx - 4, icy - 4, ic);
            // Centres text on the part of the pill right of the icon, shifting the centre by 9
            // units.
            int tx = bx + (tw + 18) / 2; // optical centre past the icon
            FLPVUi.centeredText(g, this.f_96547_, TAB_NAMES[i], tx,
                    y + (h - 8) / 2, current ? WHITE : SUB);
            final int fi = i;
            // Switching tabs resets to the first page, because the new filter can have fewer
            // pages.
            this.clicks.add(new Click(bx, y, tw, h, () -> {
                this.tab = fi;
                this.page = 0;
            }));
        }
    }

    /** Left column: search, reports list, pagination. */
    private void renderLeft(GuiGraphics g, int mx, int my, ReportData.Ticket sel) {
        label(g, "СПИСОК ОБРАЩЕНИЙ", this.leftX, this.contentTop);

        int searchY = this.contentTop + 16;
        int searchH = 26;
        FLPVUi.drawRoundedRect(g, this.leftX, searchY, this.leftW - 36, searchH, PANEL);
        FLPVUi.drawRoundedOutline(g, this.leftX, searchY, this.leftW - 36, searchH,
                this.search.m_93696_() ? ORANGE : BORDER);
        iconSearch(g, this.leftX + 10, searchY + 9, this.search.m_93696_() ? ORANGE : SUB);
        // filter button (sliders icon)
        int fbx = this.leftX + this.leftW - 30, fbw = 30;
        FLPVUi.drawRoundedRect(g, fbx, searchY, fbw, searchH,
                in(mx, my, fbx, searchY, fbw, searchH) ? 0xFF222222 : PANEL);
        FLPVUi.drawRoundedOutline(g, fbx, searchY, fbw, searchH, BORDER);
        iconSliders(g, fbx + 10, searchY + 8, SUB);

        // list geometry
        int listTop = searchY + searchH + 10;
        int pageH = 24;
        int pageY = this.contentBottom - pageH;
        int listBottom = pageY - 8;
        int cardH = 50, cardGap = 6;
        // Rows fit between the search box and the pager at 56 units each, with at least one.
        // Example: listTop 110, listBottom 282 gives 172/56 = 3 per page.
        int perPage = Math.max(1, (listBottom - listTop) / (cardH + cardGap));

        List<ReportData.Ticket> all = filtered();
        // Ceiling division, with an empty list still counting as one page. For 7 tickets and 3 per
        // page: (7+2)/3 = 3 pages.
        int totalPages = Math.max(1, (all.size() + perPage - 1) / perPage);
        // Pulls the page back into range when the filter or ticket list has shrunk since the last
        // frame.
        this.page = Math.max(0, Math.min(this.page, totalPages - 1));
        // Slice bounds for the current page. `to` is capped at the list size, so the last page can
        // be short.
        int from = this.page * perPage, to = Math.min(all.size(), from + perPage);

        if (all.isEmpty()) {
            FLPVUi.centeredText(g, this.f_96547_, "Нет обращений", this.leftX + this.leftW / 2,
                    listTop + 30, MUTED);
        }
        int cy = listTop;
        // Each card is highlighted when its id equals the ticket shown on the right, which may
        // come from pickForTab's fallback rather than a click.
        for (int i = from; i < to; i++) {
            renderCard(g, mx, my, all.get(i), this.leftX, cy, this.leftW, cardH,
                    sel != null && all.get(i).id() == sel.id());
            cy += cardH + cardGap;
        }

        // pagination: ‹ and › flank the page label with a gap.
        int arrowW = 30;
        // The arrows sit 70 units left and 40 units right of the column centre, each 30 wide. This
        // leaves a 40-unit gap around the centred page label.
        boolean pl = in(mx, my, this.leftX + this.leftW / 2 - 70, pageY, arrowW, pageH);
        boolean pr = in(mx, my, this.leftX + this.leftW / 2 + 40, pageY, arrowW, pageH);
        pageBtn(g, this.leftX + this.leftW / 2 - 70, pageY, arrowW, pageH, "‹", this.page > 0, pl);
        pageBtn(g, this.leftX + this.leftW / 2 + 40, pageY, arrowW, pageH, "›", this.page < totalPages - 1, pr);
        FLPVUi.centeredText(g, this.f_96547_, (this.page + 1) + " / " + totalPages,
                this.leftX + this.leftW / 2, pageY + (pageH - 8) / 2, SUB);
        // Both arrow clicks are always registered. The handlers clamp, so clicking a disabled
        // arrow leaves the page unchanged.
        this.clicks.add(new Click(this.leftX + this.leftW / 2 - 70, pageY, arrowW, pageH,
                () -> this.page = Math.max(0, this.page - 1)));
        // Copied into a local so the lambda captures this frame's page count.
        int tp = totalPages;
        this.clicks.add(new Click(this.leftX + this.leftW / 2 + 40, pageY, arrowW, pageH,
                () -> this.page = Math.min(tp - 1, this.page + 1)));
    }

    /** One report card: avatar, nick, message preview, status and date. */
    private void renderCard(GuiGraphics g, int mx, int my, ReportData.Ticket t,
                            int x, int y, int w, int h, boolean selected) {
        boolean hov = in(mx, my, x, y, w, h);
        FLPVUi.drawRoundedRect(g, x, y, w, h, selected ? CARD_SEL : (hov ? 0xFF1B1B1B : CARD));
        FLPVUi.drawRoundedOutline(g, x, y, w, h, selected ? ORANGE : BORDER);

        // avatar (real player skin when online, otherwise the default face)
        int av = h - 16;
        face(g, t.sender(), x + 10, y + 8, av);

        int tx = x + 10 + av + 10;
        g.m_280056_(this.f_96547_, t.sender(), tx, y + 10, WHITE, false);
        String msg = t.message();
        // Leaves about 110 units on the right for the status and date before clipping the preview.
        int maxMsgW = w - (tx - x) - 110;
        msg = clip(msg, maxMsgW);
        g.m_280056_(this.f_96547_, msg, tx, y + 24, SUB, false);

        // right side: status line (coloured dot + text) + date
        String statusTxt, date = t.date();
        // Statuses other than 0 and 1 are all labelled as reviewed and coloured green.
        statusTxt = t.status() == 0 ? "Не рассмотрено"
                : (t.status() == 1 ? "На рассмотрении" : "Рассмотрено");
        int sc = t.status() == 0 ? MUTED : (t.status() == 1 ? ORANGE : GREEN);
        int rx = x + w - 12;
        int stw = this.f_96547_.m_92895_(statusTxt);
        // A 4x4 square placed 4 units left of the right-aligned status text acts as the coloured
        // dot.
        g.m_280509_(rx - stw - 8, y + 13, rx - stw - 4, y + 17, sc);
        g.m_280056_(this.f_96547_, statusTxt, rx - stw, y + 11, sc, false);
        g.m_280056_(this.f_96547_, date, rx - this.f_96547_.m_92895_(date), y + 26, MUTED, false);

        final int tid = t.id();
        // Clicking a card sends action code 2 with that ticket's id. The selection changes only if
        // the data the screen reads is later updated.
        this.clicks.add(new Click(x, y, w, h, () -> act(2, tid, "")));
    }

    /** Right column: details card, message thread, actions, reply box. */
    private void renderRight(GuiGraphics g, int mx, int my, ReportData.Ticket t) {
        // With no ticket for this tab, an empty placeholder panel fills the whole column and no
        // actions or reply row are registered.
        if (t == null) {
            label(g, "ИНФОРМАЦИЯ", this.rightX, this.contentTop);
            FLPVUi.drawRoundedRect(g, this.rightX, this.contentTop + 14, this.rightW,
                    this.contentBottom - this.contentTop - 14, PANEL);
            FLPVUi.drawRoundedOutline(g, this.rightX, this.contentTop + 14, this.rightW,
                    this.contentBottom - this.contentTop - 14, BORDER);
            FLPVUi.centeredText(g, this.f_96547_, "Выберите обращение слева",
                    this.rightX + this.rightW / 2, (this.contentTop + this.contentBottom) / 2, MUTED);
            return;
        }

        // Status 2 is the only closed state. It hides the action grid and reply row and lets the
        // message panel extend to the bottom.
        boolean open = t.status() != 2;

        // ---- info card -------------------------------------------------
        label(g, "ИНФОРМАЦИЯ", this.rightX, this.contentTop);
        int infoY = this.contentTop + 14;
        int infoH = 58;
        FLPVUi.drawRoundedRect(g, this.rightX, infoY, this.rightW, infoH, PANEL);
        FLPVUi.drawRoundedOutline(g, this.rightX, infoY, this.rightW, infoH, BORDER);
        // line 1: Отправитель
        iconPerson(g, this.rightX + 14, infoY + 11, ORANGE);
        line(g, this.rightX + 30, infoY + 9, "Отправитель: ", SUB, t.sender(), ORANGE);
        // line 2: Дата
        iconCalendar(g, this.rightX + 14, infoY + 25, ORANGE);
        line(g, this.rightX + 30, infoY + 24, "Дата: ", SUB, t.date(), WHITE);
        // line 3: Статус
        String st = t.status() == 1 ? "На рассмотрении"
                : (t.status() == 2 ? "Рассмотрено" : "Не взят в рассмотрение");
        int stc = t.status() == 1 ? ORANGE : (t.status() == 2 ? GREEN : MUTED);
        g.m_280509_(this.rightX + 14, infoY + 42, this.rightX + 18, infoY + 46, stc);
        line(g, this.rightX + 30, infoY + 40, "Статус: ", SUB, st, stc);
        // sender's face
        int bigAv = infoH - 14;
        face(g, t.sender(), this.rightX + this.rightW - bigAv - 10, infoY + 7, bigAv);

        // ---- reply box + actions pinned to the panel bottom -------------
        int replyY = this.contentBottom - 24;
        int actBottom = replyY - 12;          // bottom edge of the action grid
        int actTop = actBottom - 72;          // top edge (two rows of 34 + 4 gap)
        int actLabelY = actTop - 12;          // "ДЕЙСТВИЯ" heading above it
        label(g, "СООБЩЕНИЕ ИГРОКА", this.rightX, infoY + infoH + 8);
        int msgY = infoY + infoH + 22;
        // For an open ticket the thread stops above the actions heading. For a closed one it runs
        // to the column bottom.
        int msgBottom = open ? actLabelY - 8 : this.contentBottom;
        // Keeps at least 22 units of height, enough for the violator line, when the window is too
        // short.
        msgBottom = Math.max(msgY + 22, msgBottom);
        FLPVUi.drawRoundedRect(g, this.rightX, msgY, this.rightW, msgBottom - msgY, PANEL);
        FLPVUi.drawRoundedOutline(g, this.rightX, msgY, this.rightW, msgBottom - msgY, BORDER);
        // A null or empty violator is shown with a placeholder word.
        String viol = (t.violator() == null || t.violator().isEmpty()) ? "НЕТУ" : t.violator();
        g.m_280056_(this.f_96547_, "Нарушитель: ", this.rightX + 10, msgY + 9, SUB, false);
        g.m_280056_(this.f_96547_, viol,
                this.rightX + 10 + this.f_96547_.m_92895_("Нарушитель: "), msgY + 9, ORANGE, false);
        int cy = msgY + 24;
        // Chat lines belong to the active ticket, so they are drawn only when the shown ticket is
        // the active one. The check breaks on the first iteration otherwise.
        for (ReportData.Msg mm : FLPVReportData.chat) {
            if (t.id() != FLPVReportData.activeTicket) break;
            // Entries with this exact marker text are skipped, not drawn as messages.
            if (mm.text().equals("__closed__")) continue;
            boolean adm = mm.fromAdmin();
            // Admin lines are prefixed with the sender's name and coloured orange. Player lines
            // show only the text, in white.
            String line = (adm ? mm.sender() + ": " : "") + mm.text();
            // Each message is word-wrapped to the panel width minus 20, then drawn one 11-unit
            // line at a time.
            for (FormattedCharSequence fcs : this.f_96547_.m_92923_(
                    Component.m_237113_(line), this.rightW - 20)) {
                // Stops before a line would spill past the panel bottom. Later messages are then
                // skipped too, because cy no longer changes.
                if (cy > msgBottom - 11) break;
                g.m_280649_(this.f_96547_, fcs, this.rightX + 10, cy,
                        adm ? ORANGE : WHITE, false);
                cy += 11;
            }
        }

        // Closed tickets end here, so their action and reply clicks are never registered and the
        // input stays hidden.
        if (!open) return;

        // actions: 2x2 grid of action cards
        label(g, "ДЕЙСТВИЯ", this.rightX, actLabelY);
        // A 2x2 grid with an 8-unit column gap and 4-unit row gap, 34 units tall per cell. This
        // matches the 72-unit block reserved above.
        int cellW = (this.rightW - 8) / 2, cellH = 34;
        for (int i = 0; i < 4; i++) {
            // i%2 picks the column and i/2 the row, so cells fill left to right, then top to
            // bottom.
            int bx = this.rightX + (i % 2) * (cellW + 8);
            int by = actTop + (i / 2) * (cellH + 4);
            boolean hov = in(mx, my, bx, by, cellW, cellH);
            FLPVUi.drawRoundedRect(g, bx, by, cellW, cellH, hov ? 0xFF1E1E1E : CARD);
            FLPVUi.drawRoundedOutline(g, bx, by, cellW, cellH, ACTION_COLS[i]);
            int ic = ACTION_COLS[i];
            if (i == 0) iconArrow(g, bx + 12, by + cellH / 2 - 3, ic, true);
            else if (i == 1) iconArrow(g, bx + 12, by + cellH / 2 - 3, ic, false);
            else if (i == 2) iconEye(g, bx + 11, by + cellH / 2 - 3, ic);
            else iconX(g, bx + 12, by + cellH / 2 - 3, ic);
            g.m_280056_(this.f_96547_, ACTIONS[i][0], bx + 28, by + 8, WHITE, false);
            g.m_280056_(this.f_96547_, ACTIONS[i][1], bx + 28, by + 20, MUTED, false);
            // The action code and ticket id are copied into finals so each cell's lambda sends
            // this frame's values.
            final int aid = ACTION_IDS[i];
            final int tid = t.id();
            this.clicks.add(new Click(bx, by, cellW, cellH,
                    () -> act(aid, tid, "")));
        }

        // reply row: input box with a chat icon + send button
        int sendW = 96;
        FLPVUi.drawRoundedRect(g, this.rightX, replyY, this.rightW - sendW - 8, 22, PANEL);
        FLPVUi.drawRoundedOutline(g, this.rightX, replyY, this.rightW - sendW - 8, 22,
                this.input.m_93696_() ? ORANGE : BORDER);
        iconChat(g, this.rightX + 10, replyY + 8, SUB);
        // The only place the reply box becomes visible, and only after the closed-ticket return
        // above.
        this.input.f_93624_ = true; // reply input only visible for open tickets
        int sx = this.rightX + this.rightW - sendW, sw = sendW;
        boolean sh = in(mx, my, sx, replyY, sw, 22);
        FLPVUi.drawRoundedRect(g, sx, replyY, sw, 22, sh ? 0xFF53290B : 0xFF3A1B06);
        FLPVUi.drawRoundedOutline(g, sx, replyY, sw, 22, ORANGE);
        iconSend(g, sx + 14, replyY + 8, ORANGE);
        g.m_280056_(this.f_96547_, "ОТПРАВИТЬ", sx + 28, replyY + 7, ORANGE, false);
        // The send button delegates to sendMsg, which reads the input text when clicked.
        this.clicks.add(new Click(sx, replyY, sw, 22, this::sendMsg));
    }

    /** Quick reply templates along the bottom. */
    private void renderQuickBar(GuiGraphics g, int mx, int my) {
        int cols = QUICK.length;
        int gap = 8;
        // Equal columns across blockW with 8-unit gaps. For blockW = 624 and four templates:
        // (624-24)/4 = 150.
        int qw = (this.blockW - (cols - 1) * gap) / cols;
        for (int i = 0; i < cols; i++) {
            int qx = this.blockX + i * (qw + gap);
            // Templates are enabled only for a shown, still-open ticket. Disabled cells draw muted
            // and get no click rectangle.
            boolean en = this.shownOpen && this.shownId >= 0;
            boolean hov = en && in(mx, my, qx, this.barY, qw, this.barH);
            FLPVUi.drawRoundedRect(g, qx, this.barY, qw, this.barH, hov ? 0xFF1E1E1E : PANEL);
            FLPVUi.drawRoundedOutline(g, qx, this.barY, qw, this.barH,
                    en ? BORDER_O : BORDER);
            // label centred in the cell; a small icon sits just left of the text.
            FLPVUi.centeredText(g, this.f_96547_, QUICK[i], qx + qw / 2 + 6,
                    this.barY + (this.barH - 8) / 2, en ? 0xFFD8C8B8 : MUTED);
            // Starts the icon 6 units left of where the text, shifted right by 6, begins, keeping
            // icon and text together as a centred group.
            int icx = qx + qw / 2 - this.f_96547_.m_92895_(QUICK[i]) / 2 - 6;
            int ic = en ? ORANGE : MUTED;
            if (i == 0) iconRun(g, icx, this.barY + this.barH / 2 - 4, ic);
            else if (i == 1) iconEye(g, icx - 1, this.barY + this.barH / 2 - 3, ic);
            else if (i == 2) iconHammer(g, icx, this.barY + this.barH / 2 - 4, ic);
            else g.m_280056_(this.f_96547_, "?", icx, this.barY + (this.barH - 8) / 2, ic, false);
            if (en) {
                final String qt = QUICK[i];
                this.clicks.add(new Click(qx, this.barY, qw, this.barH,
                        () -> act(3, this.shownId, qt)));
            }
        }
    }

    /**
     * Sends the trimmed reply for the shown ticket with action code 3, the same code as the quick
     * templates. Nothing is sent with no ticket or only whitespace, and the box is cleared only
     * after sending.
     */
    private void sendMsg() {
        if (this.shownId < 0 || this.input == null) return;
        String s = this.input.m_94155_().trim();
        if (s.isEmpty()) return;
        act(3, this.shownId, s);
        this.input.m_94144_("");
    }

    // ====== tiny draw helpers ===============================================

    private void label(GuiGraphics g, String s, int x, int y) {
        g.m_280056_(this.f_96547_, s, x, y, ORANGE, false);
    }

    /** "Label: value" row — label muted, value coloured. */
    private void line(GuiGraphics g, int x, int y, String label, int labelCol,
                      String value, int valueCol) {
        g.m_280056_(this.f_96547_, label, x, y, labelCol, false);
        g.m_280056_(this.f_96547_, value, x + this.f_96547_.m_92895_(label), y, valueCol, false);
    }

    private void pageBtn(GuiGraphics g, int x, int y, int w, int h, String s, boolean enabled, boolean hov) {
        FLPVUi.drawRoundedRect(g, x, y, w, h, enabled && hov ? 0xFF3A1F08 : PANEL);
        FLPVUi.drawRoundedOutline(g, x, y, w, h, enabled ? ORANGE : BORDER);
        FLPVUi.centeredText(g, this.f_96547_, s, x + w / 2, y + (h - 8) / 2, enabled ? ORANGE : MUTED);
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are dropped from the end until
     * the text plus "..." fits, keeping at least one character.
     */
    private String clip(String s, int maxW) {
        if (this.f_96547_.m_92895_(s) <= maxW) return s;
        while (s.length() > 1 && this.f_96547_.m_92895_(s + "...") > maxW) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    /** The real player skin when the sender is online, else the default face. */
    private ResourceLocation skinFor(String name) {
        // Matches the sender case-insensitively against the client's player list. Any exception
        // during the lookup is swallowed and falls through to the default skin.
        try {
            ClientPacketListener conn = this.f_96541_.m_91403_();
            if (conn != null && name != null && !name.isEmpty()) {
                for (PlayerInfo info : conn.m_105142_()) {
                    if (name.equalsIgnoreCase(info.m_105312_().getName())) return info.m_105337_();
                }
            }
        } catch (Throwable ignored) {
        }
        return DefaultPlayerSkin.m_118626_();
    }

    /**
     * If drawing the face throws, a plain grey square of the same size is drawn in its place.
     */
    private void face(GuiGraphics g, String name, int x, int y, int size) {
        try {
            PlayerFaceRenderer.m_280354_(
                    g, skinFor(name), x, y, size);
        } catch (Throwable ignored) {
            g.m_280509_(x, y, x + size, y + size, 0xFF333333);
        }
    }

    // ------------------------------------------------------- pixel icons ----
    private void iconFile(GuiGraphics g, int x, int y, int c) {
        // The icons below are hand-placed fills relative to (x, y), each only a few units across,
        // in the given colour.
        FLPVUi.outline(g, x, y, 8, 10, c);
        g.m_280509_(x + 2, y + 3, x + 6, y + 4, c);
        g.m_280509_(x + 2, y + 5, x + 6, y + 6, c);
        g.m_280509_(x + 2, y + 7, x + 5, y + 8, c);
    }

    private void iconSearch(GuiGraphics g, int x, int y, int c) {
        FLPVUi.outline(g, x, y, 6, 6, c);
        g.m_280509_(x + 5, y + 5, x + 8, y + 8, c);
    }

    private void iconSliders(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y, x + 10, y + 1, c);
        g.m_280509_(x, y + 4, x + 10, y + 5, c);
        g.m_280509_(x, y + 8, x + 10, y + 9, c);
        g.m_280509_(x + 6, y - 1, x + 8, y + 2, c);
        g.m_280509_(x + 2, y + 3, x + 4, y + 6, c);
        g.m_280509_(x + 6, y + 7, x + 8, y + 10, c);
    }

    private void iconPerson(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x + 2, y, x + 6, y + 4, c);
        g.m_280509_(x, y + 5, x + 8, y + 8, c);
    }

    private void iconCalendar(GuiGraphics g, int x, int y, int c) {
        FLPVUi.outline(g, x, y, 9, 8, c);
        g.m_280509_(x, y, x + 9, y + 2, c);
    }

    private void iconChat(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y, x + 10, y + 6, c);
        g.m_280509_(x + 2, y + 6, x + 5, y + 8, c);
    }

    private void iconX(GuiGraphics g, int x, int y, int c) {
        // Two diagonals drawn one unit square per step over a 7x7 box, forming an X.
        for (int i = 0; i < 7; i++) {
            g.m_280509_(x + i, y + i, x + i + 1, y + i + 1, c);
            g.m_280509_(x + 6 - i, y + i, x + 7 - i, y + i + 1, c);
        }
    }

    private void iconSend(GuiGraphics g, int x, int y, int c) {
        // Six rows shrinking by one unit each form a wedge, with odd rows given colour 0. A top
        // edge and left edge are then drawn over it.
        for (int i = 0; i < 6; i++) {
            g.m_280509_(x, y + i, x + 9 - i, y + i + 1, i % 2 == 0 ? c : 0);
        }
        g.m_280509_(x, y, x + 10, y + 1, c);
        g.m_280509_(x, y, x + 1, y + 7, c);
    }

    private void iconRun(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x + 3, y, x + 6, y + 3, c);
        g.m_280509_(x + 1, y + 3, x + 6, y + 6, c);
        g.m_280509_(x, y + 6, x + 3, y + 9, c);
        g.m_280509_(x + 4, y + 6, x + 7, y + 9, c);
    }

    /**
     * An outline ring of short segments plus a 2x2 centre block for the pupil.
     */
    private void iconEye(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x + 3, y, x + 7, y + 1, c);
        g.m_280509_(x + 1, y + 1, x + 3, y + 2, c);
        g.m_280509_(x + 7, y + 1, x + 9, y + 2, c);
        g.m_280509_(x, y + 2, x + 1, y + 4, c);
        g.m_280509_(x + 9, y + 2, x + 10, y + 4, c);
        g.m_280509_(x + 1, y + 4, x + 3, y + 5, c);
        g.m_280509_(x + 7, y + 4, x + 9, y + 5, c);
        g.m_280509_(x + 3, y + 5, x + 7, y + 6, c);
        g.m_280509_(x + 4, y + 2, x + 6, y + 4, c);
    }

    private void iconCheck(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y + 3, x + 2, y + 5, c);
        g.m_280509_(x + 1, y + 4, x + 3, y + 6, c);
        g.m_280509_(x + 2, y + 5, x + 4, y + 7, c);
        g.m_280509_(x + 3, y + 3, x + 5, y + 5, c);
        g.m_280509_(x + 4, y + 1, x + 6, y + 3, c);
        g.m_280509_(x + 5, y - 1, x + 7, y + 1, c);
    }

    private void iconArrow(GuiGraphics g, int x, int y, int c, boolean right) {
        if (right) {
            g.m_280509_(x, y + 1, x + 5, y + 4, c);
            g.m_280509_(x + 4, y, x + 6, y + 5, c);
            g.m_280509_(x + 5, y + 1, x + 7, y + 4, c);
            g.m_280509_(x + 6, y + 2, x + 8, y + 3, c);
        } else {
            g.m_280509_(x + 3, y + 1, x + 8, y + 4, c);
            g.m_280509_(x + 2, y, x + 4, y + 5, c);
            g.m_280509_(x + 1, y + 1, x + 3, y + 4, c);
            g.m_280509_(x, y + 2, x + 2, y + 3, c);
        }
    }

    private void iconHammer(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y, x + 8, y + 3, c);
        g.m_280509_(x + 3, y + 3, x + 5, y + 9, c);
    }

    // ====== input ============================================================

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not.
        // This keeps adjacent rectangles from both matching one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_6375_(double rmx, double rmy, int button) {
        // Hit-testing and widget handling live in virtual coordinates, so the
        // event is converted from the raw scaled-pixel space it arrives in.
        double mx = rmx / this.scale, my = rmy / this.scale;
        // Only the left button runs registered actions. Other buttons go straight to the base
        // handling.
        if (button == 0) {
            // Scans newest first so the last-drawn rectangle wins, and stops at the first hit so
            // one click runs a single action.
            for (int i = this.clicks.size() - 1; i >= 0; i--) {
                Click c = this.clicks.get(i);
                if (in(mx, my, c.x(), c.y(), c.w(), c.h())) {
                    c.action().run();
                    return true;
                }
            }
        }
        // Coordinates passed on are already virtual, matching the bounds the edit boxes were given
        // in init.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double rmx, double rmy, int button, double dx, double dy) {
        // Positions and drag deltas are both divided by scale so dragging inside the edit boxes
        // moves in virtual units.
        return super.m_7979_(rmx / this.scale, rmy / this.scale,
                button, dx / this.scale, dy / this.scale);
    }

    @Override
    public boolean m_6348_(double rmx, double rmy, int button) {
        return super.m_6348_(rmx / this.scale, rmy / this.scale, button);
    }

    @Override
    public boolean m_6050_(double rmx, double rmy, double delta) {
        return super.m_6050_(rmx / this.scale, rmy / this.scale, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter on either key sends the reply only while the reply box is focused. Other keys, and
        // Enter elsewhere, go to the base handling.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && this.input != null && this.input.m_93696_()) {
            sendMsg();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
