/*
 * Draws a play menu with two sub-tabs, four server cards and a modal for picking an IP, and
 * handles clicks and keys on it. renderMenuContent lays everything out from fixed pixel sizes and
 * eases hover values once per frame. onMenuMouseClicked recomputes the same geometry in canvas
 * units to hit-test clicks, so any size changed in one place must be changed in the other. The
 * showIpModal flag is shared by all three handlers: while it is set, hover on the page behind is
 * suppressed, clicks go only to the modal, and keys are swallowed except Escape, which clears it.
 * The first card's button sets the flag, and choosing the main IP clears it and starts a
 * connection.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps eased hover values in fields across frames, so they advance only as renderMenuContent is
 * called each frame.
 */
public final class FLPVPlayScreen extends FLPVTitleBaseScreen {

    /**
     * The title is both drawn and measured to place and hit-test the sub-tabs, so changing its
     * text moves both tabs.
     */
    public enum PlayMode {
        SINGLEPLAYER("ОДИНОЧНАЯ ИГРА"),
        MULTIPLAYER("МНОГОПОЛЬЗОВАТЕЛЬСКАЯ ИГРА");

        public final String title;
        PlayMode(String title) { this.title = title; }
    }

    /**
     * Starts on MULTIPLAYER, and the click handling only ever sets it to MULTIPLAYER, because the
     * single-player tab switches screens instead.
     */
    private PlayMode selectedMode = PlayMode.MULTIPLAYER;

    // Card hover animations
    private final float[] cardHovers = new float[4];
    /**
     * One eased value per card, indexed like cardTitles, so its length must be at least numCards
     * (4).
     */
    private final float[] btnHovers = new float[4];

    // IP modal states
    private boolean showIpModal = false;
    /**
     * Eased toward 1 while the modal is shown and reset to 0 otherwise.
     */
    private float ipModalAnim = 0f;
    private float mainIpBtnHover = 0f;
    private float backupIpBtnHover = 0f;

    public FLPVPlayScreen() {
        super(Component.m_237113_("FrontPole Play"), FLPVTopBar.NavTab.PLAY);
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();
        FLPVFont fontHeader = FLPVFont.get(20f); // Smaller header for sub-tabs
        FLPVFont fontCard = FLPVFont.get(26f);   // Card title
        FLPVFont fontSmall = FLPVFont.get(18f);   // Card count/status
        FLPVFont fontBtn = FLPVFont.get(24f);

        // 1. Dim underneath top menu area
        graphics.m_280024_(0, 98, width, height, 0x441E1611, 0xDD000000);

        // 2. Secondary Navigation Bar (Sub-tabs)
        int subBarY = 98;
        int subBarH = 52;
        graphics.m_280509_(0, subBarY, width, subBarY + subBarH, 0xFF0B0908);
        // A 3 px accent strip along the bar's bottom edge, which the selected tab's 4 px underline
        // overlaps.
        graphics.m_280509_(0, subBarY + subBarH - 3, width, subBarY + subBarH, 0xFFFE6D14);

        int singleW = fontHeader.width(PlayMode.SINGLEPLAYER.title);
        int multiW = fontHeader.width(PlayMode.MULTIPLAYER.title);
        int tabGap = 60;
        int totalSubW = singleW + tabGap + multiW;
        // Centres both titles plus the 60 px gap as one group. For example, widths of 200 and 400
        // on a 1920-wide canvas give 960 - 330 = 630.
        int subStartX = width / 2 - totalSubW / 2;
        // Centres the text vertically inside the 52 px bar.
        int tabY = subBarY + (subBarH - fontHeader.getLineHeight()) / 2;

        // Render subtabs
        int singleX = subStartX;
        // The hover zone reaches 12 px past each side of the text and spans the full bar height.
        // It is off while the modal is open, so the page behind does not react.
        boolean isSingleHover = !showIpModal && mouseX >= singleX - 12 && mouseX <= singleX + singleW + 12 && mouseY >= subBarY && mouseY <= subBarY + subBarH;
        int singleColor = (selectedMode == PlayMode.SINGLEPLAYER) ? 0xFFFFFFFF : (isSingleHover ? 0xFFFFFFFF : 0xFF8A827E);
        fontHeader.draw(pose, PlayMode.SINGLEPLAYER.title, singleX, tabY, singleColor);
        if (selectedMode == PlayMode.SINGLEPLAYER) {
            graphics.m_280509_(singleX, subBarY + subBarH - 4, singleX + singleW, subBarY + subBarH, 0xFFFE6D14);
        }

        int multiX = singleX + singleW + tabGap;
        boolean isMultiHover = !showIpModal && mouseX >= multiX - 12 && mouseX <= multiX + multiW + 12 && mouseY >= subBarY && mouseY <= subBarY + subBarH;
        int multiColor = (selectedMode == PlayMode.MULTIPLAYER) ? 0xFFFFFFFF : (isMultiHover ? 0xFFFFFFFF : 0xFF8A827E);
        fontHeader.draw(pose, PlayMode.MULTIPLAYER.title, multiX, tabY, multiColor);
        if (selectedMode == PlayMode.MULTIPLAYER) {
            graphics.m_280509_(multiX, subBarY + subBarH - 4, multiX + multiW, subBarY + subBarH, 0xFFFE6D14);
        }

        // 3. Game Server List Cards
        int numCards = 4;
        int cardGap = 24;
        int cardW = 428;
        int cardH = 840;
        // Centres the row, which is 4 × 428 + 3 × 24 = 1784 px wide, so on a 1920-wide canvas the
        // first card starts at 960 - 892 = 68.
        int cardsStartX = width / 2 - (numCards * cardW + (numCards - 1) * cardGap) / 2;
        // Cards start 24 px below the sub-bar, at y 174.
        int cardsStartY = subBarY + subBarH + 24;

        // Both arrays are indexed by card, so their lengths must match numCards.
        String[] cardTitles = {"NYVKY §c(BETA)", "В РАЗРАБОТКЕ", "В РАЗРАБОТКЕ", "В РАЗРАБОТКЕ"};
        String[] playerCount = {"0/60", "0/60", "0/60", "0/60"};

        for (int i = 0; i < numCards; i++) {
            int cx = cardsStartX + i * (cardW + cardGap);
            int cy = cardsStartY;

            boolean cardHover = !showIpModal && mouseX >= cx && mouseX <= cx + cardW && mouseY >= cy && mouseY <= cy + cardH;
            // Each frame moves the value a quarter of the way to its target: from 0 it goes 0.25,
            // 0.4375, 0.578 and so on, so the easing speed depends on the frame rate.
            cardHovers[i] = lerp(cardHovers[i], cardHover ? 1f : 0f, 0.25f);

            // Background texture
            FLPVMenusDesign.drawTextureCover(this, graphics, FLPVMenusDesign.TEX_LOC_BG_3, cx, cy, cardW, cardH, 451, 885);

            // Card outline border
            int borderColor = FLPVTopBar.interpolateColor(0xFF7A726E, 0xFFFFFFFF, cardHovers[i]);
            FLPVMenusDesign.drawOutline(graphics, cx, cy, cardW, cardH, 3, borderColor);

            // Image Area Box inside
            int pad = 10;
            int btnH = 88;
            int imgW = cardW - pad * 2;
            // Three pads (top, between image and button, bottom) plus the button leave 840 - 88 -
            // 30 = 722 px of image height.
            int imgH = cardH - btnH - pad * 3;
            int imgX = cx + pad;
            int imgY = cy + pad;

            FLPVMenusDesign.drawOutline(graphics, imgX, imgY, imgW, imgH, 2, borderColor);

            // Only the first card shows a map image; the others get a dark fill inset inside the 2
            // px outline.
            if (i == 0) {
                // Render the map card image inside the square
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                // The texture size is passed equal to the drawn size, so the whole texture maps
                // onto the area 2 px inside the outline.
                graphics.m_280163_(FLPVMenusDesign.TEX_MAP_CARD1, imgX + 2, imgY + 2, 0f, 0f, imgW - 4, imgH - 4, imgW - 4, imgH - 4);
                RenderSystem.disableBlend();
            } else {
                // Dim filler square background
                graphics.m_280509_(imgX + 2, imgY + 2, imgX + imgW - 2, imgY + imgH - 2, 0xFF050505);
            }

            // Title and player count inside image area
            int titleY = imgY + imgH - 96;
            fontCard.drawCentered(pose, cardTitles[i], imgX + imgW / 2f, titleY, 0xFFFFFFFF);
            fontSmall.drawCentered(pose, playerCount[i], imgX + imgW / 2f, titleY + fontCard.getLineHeight() + 4, 0xFFFFFFFF);

            // Direct Play Button at bottom of card
            int btnX = imgX;
            // The button runs from cy + 742 to cy + 830, leaving the last 10 px pad inside the 840
            // px card. onMenuMouseClicked recomputes this same position.
            int btnY = imgY + imgH + pad;
            int btnW = imgW;

            boolean isDirectBtnHover = !showIpModal && mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            btnHovers[i] = lerp(btnHovers[i], isDirectBtnHover ? 1f : 0f, 0.25f);

            // Tint button from gray (0.85, 0.85, 0.85) toward (0.996, 0.427, 0.078) on hover
            float hover = btnHovers[i];
            float r = 0.85f + hover * 0.146f;
            float g = 0.85f - hover * 0.423f;
            // At a hover value of 0.5 the tint is (0.923, 0.6385, 0.464), halfway between gray and
            // orange.
            float b = 0.85f - hover * 0.772f;

            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(r, g, b, 1f);
            // Render our tinted button texture (422x105)
            graphics.m_280411_(FLPVMenusDesign.TEX_BUTTON_BG, btnX, btnY, btnW, btnH, 0f, 0f, 422, 105, 422, 105);
            // Resets the global shader colour so later draws, including the button text, are not
            // tinted.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // Crisp Play text
            int btnTextY = btnY + (btnH - fontBtn.getLineHeight()) / 2;
            fontBtn.drawCentered(pose, "ИГРАТЬ", btnX + btnW / 2f, btnTextY, 0xFFFFFFFF);
        }

        // IP PICKER MODAL
        if (showIpModal) {
            ipModalAnim = lerp(ipModalAnim, 1f, 0.25f);
            renderIpModal(graphics, width, height, mouseX, mouseY);
        } else {
            // Reset at once rather than eased, so each opening starts from 0.
            ipModalAnim = 0f;
        }
    }

    /**
     * Dims the whole canvas, then draws a 740 × 340 box centred on it with three text lines and
     * two buttons. Only the main button reacts to hover.
     */
    private void renderIpModal(GuiGraphics graphics, int width, int height, int mouseX, int mouseY) {
        PoseStack pose = graphics.m_280168_();
        FLPVFont fontHeader = FLPVFont.get(22f);
        FLPVFont fontBtn = FLPVFont.get(18f);

        // Dim background overlay
        graphics.m_280509_(0, 0, width, height, 0xBB000000);

        int modalW = 740;
        int modalH = 340;
        int modalX = width / 2 - modalW / 2;
        // With a 1080-high canvas, modalY is 370, and the click handler relies on this by centring
        // on 540.
        int modalY = height / 2 - modalH / 2;

        // Draw modal texture background scaled to cover our modal dimensions
        FLPVMenusDesign.drawTextureCover(this, graphics, FLPVMenusDesign.TEX_LOC_BG_3, modalX, modalY, modalW, modalH, 451, 885);
        FLPVMenusDesign.drawOutline(graphics, modalX, modalY, modalW, modalH, 3, 0xFFFE6D14); // Accent border

        // Header texts
        int textY = modalY + 54;
        fontHeader.drawCentered(pose, "ПЕРЕД ТЕМ КАК НАЧАТЬ ИГРАТЬ НА", width / 2f, textY, 0xFFFFFFFF);
        fontHeader.drawCentered(pose, "FRONT POLE, ТЫ ДОЛЖЕН ВЫБРАТЬ IP:", width / 2f, textY + fontHeader.getLineHeight() + 8, 0xFFFFFFFF);
        fontHeader.drawCentered(pose, "ОСНОВНОЙ ИЛИ РЕЗЕРВНЫЙ.", width / 2f, textY + (fontHeader.getLineHeight() + 8) * 2, 0xFFFFFFFF);

        // Buttons layout
        int btnW = 240;
        int btnH = 52;
        int btnGap = 40;
        int totalBtnW = btnW * 2 + btnGap;
        int startBtnX = width / 2 - totalBtnW / 2;
        // The two buttons are 520 px wide together, centred, and sit 60 px above the modal's
        // bottom at modalY + 228, which is 598 when modalY is 370.
        int btnY = modalY + modalH - btnH - 60;

        // 1. Main IP Button
        int mainBtnX = startBtnX;
        boolean mainHover = mouseX >= mainBtnX && mouseX <= mainBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        // Eased by the same quarter-step rule as the cards.
        mainIpBtnHover = lerp(mainIpBtnHover, mainHover ? 1f : 0f, 0.25f);
        int mainBg = FLPVTopBar.interpolateColor(0xFF1C1816, 0xFFFE6D14, mainIpBtnHover);
        int mainBorder = FLPVTopBar.interpolateColor(0xFF5C524C, 0xFFFFB380, mainIpBtnHover);
        graphics.m_280509_(mainBtnX, btnY, mainBtnX + btnW, btnY + btnH, mainBg);
        FLPVMenusDesign.drawOutline(graphics, mainBtnX, btnY, btnW, btnH, 2, mainBorder);
        fontBtn.drawCentered(pose, "ОСНОВНОЙ IP", mainBtnX + btnW / 2f, btnY + (btnH - fontBtn.getLineHeight()) / 2, 0xFFFFFFFF);

        // 2. Fallback IP Button
        int backupBtnX = mainBtnX + btnW + btnGap;
        int backupBg = 0xFF2A2A2A;
        int backupBorder = 0xFF555555;
        // Hover check skipped for backup (disabled)
        graphics.m_280509_(backupBtnX, btnY, backupBtnX + btnW, btnY + btnH, backupBg);
        FLPVMenusDesign.drawOutline(graphics, backupBtnX, btnY, btnW, btnH, 2, backupBorder);
        int textX = backupBtnX + btnW / 2;
        textY = btnY + (btnH - fontBtn.getLineHeight()) / 2;
        fontBtn.drawCentered(pose, "РЕЗЕРВНЫЙ IP", textX, textY, 0xFF888888);
        int textW = fontBtn.width("РЕЗЕРВНЫЙ IP");
        // A 2 px line through the middle of the gray label, as wide as the measured text, marks
        // the button as unavailable.
        graphics.m_280509_(textX - textW / 2, textY + fontBtn.getLineHeight() / 2, textX + textW / 2, textY + fontBtn.getLineHeight() / 2 + 2, 0xFF888888);
    }

    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        // Only the primary button is handled; any other button returns false as unhandled.
        if (button != 0) return false;
        Minecraft mc = Minecraft.m_91087_();

        float scale = getScale();
        // Hit-testing uses the screen width divided by getScale() as the canvas width, in place of
        // the width passed to renderMenuContent.
        int canvasW = (int) (this.f_96543_ / scale);

        if (showIpModal) {
            // Check modal buttons clicked
            int modalW = 740;
            int modalH = 340;
            int modalX = canvasW / 2 - modalW / 2;
            // The vertical centre is fixed at 540 instead of half the canvas height, so these hit
            // areas match the drawn modal only when that height is 1080.
            int modalY = 540 - modalH / 2;

            int btnW = 240;
            int btnH = 52;
            int btnGap = 40;
            int totalBtnW = btnW * 2 + btnGap;
            int startBtnX = canvasW / 2 - totalBtnW / 2;
            int btnY = modalY + modalH - btnH - 60;

            int mainBtnX = startBtnX;
            int backupBtnX = mainBtnX + btnW + btnGap;

            // Main IP Clicked
            if (mouseX >= mainBtnX && mouseX <= mainBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                showIpModal = false;
                // Auto join main ip
                ServerData serverData = new ServerData("FrontPole Main", "main-server.example:20055", false);
                // Clears the flag, then hands this screen, the client, the parsed address and the
                // server entry to the connect screen.
                ConnectScreen.m_278792_(this, mc, ServerAddress.m_171864_("main-server.example:20055"), serverData, false);
                return true;
            }

            // Backup IP Clicked (disabled)
            if (mouseX >= backupBtnX && mouseX <= backupBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                return true; // absorb click silently
            }

            // Clicked inside modal box outside of buttons (absorb click)
            if (mouseX >= modalX && mouseX <= modalX + modalW && mouseY >= modalY && mouseY <= modalY + modalH) {
                return true;
            }

            // Clicked outside of modal box - close modal
            showIpModal = false;
            return true;
        }

        // Not modal - check sub tabs / cards
        
        // 1. Sub-tabs clicks
        int subBarY = 98;
        int subBarH = 52;
        FLPVFont fontHeader = FLPVFont.get(20f);
        int singleW = fontHeader.width(PlayMode.SINGLEPLAYER.title);
        int multiW = fontHeader.width(PlayMode.MULTIPLAYER.title);
        int tabGap = 60;
        int totalSubW = singleW + tabGap + multiW;
        int subStartX = canvasW / 2 - totalSubW / 2;

        int singleX = subStartX;
        // The click zone reaches 16 px past each side of the text, slightly wider than the 12 px
        // hover zone. Single player opens the world-selection screen rather than changing
        // selectedMode.
        if (mouseX >= singleX - 16 && mouseX <= singleX + singleW + 16 && mouseY >= subBarY && mouseY <= subBarY + subBarH) {
            mc.m_91152_(new FLPVSelectWorldScreen());
            return true;
        }
        int multiX = singleX + singleW + tabGap;
        if (mouseX >= multiX - 16 && mouseX <= multiX + multiW + 16 && mouseY >= subBarY && mouseY <= subBarY + subBarH) {
            selectedMode = PlayMode.MULTIPLAYER;
            return true;
        }

        // 2. Server Card play buttons clicks
        int numCards = 4;
        int cardGap = 24;
        int cardW = 428;
        int cardH = 840;
        // Uses the same geometry as renderMenuContent, but only each card's button area is
        // clickable.
        int cardsStartX = canvasW / 2 - (numCards * cardW + (numCards - 1) * cardGap) / 2;
        int cardsStartY = subBarY + subBarH + 24;

        for (int i = 0; i < numCards; i++) {
            int cx = cardsStartX + i * (cardW + cardGap);
            int cy = cardsStartY;

            int pad = 10;
            int btnH = 88;
            int imgH = cardH - btnH - pad * 3;
            int btnX = cx + pad;
            // Matches the drawn btnY: cy + pad + imgH + pad.
            int btnY = cy + pad + imgH + pad;
            int btnW = cardW - pad * 2;

            if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                // Buttons on the other three cards consume the click but do nothing.
                if (i == 0) {
                    // Available: Open IP Selection Modal!
                    showIpModal = true;
                }
                return true;
            }
        }

        // A click that hits nothing here returns false, so the caller can handle it.
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the modal is shown, every key is consumed; only Escape has an effect, which is to
        // clear the flag.
        if (showIpModal) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // ESC closes modal
                showIpModal = false;
                return true;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private static float lerp(float a, float b, float t) {
        // Linear interpolation: t = 0 gives a and t = 1 gives b, so with t = 0.25 the value covers
        // a quarter of the remaining distance.
        return a + (b - a) * t;
    }
}
