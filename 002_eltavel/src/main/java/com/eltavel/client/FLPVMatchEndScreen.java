/*
 * Shows the end-of-match summary as a full-screen, self-scaled screen: a result title, team
 * scores, an MVP card, a ranked table of up to ten players, computed rewards and a restart
 * countdown. All match data is read fresh from FLPVClientData's static accessors on every frame,
 * so the screen holds no match state of its own. getScaleFactor supplies one factor s that init,
 * render and mouseClicked all divide by, which keeps layout, drawing and hit testing in the same
 * scaled coordinate space. The single button leaves the session through disconnect, and Escape is
 * consumed so it cannot be used instead.
 */
package com.eltavel.client;

import com.eltavel.client.ui.FLPVButton;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVMatchSummaryPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.GenericDirtMessageScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

public final class FLPVMatchEndScreen extends Screen {
    private static final int OVERLAY = 0xEA0C0603;

    /**
     * Created in m_7856_; render and click handling dereference it, so they rely on init having
     * run first.
     */
    private FLPVButton exitButton;

    public FLPVMatchEndScreen() { super(Component.m_237113_("FrontPole Match Summary")); }

    /**
     * Picks s so that s times the value from m_85449_ is a whole number at least 1, targeting
     * about 540 scaled units of m_85446_. Example: m_85449_ 2 and m_85446_ 720 give targetScale
     * 1.333, screenScale 2.667, rounded to 3, so the method returns 1.5. A missing f_96541_ or a
     * non-positive m_85449_ falls back to 1.0.
     */
    private double getScaleFactor() {
        if (this.f_96541_ == null) return 1.0;
        double guiScale = this.f_96541_.m_91268_().m_85449_();
        if (guiScale <= 0.0) return 1.0;
        double targetScale = (double) this.f_96541_.m_91268_().m_85446_() / 540.0;
        double screenScale = targetScale * guiScale;
        double roundedScreenScale = Math.max(1.0, Math.round(screenScale));
        return roundedScreenScale / guiScale;
    }

    @Override protected void m_7856_() {
        double s = getScaleFactor();
        // f_96543_ and f_96544_ are overwritten with the raw m_85445_/m_85446_ values divided by
        // s, so every coordinate in this class lives in the scaled space.
        this.f_96543_ = (int)(this.f_96541_.m_91268_().m_85445_() / s);
        this.f_96544_ = (int)(this.f_96541_.m_91268_().m_85446_() / s);

        int btnW = 200;
        // Centered horizontally and placed 40 units above the bottom edge, so it sits under the
        // timer text drawn at 56 above the bottom.
        this.exitButton = new FLPVButton(this.f_96547_, "ВЫХОД В ЛОББИ",
            (this.f_96543_ - btnW) / 2,
            this.f_96544_ - 40,
            btnW, 24, this::disconnect);
    }

    @Override public void m_88315_(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {
        double s = getScaleFactor();
        // Mouse coordinates are divided by the same s as the layout, so hover checks match the
        // scaled button position.
        int mouseX = (int)(rawMouseX / s);
        int mouseY = (int)(rawMouseY / s);

        graphics.m_280168_().m_85836_();
        // Reads the pose matrix's translation column and cancels it, so the scale by s below
        // applies from the origin rather than from any offset already in the pose.
        float tx = graphics.m_280168_().m_85850_().m_252922_().m30();
        float ty = graphics.m_280168_().m_85850_().m_252922_().m31();
        float tz = graphics.m_280168_().m_85850_().m_252922_().m32();
        graphics.m_280168_().m_252880_(-tx, -ty, -tz);
        graphics.m_280168_().m_85841_((float)s, (float)s, 1.0F);

        int centerX = this.f_96543_ / 2;
        int winnerTeam = FLPVClientData.winnerTeamOrdinal();
        FLPVTeam localTeam = FLPVClientData.localTeam();

        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        graphics.m_280509_(0, 0, this.f_96543_, 3, 0xFFFE6D14);
        graphics.m_280509_(0, this.f_96544_ - 3, this.f_96543_, this.f_96544_, 0xFF3E1501);
        graphics.m_280509_(10, 0, 11, this.f_96544_, 0x22FE6D14);
        graphics.m_280509_(this.f_96543_ - 11, 0, this.f_96543_ - 10, this.f_96544_, 0x22FE6D14);

        String title;
        int titleColor;
        // The result is neutral when the local team is not playable, a win when its ordinal equals
        // the winner ordinal, and a loss otherwise.
        if (!localTeam.isPlayable()) {
            title = "МАТЧ ЗАВЕРШЕН";
            titleColor = 0xFFFE6D14;
        } else if (localTeam.ordinal() == winnerTeam) {
            title = "ПОБЕДА";
            titleColor = 0xFF4FCB5A;
        } else {
            title = "ПОРАЖЕНИЕ";
            titleColor = 0xFFFF4D1A;
        }
        int titleY = 18;
        float titleScale = 2.6F;
        graphics.m_280168_().m_85836_();
        // Centers the scaled text by subtracting half of the width multiplied by 2.6; the shadow
        // copy at (1,1) is also scaled, giving an offset of about 2.6 units.
        graphics.m_280168_().m_252880_(centerX - (this.f_96547_.m_92895_(title) * titleScale) / 2.0F, titleY, 0.0F);
        graphics.m_280168_().m_85841_(titleScale, titleScale, 1.0F);
        graphics.m_280056_(this.f_96547_, title, 1, 1, 0xC0000000, false);
        graphics.m_280056_(this.f_96547_, title, 0, 0, titleColor, false);
        graphics.m_280168_().m_85849_();

        int scoreY = titleY + 42;
        String redS = String.valueOf(FLPVClientData.redScore());
        String blueS = String.valueOf(FLPVClientData.blueScore());
        graphics.m_280509_(centerX - 150, scoreY + 4, centerX - 24, scoreY + 5, 0x55FE6D14);
        graphics.m_280509_(centerX + 24, scoreY + 4, centerX + 150, scoreY + 5, 0x55FE6D14);
        // The sword mark spans 14 units starting at centerX-6. The red label is right-aligned to
        // end at centerX-28 and the blue label starts at centerX+28, which keeps the mark in the
        // gap between them.
        drawSwords(graphics, centerX - 6, scoreY - 2);
        String redLabel = "КРАСНЫЕ " + redS;
        String blueLabel = "СИНИЕ " + blueS;
        FLPVUi.text(graphics, this.f_96547_, redLabel, centerX - 28 - this.f_96547_.m_92895_(redLabel), scoreY, 0xFFFF4A4A);
        FLPVUi.text(graphics, this.f_96547_, blueLabel, centerX + 28, scoreY, 0xFF4A9CFF);

        List<FLPVMatchSummaryPacket.PlayerSummary> list = FLPVClientData.topPlayers();
        String ownName = this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_36316_().getName() : "";

        int cardX = 26;
        int cardY = scoreY + 28;
        int cardW = 200;
        int cardH = 300;
        panel(graphics, cardX, cardY, cardW, cardH);
        FLPVUi.centeredText(graphics, this.f_96547_, "MVP", cardX + cardW / 2, cardY + 12, 0xFFFFC83A);

        // The first list entry is shown as MVP. With an empty list the name becomes a dash
        // placeholder and all stats are zero.
        FLPVMatchSummaryPacket.PlayerSummary mvp = list.isEmpty() ? null : list.get(0);
        String mvpName = mvp != null ? mvp.name() : "—";
        int faceSize = 88;
        int faceX = cardX + (cardW - faceSize) / 2;
        int faceY = cardY + 30;
        graphics.m_280509_(faceX - 4, faceY - 4, faceX + faceSize + 4, faceY + faceSize + 4, 0xFF0A0603);
        FLPVUi.outline(graphics, faceX - 4, faceY - 4, faceSize + 8, faceSize + 8, 0x66FE6D14);
        drawFace(graphics, mvpName, faceX, faceY, faceSize);
        FLPVUi.centeredText(graphics, this.f_96547_, mvpName, cardX + cardW / 2, faceY + faceSize + 12, 0xFFFFFFFF);
        graphics.m_280509_(cardX + 14, faceY + faceSize + 26, cardX + cardW - 14, faceY + faceSize + 27, 0x33FE6D14);

        int mk = mvp != null ? mvp.kills() : 0;
        int md = mvp != null ? mvp.deaths() : 0;
        // Dividing by max(1, deaths) avoids division by zero: 7 kills and 0 deaths give 7.00, and
        // 9 kills and 3 deaths give 3.00.
        double mkd = (double)mk / Math.max(1, md);
        int statY = faceY + faceSize + 36;
        statRow(graphics, cardX + 16, statY,       "УБИЙСТВА", String.valueOf(mk));
        statRow(graphics, cardX + 16, statY + 18,  "СМЕРТИ",   String.valueOf(md));
        statRow(graphics, cardX + 16, statY + 36,  "K/D RATIO", String.format("%.2f", mkd));

        int tableX = cardX + cardW + 24;
        int tableY = cardY;
        // tableX is 26+200+24=250, and subtracting another 26 leaves a right margin equal to the
        // card's left margin.
        int tableW = this.f_96543_ - tableX - 26;
        int tableH = cardH;
        panel(graphics, tableX, tableY, tableW, tableH);
        graphics.m_280509_(tableX + 1, tableY + 1, tableX + tableW - 1, tableY + 20, 0xFF14100A);
        graphics.m_280509_(tableX, tableY + 20, tableX + tableW, tableY + 21, 0x44FE6D14);

        int cPlace = tableX + 14;
        int cName  = tableX + 70;
        // The later columns are fractions of tableW, so they spread out as the scaled width grows,
        // while the place and name columns stay at fixed offsets.
        int cFaction = tableX + (int)(tableW * 0.42);
        int cKills = tableX + (int)(tableW * 0.64);
        int cDeaths = tableX + (int)(tableW * 0.78);
        int cKd = tableX + (int)(tableW * 0.90);
        FLPVUi.text(graphics, this.f_96547_, "МЕСТО", cPlace, tableY + 6, 0xFFB08A6A);
        FLPVUi.text(graphics, this.f_96547_, "ИГРОК", cName, tableY + 6, 0xFFB08A6A);
        FLPVUi.text(graphics, this.f_96547_, "ФРАКЦИЯ", cFaction, tableY + 6, 0xFFB08A6A);
        FLPVUi.text(graphics, this.f_96547_, "УБ.", cKills, tableY + 6, 0xFFB08A6A);
        FLPVUi.text(graphics, this.f_96547_, "СМ.", cDeaths, tableY + 6, 0xFFB08A6A);
        FLPVUi.text(graphics, this.f_96547_, "K/D", cKd, tableY + 6, 0xFFB08A6A);

        // The panel height is split into ten fixed rows, (300-26)/10 = 27 units each, whether or
        // not the list fills them all. Entries past the tenth are not drawn.
        int rowH = (tableH - 26) / 10;
        for (int i = 0; i < list.size() && i < 10; i++) {
            FLPVMatchSummaryPacket.PlayerSummary p = list.get(i);
            int rowY = tableY + 24 + i * rowH;
            boolean isSelf = p.name().equalsIgnoreCase(ownName);
            // The local player's row gets an accent fill and outline. That takes precedence over
            // the faint stripe given to other odd-indexed rows.
            if (isSelf) {
                // Highlight row: subtle accent background + whole-row outline so your row pops.
                graphics.m_280509_(tableX + 1, rowY - 1, tableX + tableW - 1, rowY + rowH - 1, 0x22FE6D14);
                FLPVUi.outline(graphics, tableX + 1, rowY - 1, tableW - 2, rowH, 0xAAFE6D14);
            } else if (i % 2 == 1) {
                graphics.m_280509_(tableX + 1, rowY - 1, tableX + tableW - 1, rowY + rowH - 1, 0x09FFFFFF);
            }
            // Vertically centers 8-unit text in the row: (27-8)/2-1 gives rowY+8.
            int textY = rowY + (rowH - 8) / 2 - 1;
            int rankColor = i == 0 ? 0xFFFFD04A : i == 1 ? 0xFFD1D1D1 : i == 2 ? 0xFFCD7F32 : 0xFF8E8E8E;
            if (i < 3) drawCrown(graphics, cPlace, textY - 1, rankColor);
            // The first three places get a crown and a gold, silver or bronze color. Their number
            // shifts 13 units right to clear the 10-unit-wide crown.
            FLPVUi.text(graphics, this.f_96547_, String.valueOf(i + 1), cPlace + (i < 3 ? 13 : 0), textY, rankColor);

            int nameColor = 0xFF8E8E8E;
            String teamLabel = "НЕТ";
            // Any team ordinal other than RED or BLUE keeps the grey color and the "none" label.
            if (p.teamOrdinal() == FLPVTeam.RED.ordinal()) { nameColor = 0xFFFF4A4A; teamLabel = "КРАСНЫЕ"; }
            else if (p.teamOrdinal() == FLPVTeam.BLUE.ordinal()) { nameColor = 0xFF4A9CFF; teamLabel = "СИНИЕ"; }
            FLPVUi.text(graphics, this.f_96547_, p.name(), cName, textY, nameColor);
            FLPVUi.text(graphics, this.f_96547_, teamLabel, cFaction, textY, nameColor);
            FLPVUi.text(graphics, this.f_96547_, String.valueOf(p.kills()), cKills, textY, 0xFFFFFFFF);
            FLPVUi.text(graphics, this.f_96547_, String.valueOf(p.deaths()), cDeaths, textY, 0xFFFFFFFF);
            double kd = (double)p.kills() / Math.max(1, p.deaths());
            FLPVUi.text(graphics, this.f_96547_, String.format("%.2f", kd), cKd, textY, 0xFFC79A82);
        }

        int rewardsY = cardY + cardH + 14;
        int localKills = 0;
        // Scans the whole list, not only the ten rows shown. If several entries match, the last
        // one wins. If none match, localKills stays 0.
        for (FLPVMatchSummaryPacket.PlayerSummary p : list) {
            if (p.name().equalsIgnoreCase(ownName)) localKills = p.kills();
        }
        // With 4 kills the result is 50+60 = 110 XP and 100+100 = 200 coins. With no kills the
        // base 50 and 100 remain.
        int xpReward = 50 + localKills * 15;
        int coinReward = 100 + localKills * 25;
        FLPVUi.centeredText(graphics, this.f_96547_, "НАГРАДЫ", centerX, rewardsY, 0xFFB08A6A);
        int boxW = 220;
        int boxH = 34;
        int boxGap = 24;
        int boxesY = rewardsY + 12;
        // Two 220-wide boxes with a 24-unit gap, mirrored around centerX.
        int box1X = centerX - boxW - boxGap / 2;
        int box2X = centerX + boxGap / 2;
        rewardBox(graphics, box1X, boxesY, boxW, boxH, 0xFF5BC23A, "ОПЫТ", "+" + xpReward + " XP");
        rewardBox(graphics, box2X, boxesY, boxW, boxH, 0xFFE6B422, "МОНЕТЫ", "+" + coinReward);

        // Negative remainders clamp to 0, and integer division drops partial seconds; 125 seconds
        // formats as 02:05.
        long remainingSec = Math.max(0L, (FLPVClientData.getTimerEndMillis() - System.currentTimeMillis()) / 1000L);
        String timerText = String.format("ДО АВТОМАТИЧЕСКОГО ПЕРЕЗАПУСКА: %02d:%02d", remainingSec / 60L, remainingSec % 60L);
        FLPVUi.centeredText(graphics, this.f_96547_, timerText, centerX, this.f_96544_ - 56, 0xFFC79A82);

        this.exitButton.render(graphics, mouseX, mouseY);

        // The superclass draws inside the same scaled pose with the scaled mouse. The pop that
        // follows balances the push from the start of render.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85849_();
    }

    /**
     * A dark fill with two nested outlines; the inner one is inset by 1 on each side.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xF00A0603);
        FLPVUi.outline(g, x, y, w, h, 0x88FE6D14);
        FLPVUi.outline(g, x + 1, y + 1, w - 2, h - 2, 0x22FE6D14);
    }

    private void statRow(GuiGraphics g, int x, int y, String label, String value) {
        // Label columns align across rows (kills/deaths/k:d) – value is right-aligned to the panel inner edge.
        FLPVUi.text(g, this.f_96547_, label, x, y, 0xFFC79A82);
        // Right-aligns the value at x+168. With x = cardX+16 that edge is 16 units inside the
        // 200-wide card.
        FLPVUi.text(g, this.f_96547_, value, x + 168 - this.f_96547_.m_92895_(value), y, 0xFFFFFFFF);
    }

    private void rewardBox(GuiGraphics g, int x, int y, int w, int h, int accent, String label, String value) {
        g.m_280509_(x, y, x + w, y + h, 0xF00A0603);
        FLPVUi.outline(g, x, y, w, h, 0x66FE6D14);
        // A 3-unit strip in the accent color marks the left edge; the value text below reuses the
        // same accent.
        g.m_280509_(x, y, x + 3, y + h, accent);
        FLPVUi.text(g, this.f_96547_, label, x + 12, y + 8, 0xFFFFFFFF);
        FLPVUi.text(g, this.f_96547_, value, x + 12, y + 19, accent);
    }

    /**
     * Draws an X as two diagonals of 2x2 squares, 12 steps each, inside a 14x14 area. The varargs
     * parameter is never read.
     */
    private void drawSwords(GuiGraphics g, int x, int y, int... ignore) {
        int c = 0xFFFE6D14;
        for (int i = 0; i < 12; i++) {
            g.m_280509_(x + i, y + i, x + i + 2, y + i + 2, c);
            g.m_280509_(x + 12 - i, y + i, x + 14 - i, y + i + 2, c);
        }
    }

    private void drawCrown(GuiGraphics g, int x, int y, int color) {
        // A 9-wide base bar from y+4 to y+7, with three 2-wide prongs rising from y that overlap
        // it.
        g.m_280509_(x, y + 4, x + 9, y + 7, color);
        g.m_280509_(x, y, x + 2, y + 5, color);
        g.m_280509_(x + 4, y, x + 6, y + 5, color);
        g.m_280509_(x + 8, y, x + 10, y + 5, color);
    }

    private void drawFace(GuiGraphics g, String name, int x, int y, int size) {
        ResourceLocation skin = DefaultPlayerSkin.m_118626_();
        // Starts from the default skin and replaces it only when the name lookup returns an entry
        // with a non-null skin, so unknown or placeholder names still draw a face.
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            PlayerInfo info = this.f_96541_.m_91403_().m_104938_(name);
            if (info != null && info.m_105337_() != null) skin = info.m_105337_();
        }
        // Scales the 8x8 region at (8,8) of the 64x64 skin texture up to size, then draws the
        // region at (40,8) over it as the overlay layer.
        g.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private void disconnect() {
        // Runs as the exit button callback. The branch on m_91090_ chooses between passing
        // m_91320_ a message screen keyed "menu.savingLevel" and calling m_91399_. In both cases
        // the title screen is set afterwards.
        if (this.f_96541_.f_91073_ != null) this.f_96541_.f_91073_.m_7462_();
        boolean flag = this.f_96541_.m_91090_();
        if (flag) {
            this.f_96541_.m_91320_(new GenericDirtMessageScreen(Component.m_237115_("menu.savingLevel")));
        } else {
            this.f_96541_.m_91399_();
        }
        this.f_96541_.m_91152_(new TitleScreen());
    }

    @Override public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        double s = getScaleFactor();
        double mouseX = rawMouseX / s;
        double mouseY = rawMouseY / s;

        // Clicks are scaled the same way as in render. The button gets first chance, and only an
        // unhandled click reaches the superclass.
        if (exitButton.mouseClicked(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_6913_() { return false; }
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is reported as handled and never reaches the superclass, so the exit button stays
        // the way out; other keys pass through.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_7043_() { return false; }
}
