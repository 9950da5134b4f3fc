/*
 * Shows the team choice screen and sends the chosen side to the server. Every entry point first
 * derives one scale factor from the window size and applies it to the layout, the drawing and the
 * mouse coordinates, so all geometry works in a virtual space about 540 units tall. The screen has
 * two views that the confirming flag switches between: two side cards for choosing, then a confirm
 * panel with two buttons. A click on an unblocked card stores selectedTeam and switches to the
 * confirm view. The confirm button sends a TeamSelectRequestPacket and moves on to
 * FLPVMainMenuScreen. The static helpers let outside code open this screen or leave it when the
 * team state changes.
 */
package com.eltavel.client;

import com.eltavel.client.ui.FLPVButton;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.TeamSelectRequestPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class FLPVTeamSelectScreen extends Screen {
    private static final int OVERLAY = -536082941;
    private static final int RED_SOFT = 1442794058;
    private static final int BLUE_SOFT = 1430953215;
    private static final int RED_DARK = -1439494128;
    private static final int BLUE_DARK = -1441783757;
    private static final ResourceLocation FONT_LOCATION = ResourceLocation.fromNamespaceAndPath("flpv", "blockblueprint");
    private static final Style BLOCK_STYLE = Style.f_131099_.m_131150_(FONT_LOCATION);
    private static final ResourceLocation TEX_PLAYERS   = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/ts_players.png");
    private static final ResourceLocation TEX_INFO      = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/ts_info.png");
    private static final ResourceLocation TEX_VEHICLES  = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/ts_vehicles.png");
    private static final ResourceLocation TEX_BG          = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/ts_bg.png");
    private static final String RED_NAME = "НА П.Ф.К";
    private static final String RED_SUB  = "87-я броне-танковая бригада";
    private static final String[] RED_LORE = new String[] {
        "Народная Армия Пролетарской Федеративной",
        "Коммуны. Страна: ПНР (Пролетарская Народная",
        "Республика). 87-я бронетанковая бригада —",
        "элитное механизированное подразделение."
    };
    private static final String BLUE_NAME = "ВС СТДф";
    private static final String BLUE_SUB  = "54-й штурмовой полк";
    private static final String[] BLUE_LORE = new String[] {
        "Вооружённые Силы Стратегической Доминации",
        "Федерации. 54-й штурмовой полк — ударное",
        "пехотное соединение быстрого реагирования",
        "и прорыва обороны противника."
    };
    /**
     * Stays NONE until a card is clicked, and back() resets it to NONE; confirm() refuses to send
     * unless the value is playable.
     */
    private FLPVTeam selectedTeam = FLPVTeam.NONE;
    /**
     * Chooses which view render and mouse handling use: false shows the two cards, true shows the
     * confirm panel.
     */
    private boolean confirming;
    /**
     * Set only by confirm(). While true, both buttons are inactive, back() does nothing and clicks
     * in the confirm view are swallowed.
     */
    private boolean waitingForServer;
    private FLPVButton confirmButton;
    private FLPVButton backButton;
    /**
     * Hover amounts from 0 to 1, eased each frame by renderChoice and used by drawSidePanel to
     * zoom the card.
     */
    private float redHover;
    private float blueHover;
    /**
     * Time of the previous renderChoice frame, so the hover easing follows elapsed time and not
     * the frame rate.
     */
    private long lastHoverMs = System.currentTimeMillis();
    private static final int ORANGE = -103148;
    private static final int ORANGE_HOT = -29654;

    public FLPVTeamSelectScreen() {
        super(Component.m_237113_("FrontPole Team"));
    }

    /**
     * Opens only for an authenticated client that still needs a team, when f_91074_ and f_91073_
     * are both non-null and f_91080_ is null, so a screen that is already open is never replaced.
     */
    public static void openIfNeeded() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!FLPVClientData.authenticated) return;
        if (FLPVClientData.needsTeamSelection()
                && minecraft.f_91074_ != null && minecraft.f_91073_ != null
                && !(minecraft.f_91080_ instanceof FLPVTeamSelectScreen)
                && minecraft.f_91080_ == null) {
            minecraft.m_91152_(new FLPVTeamSelectScreen());
        }
    }

    /**
     * Reacts to a team sync. A playable team consumes the pending main menu request and opens
     * FLPVMainMenuScreen, unless one is already in f_91080_. A non-playable team changes nothing.
     */
    public static void handleTeamSync(FLPVTeam team) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (team.isPlayable() && !(minecraft.f_91080_ instanceof FLPVMainMenuScreen)) {
            FLPVClientData.consumeMainMenuOpenRequest();
            minecraft.m_91152_(new FLPVMainMenuScreen());
        }
    }

    /** Масштаб, при котором высота GUI около 540 единиц, с целым масштабом экрана для чёткой сетки. */
    private double getScaleFactor() {
        // Falls back to 1.0 before the screen has its f_96541_ reference, or when guiScale is not
        // positive, which avoids dividing by zero.
        if (this.f_96541_ == null) return 1.0;
        double guiScale = this.f_96541_.m_91268_().m_85449_();
        if (guiScale <= 0.0) return 1.0;
        double targetScale = this.f_96541_.m_91268_().m_85446_() / 540.0;
        double screenScale = targetScale * guiScale;
        // Example: height 1000 with guiScale 3 gives targetScale 1.852 and screenScale 5.556,
        // which rounds to 6, so this returns 2.0. The floor of 1.0 keeps very small windows from
        // collapsing to scale 0.
        double roundedScreenScale = Math.max(1.0, java.lang.Math.round(screenScale));
        return roundedScreenScale / guiScale;
    }

    @Override
    protected void m_7856_() {
        double s = getScaleFactor();
        // Replaces the width and height given to the screen with the window size divided by s.
        // With s = 2 and a 1920x1080 window, the layout works in 960x540.
        this.f_96543_ = (int)(this.f_96541_.m_91268_().m_85445_() / s);
        this.f_96544_ = (int)(this.f_96541_.m_91268_().m_85446_() / s);

        // This panel geometry must match renderConfirm exactly, because the buttons are placed
        // here but drawn inside the panel that renderConfirm draws. With width 960, panelWidth is
        // 420 and panelX is 270, so the confirm button starts at x 554 and the back button at x
        // 290.
        int panelWidth = Math.min(420, this.f_96543_ - 32);
        int panelX = (this.f_96543_ - panelWidth) / 2;
        int panelY = Math.max(24, (this.f_96544_ - 230) / 2);

        this.confirmButton = new FLPVButton(this.f_96547_, "ПОДТВЕРДИТЬ", panelX + panelWidth - 136, panelY + 176, 116, 28, this::confirm);
        this.backButton    = new FLPVButton(this.f_96547_, "НАЗАД",       panelX + 20,              panelY + 176, 96,  28, this::back);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {
        double s = getScaleFactor();
        // Mouse positions are divided by the same factor, so hover tests and button rendering use
        // the scaled layout units.
        int mouseX = (int)(rawMouseX / s);
        int mouseY = (int)(rawMouseY / s);

        // 1. Сбрасываем трансформацию родителя
        graphics.m_280168_().m_85836_();
        // Reads the translation part of the current pose matrix and cancels it, so the scale below
        // is applied from the screen origin and not on top of an offset from the parent.
        float tx = graphics.m_280168_().m_85850_().m_252922_().m30();
        float ty = graphics.m_280168_().m_85850_().m_252922_().m31();
        float tz = graphics.m_280168_().m_85850_().m_252922_().m32();
        graphics.m_280168_().m_252880_(-tx, -ty, -tz);
        
        // 2. Применяем наш фиксированный масштаб
        graphics.m_280168_().m_85841_((float)s, (float)s, 1.0f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1. Заливка всего экрана фоном меню (растягиваем на весь GUI-экран)
        graphics.m_280411_(TEX_BG, 0, 0, this.f_96543_, this.f_96544_, 0, 0, 1672, 941, 1672, 941);
        // Лёгкое затемнение поверх фона для читаемости текста
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);

        if (this.confirming) {
            this.renderConfirm(graphics, mouseX, mouseY);
        } else {
            this.renderChoice(graphics, mouseX, mouseY);
        }

        // The parent render gets the scaled mouse coordinates. The pose pushed above is popped
        // only after this call, so anything the parent draws also uses the scale.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        // Восстанавливаем трансформацию
        graphics.m_280168_().m_85849_();
    }

    private void renderChoice(GuiGraphics graphics, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        // Hover eases fully in about 90 ms. A 45 ms gap gives a step of 0.5, and long pauses are
        // capped at 1 so the card snaps to the target and does not overshoot.
        float dt = Math.min(1.0F, (now - this.lastHoverMs) / 90.0F);
        this.lastHoverMs = now;

        int outerX = 20, topY = 28, gap = 14;
        // Example: width 960 gives cardW (960 - 40 - 14) / 2 = 453 and rightX 487. Height 540
        // gives cardH 484. m_6375_ repeats this same arithmetic for hit testing.
        int cardW = (this.f_96543_ - outerX * 2 - gap) / 2;
        int cardH = this.f_96544_ - topY - 28;
        int leftX  = outerX;
        int rightX = outerX + cardW + gap;

        boolean redHovered  = FLPVUi.contains(leftX,  topY, cardW, cardH, mouseX, mouseY);
        boolean blueHovered = FLPVUi.contains(rightX, topY, cardW, cardH, mouseX, mouseY);
        this.redHover  = approach(this.redHover,  redHovered  ? 1.0F : 0.0F, dt);
        this.blueHover = approach(this.blueHover, blueHovered ? 1.0F : 0.0F, dt);

        int redCount  = teamCount(true);
        int blueCount = teamCount(false);
        boolean battle      = FLPVClientData.getDisplayGameState() == 2;
        // In game state 2 the side with more players is blocked. With red 5 and blue 4 only red is
        // blocked, and equal counts block neither side.
        boolean redBlocked  = battle && redCount > blueCount;
        boolean blueBlocked = battle && blueCount > redCount;

        boolean anyHover = redHovered || blueHovered;
        // A card is grayed only when the other card is hovered. With no hover, both cards keep
        // their team colors.
        drawSidePanel(graphics, leftX,  topY, cardW, cardH, FLPVTeam.RED,  RED_NAME,  RED_SUB,  redCount,  redHover,  anyHover && !redHovered,  redHovered,  redBlocked);
        drawSidePanel(graphics, rightX, topY, cardW, cardH, FLPVTeam.BLUE, BLUE_NAME, BLUE_SUB, blueCount, blueHover, anyHover && !blueHovered, blueHovered, blueBlocked);

        FLPVFont fontWarning = FLPVFont.get(9.0F);
        fontWarning.drawCentered(graphics.m_280168_(), "ВНИМАНИЕ: ПОСЛЕ ВЫБОРА КОМАНДЫ СМЕНА СТОРОН БУДЕТ ЗАКРЫТА", this.f_96543_ / 2.0F, this.f_96544_ - 16, -2074536);
    }

    private void drawSidePanel(GuiGraphics g, int x, int y, int w, int h, FLPVTeam team,
                               String name, String sub, int count, float hover, boolean grayed, boolean hovered, boolean blocked) {
        // Full hover zooms the card by 3.5 percent. The translate, scale and translate-back
        // sequence keeps the card's centre fixed, and the pop at the end of the method must pair
        // with this push.
        float scale = 1.0F + hover * 0.035F;
        float cx = x + w / 2.0F;
        float cy = y + h / 2.0F;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280168_().m_252880_(-cx, -cy, 0);

        int color = team.color();
        // Blocked takes priority over grayed, which takes priority over the team's normal look.
        // The normal gradient uses the team color darkened to 50 percent at the top and 15 percent
        // at the bottom.
        int topCol  = blocked ? -15198180 : (grayed ? -14013908 : mul(color, 0.5F));
        int botCol  = blocked ? -16053491 : (grayed ? -15856112 : mul(color, 0.15F));
        int nameCol = blocked ? -8947849 : (grayed ? -4671304 : color);
        int subCol  = blocked ? -9803158 : (grayed ? -7697782 : -5197648);
        int promptCol= blocked ? -8947849 : (grayed ? -8487298 : (hovered ? -29654 : -5214160));
        int frameCol = blocked ? -11184811 : (grayed ? -9539986 : (hovered ? -29654 : -103148));

        // 1. Фон панели
        g.m_280024_(x, y, x + w, y + h, topCol, botCol);

        // === МАКЕТ (высота 42: иконка 28 + 2 строки текста) ===
        int stripH = 42;
        // The name strip fills the bottom 42 units of the card. Its height fits the 28-unit
        // vehicle icon with 7 units above and below it.
        int stripY = y + h - stripH;

        FLPVFont fontTeam   = FLPVFont.get(10.0F), fontSub = FLPVFont.get(8.0F);
        FLPVFont fontPrompt = FLPVFont.get(9.0F),  fontCount = FLPVFont.get(9.0F);

        // Верхний блок: иконка информации и число игроков
        int infoSize = 16;
        int infoX = x + w - 10 - infoSize;
        int infoY = y + 8;
        g.m_280509_(infoX, infoY, infoX + infoSize, infoY + infoSize, 0x66000000);
        border(g, infoX, infoY, infoSize, infoSize, 1442840575);
        icon(g, TEX_INFO, infoX + 2, infoY + 2, 12);
        String cnt = count + " игроков";
        int cntW = fontCount.width(cnt);
        // The player count is right-aligned 8 units left of the info box, and the players icon
        // sits 16 units further left, so both shift as the count's width changes.
        int cntX = infoX - 8 - cntW;
        fontCount.draw(g.m_280168_(), cnt, cntX, y + 12, 0xFFFFFFFF);
        icon(g, TEX_PLAYERS, cntX - 16, y + 9, 13);

        // 2. Нижняя контентная зона: тёмная полоса с линией цвета рамки сверху
        g.m_280509_(x, stripY, x + w, y + h, 0xF0000000);
        g.m_280509_(x, stripY, x + w, stripY + 1, frameCol);

        // Иконка техники (серая, если панель приглушена)
        int gridSize = 28;
        // Centres the icon vertically in the strip: (42 - 28) / 2 = 7.
        drawVehicleGrid(g, x + 11, stripY + (stripH - gridSize) / 2, gridSize, grayed);

        // Название и подпись двумя строками — справа от иконки
        int textX = x + 11 + gridSize + 8;
        fontTeam.draw(g.m_280168_(), name, textX, stripY + 8,  nameCol);
        fontSub.draw( g.m_280168_(), sub,  textX, stripY + 24, subCol);

        // "ВЫБРАТЬ КОМАНДУ" по правой стороне
        if (!blocked) {
            String prompt = "ВЫБРАТЬ КОМАНДУ";
            fontPrompt.draw(g.m_280168_(), prompt, x + w - 12 - fontPrompt.width(prompt), stripY + 16, promptCol);
        }

        // Если сторона заполнена
        if (blocked) {
            String m1 = "СТОРОНА ЗАПОЛНЕНА", m2 = "Выберите другую сторону для баланса";
            // The notice box is as wide as the wider of its two lines plus 28 units of padding. It
            // is centred horizontally and drawn just above the card's middle, 40 units high.
            int bw = Math.max(fontTeam.width(m1), fontSub.width(m2)) + 28;
            int bx = x + (w - bw) / 2, by = y + h / 2 - 22;
            g.m_280509_(bx, by, bx + bw, by + 40, -585101294);
            border(g, bx, by, bw, 40, -2075846);
            fontTeam.drawCentered(g.m_280168_(), m1, x + w / 2.0F, by + 8,  -2075846);
            fontSub.drawCentered( g.m_280168_(), m2, x + w / 2.0F, by + 24, -3158065);
        }

        // Двойная рамка поверх всего
        frame(g, x, y, w, h, frameCol);

        g.m_280168_().m_85849_();
    }

    /** Рамка из двух линий — отличается от border(). */
    private void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        border(g, x, y, w, h, color);
        // The second outline is inset 3 units on every side, so it needs w and h larger than 6 to
        // be visible.
        border(g, x + 3, y + 3, w - 6, h - 6, color);
    }

    /** Иконка техники. У приглушённой панели рисуется серой. */
    private void drawVehicleGrid(GuiGraphics g, int x, int y, int size, boolean grayed) {
        // The grey tint is undone right after the icon is drawn, because shader color stays set
        // and would tint every later draw.
        if (grayed) RenderSystem.setShaderColor(0.62F, 0.62F, 0.62F, 1.0F);
        icon(g, TEX_VEHICLES, x, y, size);
        if (grayed) RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void icon(GuiGraphics g, ResourceLocation tex, int x, int y, int size) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws the whole 400x400 texture scaled into a size by size square.
        g.m_280411_(tex, x, y, size, size, 0, 0, 400, 400, 400, 400);  // icons 400x400
    }

    private void vehicle(GuiGraphics g, int cellX, int cellY, int x, int y, int size) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Сетка 2x2, сами текстуры 400x400
        g.m_280411_(TEX_VEHICLES, x, y, size, size, cellX, cellY, 200, 200, 400, 400);
    }

    private int teamCount(boolean red) {
        Minecraft mc = this.f_96541_;
        // Returns 0 when f_91073_, its scoreboard or the m_91403_ result is missing, so the cards
        // can still render with zero counts.
        if (mc == null || mc.m_91403_() == null || mc.f_91073_ == null) {
            return 0;
        }

        Scoreboard sb = mc.f_91073_.m_6188_();
        if (sb == null) {
            return 0;
        }

        int c = 0;
        // Looks up each listed player by name in the scoreboard. Players without a team are
        // skipped, and each side counts members of either of its two team names.
        for (PlayerInfo pi : mc.m_91403_().m_105142_()) {
            PlayerTeam t = sb.m_83500_(pi.m_105312_().getName());
            if (t == null) {
                continue;
            }

            String n = t.m_5758_();
            boolean match = red
                ? (n.equals("02_flpv_r") || n.equals("00_flpva_r"))
                : (n.equals("01_flpv_b") || n.equals("00_flpva_b"));
            if (match) {
                c++;
            }
        }
        return c;
    }

    private static float approach(float cur, float target, float step) {
        // Moves toward the target by at most step and clamps at the target, so values stay between
        // 0 and 1.
        if (cur < target) return Math.min(cur + step, target);
        return Math.max(cur - step, target);
    }

    private static int mul(int argb, float f) {
        // Scales each color channel and forces the alpha to fully opaque. Example: a channel of
        // 200 with f 0.5 becomes 100.
        int r = (int)(((argb >> 16) & 0xFF) * f);
        int g = (int)(((argb >> 8) & 0xFF) * f);
        int b = (int)((argb & 0xFF) * f);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Four one-unit strips; the corners are drawn twice, which has no visible effect with
        // opaque colors.
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
    private Component bb(String s) {
        return Component.m_237113_(s).m_130948_(BLOCK_STYLE);
    }
    private int bbW(String s) {
        return this.f_96547_.m_92852_(bb(s));
    }
    private void bbCentered(GuiGraphics g, String s, int centerX, int y, int color) {
        g.m_280614_(this.f_96547_, bb(s), centerX - bbW(s) / 2, y, color, true);
    }

    private void renderConfirm(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelWidth = Math.min(420, this.f_96543_ - 32);
        int panelHeight = 230;
        int panelX = (this.f_96543_ - panelWidth) / 2;
        int panelY = Math.max(24, (this.f_96544_ - panelHeight) / 2);

        // Any selection other than RED uses the blue color.
        int color = this.selectedTeam == FLPVTeam.RED ? FLPVTeam.RED.color() : FLPVTeam.BLUE.color();
        FLPVUi.panel(graphics, panelX, panelY, panelWidth, panelHeight, color);
        // Акцентная полоса выбранной стороны у левого края панели
        graphics.m_280509_(panelX + 1, panelY + 1, panelX + 5, panelY + panelHeight - 1, color);

        FLPVFont fontTitle = FLPVFont.get(12.0F);
        FLPVFont fontSub = FLPVFont.get(10.0F);
        FLPVFont fontDesc = FLPVFont.get(9.0F);

        fontTitle.drawCentered(graphics.m_280168_(), "ПОДТВЕРДИТЕ СТОРОНУ", panelX + panelWidth / 2.0F, panelY + 60, 0xFFFFFFFF);
        fontSub.drawCentered(graphics.m_280168_(), "Вы выбрали: " + this.selectedTeam.label().toUpperCase(), panelX + panelWidth / 2.0F, panelY + 84, color);
        String warning = this.waitingForServer ? "Ожидание ответа сервера..." : "После выбора смена стороны будет закрыта";
        fontDesc.drawCentered(graphics.m_280168_(), warning, panelX + panelWidth / 2.0F, panelY + 116, -3695998);

        // Button state is refreshed every frame from waitingForServer before the buttons are
        // drawn.
        this.confirmButton.setActive(!this.waitingForServer);
        this.backButton.setActive(!this.waitingForServer);
        this.confirmButton.render(graphics, mouseX, mouseY);
        this.backButton.render(graphics, mouseX, mouseY);
    }

    private void confirm() {
        // Refuses to send when no playable side is chosen and prevents a second send. The screen
        // then moves to FLPVMainMenuScreen right away, without waiting for a reply.
        if (!this.selectedTeam.isPlayable() || this.waitingForServer) return;
        this.waitingForServer = true;
        FLPVNetwork.CHANNEL.sendToServer(new TeamSelectRequestPacket(this.selectedTeam));
        if (this.f_96541_ != null) this.f_96541_.m_91152_(new FLPVMainMenuScreen());
    }

    private void back() {
        // Going back is ignored once a request has been sent; otherwise it returns to the card
        // view with no side chosen.
        if (this.waitingForServer) return;
        this.confirming = false;
        this.selectedTeam = FLPVTeam.NONE;
    }

    @Override
    public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        double s = getScaleFactor();
        double mouseX = rawMouseX / s;
        double mouseY = rawMouseY / s;
        // Clicks with any button other than 0 are swallowed so the screen gets no further handling
        // of them.
        if (button != 0) return true;

        if (this.confirming) {
            if (this.waitingForServer) return true;
            if (!this.confirmButton.mouseClicked(mouseX, mouseY, button)
                    && !this.backButton.mouseClicked(mouseX, mouseY, button)) {
                // Клик за пределами активных кнопок оставляет окно подтверждения открытым.
            }
            return true;
        }

        // Uses the same card geometry and blocking rule as renderChoice, so the clickable area and
        // the grayed-out blocked state match what is drawn.
        int outerX = 20, topY = 28, gap = 14;
        int cardW = (this.f_96543_ - outerX * 2 - gap) / 2;
        int cardH = this.f_96544_ - topY - 28;
        int rightX = outerX + cardW + gap;

        int redCount  = teamCount(true);
        int blueCount = teamCount(false);
        boolean battle      = FLPVClientData.getDisplayGameState() == 2;
        boolean redBlocked  = battle && redCount > blueCount;
        boolean blueBlocked = battle && blueCount > redCount;

        if (FLPVUi.contains(outerX, topY, cardW, cardH, mouseX, mouseY)) {
            // A click on a blocked card is consumed but selects nothing.
            if (!redBlocked) { this.selectedTeam = FLPVTeam.RED;  this.confirming = true; }
            return true;
        }
        if (FLPVUi.contains(rightX, topY, cardW, cardH, mouseX, mouseY)) {
            if (!blueBlocked) { this.selectedTeam = FLPVTeam.BLUE; this.confirming = true; }
            return true;
        }
        return true;
    }

    @Override
    public boolean m_6913_() {
        // Админу/creative можно закрыть меню выбора
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null
                && (this.f_96541_.f_91074_.m_20310_(2) || this.f_96541_.f_91074_.m_7500_())) {
            return true;
        }
        // Otherwise closing is allowed only once the client data reports a team.
        return FLPVClientData.hasTeam();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed here unless closing is allowed, in which case super handles it.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && !this.m_6913_()) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // Always returns false for every state of this screen.
        return false;
    }
}
