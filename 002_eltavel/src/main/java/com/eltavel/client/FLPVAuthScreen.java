/*
 * Shows a login or registration form and keeps it open until the server accepts a password. Shared
 * static state links the steps. handleStatus stores whether the account exists and rebuilds the
 * widgets of the open screen. onSubmit checks the input and sends one request. handleResponse
 * either closes the screen and opens team selection, or stores an error for the next frame. All
 * drawing and hit-testing use a 1920x1080 virtual canvas, mapped to the window by one uniform
 * scale plus a centering offset. The panel constants are repeated in m_7856_, m_88315_ and
 * m_6375_, so they must change together.
 */
package com.eltavel.client;

import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.gui.menu.FLPVTopBar;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.network.FLPVAuthRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

// ============================================================================
// FLPV GUI PRINCIPLE: ЛИНЕЙНОЕ МАСШТАБИРОВАНИЕ (Root Aspect Ratio Scaling)
// Вся отрисовка строится на единой "виртуальной" базе 1920x1080.
// Масштаб = min(screenW / 1920f, screenH / 1080f) — гарантирует что UI
// никогда не вылезет за границы экрана. OffsetX/Y центрируют содержимое.
// ============================================================================

// ============================================================================
// FLPVAuthScreen — экран авторизации.
// При открытии ждёт пакет статуса от сервера, при успехе сразу закрывает экран.
// Поле ввода отображает звёздочки, кнопка "ПОК"/"СКР" переключает видимость.
// m_6913_() и m_7043_() возвращают false — экран не закрывается по Escape
// и не ставит игру на паузу.
// ============================================================================
public final class FLPVAuthScreen extends Screen {

    /**
     * Selects the login layout (true) or the registration layout (false). It is static so the
     * static callbacks can set it without a screen instance.
     */
    private static boolean isRegistered = false;
    /**
     * While false, the panel shows only the loading text, every left click is swallowed and
     * onSubmit returns at once.
     */
    private static boolean hasStatus = false;
    /**
     * An empty string means no error line is drawn.
     */
    private static String lastErrorMessage = "";
    /**
     * True from the moment a request is sent until handleResponse runs. Meanwhile onSubmit is
     * blocked, clicks are swallowed and the submit button is greyed.
     */
    private static boolean waitingForServer = false;

    /**
     * Read directly by FLPVEditBox when it draws, so one toggle unmasks both fields together.
     */
    private static boolean showPassword = false;

    private EditBox passwordEdit;
    private EditBox confirmPasswordEdit;

    /**
     * Hover amounts for the three buttons, each moved toward 0 or 1 every frame and used to blend
     * the border and fill colours.
     */
    private float submitHover = 0.0f;
    private float showHover = 0.0f;
    private float langHover = 0.0f;

    // --- ВИРТУАЛЬНАЯ БАЗА ---
    private static final int CANVAS_W = 1920;
    /**
     * Every panel Y value is derived from half of this height, 540, so changing it alone does not
     * move the form.
     */
    private static final int CANVAS_H = 1080;

    public FLPVAuthScreen() {
        super(Component.m_237113_("FrontPole Auth"));
    }

    /**
     * Returns to the loading state without rebuilding widgets; the next init or handleStatus call
     * does that.
     */
    public static void resetState() {
        hasStatus = false;
        waitingForServer = false;
        isRegistered = false;
        lastErrorMessage = "";
        showPassword = false;
    }

    /**
     * Clears any pending wait and error, so a status that arrives during a request re-enables the
     * form.
     */
    public static void handleStatus(boolean registered) {
        isRegistered = registered;
        hasStatus = true;
        waitingForServer = false;
        lastErrorMessage = "";

        // Re-init: widgets must match the new isRegistered state.
        Minecraft mc = Minecraft.m_91087_();
        // The widgets are rebuilt only if this screen is currently displayed; otherwise the flags
        // are simply kept for the next init.
        if (mc.f_91080_ instanceof FLPVAuthScreen self) {
            self.m_6575_(mc, self.f_96543_, self.f_96544_); // triggers m_7856_()
        }
    }

    public static void handleResponse(boolean success, String message) {
        // Cleared before the branch, so the button is usable again after a failure, and the flag
        // is already reset after a success.
        waitingForServer = false;
        if (success) {
            FLPVClientData.authenticated = true;
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(null); // Close the Auth screen
            FLPVTeamSelectScreen.openIfNeeded(); // Open the next screen
        } else {
            // The server's text replaces any local validation message and is drawn under the
            // password row.
            lastErrorMessage = message;
        }
    }

    // ========================================================================
    // LINEAR SCALE — единый масштаб для всего интерфейса.
    // Гарантирует что UI никогда не вылезет за границы экрана на любом
    // разрешении и соотношении сторон (16:9, 21:9, 32:9, 4:3 и т.д.).
    // ========================================================================
    private float getScale() {
        // Without a client instance, scale 1 is used. For a 2560x1080 window, scaleX is 1.333 and
        // scaleY is 1.0, so 1.0 is chosen and the canvas fits the height.
        if (this.f_96541_ == null) return 1.0f;
        int screenW = this.f_96541_.m_91268_().m_85445_();
        int screenH = this.f_96541_.m_91268_().m_85446_();
        float scaleX = screenW / (float) CANVAS_W;
        float scaleY = screenH / (float) CANVAS_H;
        return Math.min(scaleX, scaleY);
    }

    /**
     * Centers the scaled canvas horizontally. For 2560x1080 at scale 1.0 the content is 1920 wide,
     * giving an offset of (2560-1920)/2 = 320.
     */
    private float getOffsetX() {
        if (this.f_96541_ == null) return 0.0f;
        int screenW = this.f_96541_.m_91268_().m_85445_();
        int screenH = this.f_96541_.m_91268_().m_85446_();
        float scale = getScale();
        float contentW = CANVAS_W * scale;
        return (screenW - contentW) / 2.0f;
    }

    /**
     * Same centering vertically. For a 1920x1200 window the scale is min(1.0, 1.111) = 1.0, giving
     * an offset of (1200-1080)/2 = 60.
     */
    private float getOffsetY() {
        if (this.f_96541_ == null) return 0.0f;
        int screenW = this.f_96541_.m_91268_().m_85445_();
        int screenH = this.f_96541_.m_91268_().m_85446_();
        float scale = getScale();
        float contentH = CANVAS_H * scale;
        return (screenH - contentH) / 2.0f;
    }


    @Override
    protected void m_7856_() {
        // A rebuild also cancels a pending wait and re-masks the password.
        showPassword = false;
        waitingForServer = false;

        // Вычисляем панель от виртуальных координат 1920x1080.
        // Эти значения точно соответствуют тому, что рисуется в m_88315_(),
        // так что EditBox оказывается в нужном месте на экране.
        float scale = getScale();
        int panelW = 560;
        // The registration panel is 80 taller to fit the confirm row. That puts panelY at 540-150
        // = 390 for login and 540-190 = 350 for registration.
        int panelH = isRegistered ? 300 : 380;
        int panelX = 960 - panelW / 2;
        // 540 = CANVAS_H / 2. Все Y в этом файле используют panelY как базу.
        int panelY = 540 - panelH / 2;

        // clearWidgets — даже если m_7856_() вызовется дважды, виджеты не задвоятся
        m_169413_();
        // With panelX = 960-280 = 680 and the login layout, the box sits at 802,518. That is
        // inside the frame drawn at fieldX+72 = 792, which is 328 wide.
        int passFieldX = panelX + 122;
        int passFieldY = panelY + 128;
        int passW = 312;
        int passH = 38;

        // The last argument turns on masking, so FLPVEditBox draws asterisks unless showPassword
        // is set.
        passwordEdit = new FLPVEditBox(this.f_96547_, passFieldX, passFieldY, passW, passH,
                Component.m_237113_("ПАРОЛЬ"), true);
        passwordEdit.m_93692_(true);
        m_7522_(passwordEdit);
        m_142416_(passwordEdit);

        // The confirm field exists only for registration. It is nulled for login so that render
        // and click code can test for null to pick the layout.
        if (!isRegistered) {
            int confirmFieldY = panelY + 214;
            int confirmW = 460;
            confirmPasswordEdit = new FLPVEditBox(this.f_96547_, panelX + 52, confirmFieldY, confirmW, passH,
                    Component.m_237113_("ПОВТОРИТЕ ПАРОЛЬ"), true);
            m_142416_(confirmPasswordEdit);
        } else {
            confirmPasswordEdit = null;
        }
    }

    // Валидация и отправка пакета на сервер.
    private void onSubmit() {
        // Enter and clicks on the button both come here, so this guard also blocks sending before
        // the server has told the screen which mode to use.
        if (waitingForServer || !hasStatus) return; // Защита от двойной отправки пакета

        // Surrounding spaces are dropped before both the checks and the send, so "  abc " is sent
        // as "abc".
        String password = passwordEdit.m_94155_().trim();

        if (password.isEmpty()) {
            lastErrorMessage = "Пароль не может быть пустым";
            return;
        }

        // Only registration compares against the confirm field, also trimmed, so "abc" and "abc "
        // count as equal.
        if (!isRegistered) {
            String confirm = confirmPasswordEdit.m_94155_().trim();
            if (!password.equals(confirm)) {
                lastErrorMessage = "Пароли не совпадают!";
                return;
            }
        }

        // Set before sending, so an Enter pressed again before the reply returns early from the
        // guard above.
        waitingForServer = true;
        lastErrorMessage = "";

        FLPVNetwork.CHANNEL.sendToServer(new FLPVAuthRequestPacket(password));
    }


    @Override
    public void m_88315_(GuiGraphics g, int rawMouseX, int rawMouseY, float partialTick) {
        // Пересчитываем мышь в виртуальные координаты 1920x1080.
        float scale = getScale();
        float offsetX = getOffsetX();
        float offsetY = getOffsetY();
        // Example: a raw X of 800 with offsetX 320 and scale 1.0 gives virtual X 480. The same
        // formula in m_6375_ keeps hover and clicks in agreement.
        int mouseX = (int) ((rawMouseX - offsetX) / scale);
        int mouseY = (int) ((rawMouseY - offsetY) / scale);

        // --- 1. ФОН ЭКРАНА ---
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF080706);

        PoseStack poseStack = g.m_280168_();
        poseStack.m_85836_(); // SAVE matrix 1

        // --- LINEAR SCALING ---
        // Сбрасываем текущий перенос, затем смещаем и масштабируем.
        poseStack.m_252880_(-poseStack.m_85850_().m_252922_().m30(), -poseStack.m_85850_().m_252922_().m31(), -poseStack.m_85850_().m_252922_().m32());
        poseStack.m_252880_(offsetX, offsetY, 0.0f);
        poseStack.m_85841_(scale, scale, 1.0f);

        // Градиент на весь виртуальный холст 1920x1080.
        g.m_280024_(0, 0, CANVAS_W, CANVAS_H, 0xEE1C0E08, 0xEE080402);

        // --- РАЗМЕРЫ И ПОЗИЦИЯ ОКНА ---
        int panelW = 560;
        int panelH = isRegistered ? 300 : 380;
        int panelX = 960 - panelW / 2;
        // 540 = CANVAS_H / 2 — см. комментарий в m_7856_().
        int panelY = 540 - panelH / 2;

        // Собственно само главное окно формы
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF080706);
        FLPVMenusDesign.drawOutline(g, panelX, panelY, panelW, panelH, 3, 0xFFFE6D14);

        FLPVFont fontHeader = FLPVFont.get(26f);
        FLPVFont fontBody = FLPVFont.get(20f);
        FLPVFont fontDesc = FLPVFont.get(16f);

        // Until handleStatus runs, only a loading line is drawn, vertically centered in the panel.
        if (!hasStatus) {
            // --- СОСТОЯНИЕ ЗАГРУЗКИ ---
            fontHeader.drawCentered(poseStack, "ЗАГРУЗКА СТАТУСА...", 960.0f, panelY + panelH / 2
                    - fontHeader.getLineHeight() / 2, 0xFF8A827E);
        } else {
            // --- РЕНДЕР ---

            // Заголовок, центрирован на 960 — панель стоит в центре холста.
            String title = isRegistered ? "АВТОРИЗАЦИЯ" : "РЕГИСТРАЦИЯ";
            fontHeader.drawCentered(poseStack, title, 960.0f, panelY + 26, 0xFFFFFFFF);

            // The account label appends the name returned by m_92546_() on the client's m_91094_()
            // object.
            String accountTxt = "Аккаунт: " + this.f_96541_.m_91094_().m_92546_();
            fontBody.drawCentered(poseStack, accountTxt, 960.0f, panelY + 58, 0xFF8A827E);

            int fieldX = panelX + 40;
            int labelY = panelY + 98;

            // --- 1. РЕНДЕР ЛЭЙБЛА ПАРОЛЯ С ИНДИКАТОРОМ CAPS LOCK ---
            fontBody.draw(poseStack, "ПАРОЛЬ", fieldX, labelY, 0xFF8A827E);

            // Read anew every frame, so the badge follows the key without any event handling.
            boolean isCaps = isCapsLockOn();
            String capsText = isCaps ? "CAPS LOCK: ON" : "CAPS LOCK: OFF";
            int capsTextColor = isCaps ? 0xFFFE6D14 : 0xFF5D544E;
            int capsBgColor = isCaps ? 0xFF3D1E08 : 0xFF14100E;
            int capsBorderColor = isCaps ? 0xFFFE6D14 : 0xFF3D342E;

            int capsTxtWidth = fontDesc.width(capsText);
            // The badge is 6 pixels wider than the text on each side.
            int capsBadgeW = capsTxtWidth + 12;
            int capsBadgeH = 18;
            // Плашка стоит сразу за лейблом "ПАРОЛЬ"
            int capsLabelW = fontBody.width("ПАРОЛЬ");
            // Placed 14 pixels after the measured width of the label, so it moves with the font.
            int capsBadgeX = fieldX + capsLabelW + 14;
            int capsBadgeY = labelY - 2;

            g.m_280509_(capsBadgeX, capsBadgeY, capsBadgeX + capsBadgeW, capsBadgeY + capsBadgeH, capsBgColor);
            FLPVMenusDesign.drawOutline(g, capsBadgeX, capsBadgeY, capsBadgeW, capsBadgeH, 1, capsBorderColor);
            fontDesc.drawCentered(poseStack, capsText, capsBadgeX + capsBadgeW / 2.0f, capsBadgeY + (capsBadgeH - fontDesc.getLineHeight()) / 2.0f, capsTextColor);

            // --- 2. РЕНДЕР ПОЛЯ И РЯДА КНОПОК ---
            int fieldY = panelY + 128;
            int fieldH = 38;

            // Язык
            int langX = fieldX;
            int langW = 60;
            // Inclusive bounds in virtual coordinates. This language box has no click branch of
            // its own in m_6375_.
            boolean isLangHov = mouseX >= langX && mouseX <= langX + langW && mouseY >= fieldY && mouseY <= fieldY + fieldH;
            // Blends the hover amount toward 1 while hovered and toward 0 otherwise, with factor
            // 0.25, giving a gradual border fade.
            langHover = Mth.m_14179_(0.25f, langHover, isLangHov ? 1f : 0f);
            int drawLangB = FLPVTopBar.interpolateColor(0xFF3D342E, 0xFFFE6D14, langHover);

            g.m_280509_(langX, fieldY, langX + langW, fieldY + fieldH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(g, langX, fieldY, langW, fieldH, 2, drawLangB);
            // Polled every frame, so a layout switch shows up on the next frame.
            String lang = getKeyboardLayoutLanguage();
            fontBody.drawCentered(poseStack, lang, langX + langW / 2.0f, fieldY + (fieldH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);

            // ── Input field ────────────────────────────────────────
            int inputX = fieldX + 72;
            int inputW = 328;
            boolean inputHasFocus = passwordEdit.m_93696_();
            int inputBorder = inputHasFocus ? 0xFFFE6D14 : 0xFF3D342E;

            g.m_280509_(inputX, fieldY, inputX + inputW, fieldY + fieldH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(g, inputX, fieldY, inputW, fieldH, 2, inputBorder);

            // Подсказка видна, только когда поле пустое и не в фокусе.
            if (passwordEdit.m_94155_().isEmpty() && !inputHasFocus) {
                fontDesc.draw(poseStack, "Введите пароль", inputX + 12, fieldY + (fieldH - fontDesc.getLineHeight()) / 2, 0xFF5C524C);
            }

            // ── Show/Hide toggle ───────────────────────────────────
            int showX = fieldX + 412;
            int showW = 68;
            boolean isShowHov = mouseX >= showX && mouseX <= showX + showW && mouseY >= fieldY && mouseY <= fieldY + fieldH;
            showHover = Mth.m_14179_(0.25f, showHover, isShowHov ? 1f : 0f);
            int drawShowB = FLPVTopBar.interpolateColor(0xFF3D342E, 0xFFFE6D14, showHover);

            g.m_280509_(showX, fieldY, showX + showW, fieldY + fieldH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(g, showX, fieldY, showW, fieldH, 2, drawShowB);
            String showTxt = showPassword ? "СКР" : "ПОК";
            fontBody.drawCentered(poseStack, showTxt, showX + showW / 2.0f, fieldY + (fieldH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);

            // ── Confirm password (регистрация) ─────────────────────
            if (confirmPasswordEdit != null) {
                int confLabelY = panelY + 184;
                fontBody.draw(poseStack, "ПОВТОРИТЕ ПАРОЛЬ", fieldX, confLabelY, 0xFF8A827E);

                int confY = panelY + 214;
                int confW = 480;
                boolean confHasFocus = confirmPasswordEdit.m_93696_();
                int confBorder = confHasFocus ? 0xFFFE6D14 : 0xFF3D342E;

                g.m_280509_(fieldX, confY, fieldX + confW, confY + fieldH, 0xFF0E0B0A);
                FLPVMenusDesign.drawOutline(g, fieldX, confY, confW, fieldH, 2, confBorder);

                // Same empty-only condition as passwordEdit hint above.
                if (confirmPasswordEdit.m_94155_().isEmpty() && !confHasFocus) {
                    fontDesc.draw(poseStack, "Повторите пароль", fieldX + 12, confY + (fieldH - fontDesc.getLineHeight()) / 2, 0xFF5C524C);
                }
            }

            // ── Error ──────────────────────────────────────────────
            if (!lastErrorMessage.isEmpty()) {
                // Places the error between the last field and the button: Y 568 for login (panelY
                // 390), or Y 612 for registration (panelY 350).
                int errY = isRegistered ? panelY + 178 : panelY + 262;
                // The text carries the "§c" formatting prefix as well as an explicit red color.
                fontDesc.drawCentered(poseStack, "§c" + lastErrorMessage, 960.0f, errY, 0xFFEF4444);
            }

            // ── Submit button ──────────────────────────────────────
            int subY = panelY + (isRegistered ? 212 : 292);
            int subW = 480;
            int subH = 44;
            int subX = fieldX;
            boolean isSubHov = mouseX >= subX && mouseX <= subX + subW && mouseY >= subY && mouseY <= subY + subH;
            submitHover = Mth.m_14179_(0.25f, submitHover, isSubHov ? 1f : 0f);

            int drawSubF, drawSubB;
            // While waiting, fixed dull colours are used and the hover blend is ignored, though
            // submitHover keeps updating.
            if (waitingForServer) {
                drawSubF = 0xFF2A2420;
                drawSubB = 0xFF5D544E;
            } else {
                drawSubF = FLPVTopBar.interpolateColor(0xFF1C1816, 0xFFFE6D14, submitHover);
                drawSubB = FLPVTopBar.interpolateColor(0xFF5C524C, 0xFFFFB380, submitHover);
            }

            g.m_280509_(subX, subY, subX + subW, subY + subH, drawSubF);
            FLPVMenusDesign.drawOutline(g, subX, subY, subW, subH, 2, drawSubB);

            String subTxt;
            if (waitingForServer) subTxt = "ПОДКЛЮЧЕНИЕ...";
            else subTxt = isRegistered ? "ВОЙТИ" : "ЗАРЕГИСТРИРОВАТЬСЯ";
            fontHeader.drawCentered(poseStack, subTxt, subX + subW / 2.0f, subY + (subH - fontHeader.getLineHeight()) / 2, 0xFFFFFFFF);
        }

        // The registered edit boxes draw here while the scaled matrix is still active, so their
        // virtual coordinates land inside the drawn frames. The pop that follows must stay paired
        // with the earlier push.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        poseStack.m_85849_(); // RESTORE matrix 1
    }

    @Override
    public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        // Only the left button is handled; other buttons report the click as not handled.
        if (button != 0) return false;

        // Пока нет статуса или идёт подключение, клики поглощаются
        if (!hasStatus || waitingForServer) {
            return true;
        }

        // Пересчитываем мышь в виртуальные координаты 1920x1080.
        float scale = getScale();
        float offsetX = getOffsetX();
        float offsetY = getOffsetY();
        // Same conversion as in m_88315_, so the hit boxes match what was drawn on the last frame.
        int mouseX = (int) ((rawMouseX - offsetX) / scale);
        int mouseY = (int) ((rawMouseY - offsetY) / scale);

        int panelW = 560;
        int panelH = isRegistered ? 300 : 380;
        int panelX = 960 - panelW / 2;
        int panelY = 540 - panelH / 2;
        // Константы соответствуют m_88315_() выше.
        int fieldX = panelX + 40;
        int fieldY = panelY + 128;
        int fieldH = 38;

        int showX = fieldX + 412;
        int showW = 68;
        // Checked first, so its area wins over the wider input and submit checks that follow.
        if (mouseX >= showX && mouseX <= showX + showW && mouseY >= fieldY && mouseY <= fieldY + fieldH) {
            showPassword = !showPassword;
            FLPVMenusDesign.playClickSound();
            return true;
        }
        // Клик по области поля ввода
        if (mouseX >= fieldX + 72 && mouseX <= fieldX + 400 && mouseY >= fieldY && mouseY <= fieldY + fieldH) {
            passwordEdit.m_93692_(true);
            m_7522_(passwordEdit);
            if (confirmPasswordEdit != null) confirmPasswordEdit.m_93692_(false);
            FLPVMenusDesign.playClickSound();
            return true;
        }

        // Клик по второму полю (регистрация)
        if (confirmPasswordEdit != null) {
            int confY = panelY + 214;
            // Width 480 matches the frame drawn for the confirm row.
            if (mouseX >= fieldX && mouseX <= fieldX + 480 && mouseY >= confY && mouseY <= confY + fieldH) {
                confirmPasswordEdit.m_93692_(true);
                m_7522_(confirmPasswordEdit);
                passwordEdit.m_93692_(false);

                FLPVMenusDesign.playClickSound();
                return true;
            }
        }

        int subY = panelY + (isRegistered ? 212 : 292);
        int subW = 480;
        int subH = 44;
        int subX = fieldX;
        // The click is consumed and the sound plays even when onSubmit refuses because of empty or
        // mismatched input.
        if (mouseX >= subX && mouseX <= subX + subW && mouseY >= subY && mouseY <= subY + subH) {
            onSubmit();
            FLPVMenusDesign.playClickSound();
            return true;
        }

        // Remaining clicks go to the default handling in virtual coordinates, and the sound plays
        // only when a widget took the click.
        boolean handled = super.m_6375_(mouseX, mouseY, button);
        if (handled) FLPVMenusDesign.playClickSound();
        return handled;
    }

    // ========================================================================
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed here, so it never reaches the default key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return true;
        // Both Enter keys submit from either field. The sound plays even if the guard in onSubmit
        // blocks the request.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            onSubmit();
            FLPVMenusDesign.playClickSound();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // ========================================================================
    // ОБРАБОТКА ВВОДА ТЕКСТА С КЛАВИАТУРЫ
    // ========================================================================
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ========================================================================
    // ОПРЕДЕЛЕНИЕ РАСКЛАДКИ КЛАВИАТУРЫ — на Windows через user32.dll,
    // иначе через InputContext
    // ========================================================================
    public static String getKeyboardLayoutLanguage() {
        // Any Throwable on the Windows path, including a failure to load the native library, falls
        // through to the AWT path below.
        try {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                return WinKeyboardHelper.getLanguage();
            }
        } catch (Throwable ignored) {
        }

        try {
            InputContext ctx = InputContext.getInstance();
            // "??" is shown when there is no input context or no locale.
            if (ctx == null || ctx.getLocale() == null) return "??";
            // The locale's language code is upper-cased, for example "ru" becomes "RU".
            return ctx.getLocale().getLanguage().toUpperCase();
        } catch (Throwable t) {
            return "??";
        }
    }

    // ========================================================================
    // СОСТОЯНИЕ CAPS LOCK
    // ========================================================================
    private static boolean isCapsLockOn() {
        try {
            String os = System.getProperty("os.name").toLowerCase();
            // The low bit of the returned short is tested on Windows; other systems use the AWT
            // query below.
            if (os.contains("win")) {
                return (WinKeyboardHelper.WinUser32.INSTANCE.GetKeyState(20) & 0x0001) != 0;
            }
        } catch (Throwable ignored) {
        }

        try {
            // AWT can throw on platforms without locking-key support; that case and any other
            // failure read as off.
            return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (Throwable t) {
            return false;
        }
    }

    private static class WinKeyboardHelper {
        private interface WinUser32 extends Library {
            /**
             * Binds the user32 library the first time INSTANCE is used. A load failure surfaces as
             * a Throwable that the callers catch.
             */
            WinUser32 INSTANCE = Native.load("user32", WinUser32.class);

            Pointer GetKeyboardLayout(int idThread);

            boolean GetKeyboardLayoutName(char[] pwszKLID);

            short GetKeyState(int nVirtKey);
        }

        /**
         * Takes the layout handle for thread id 0, keeps the low 16 bits and then the low byte.
         * For example, a low word of 0x0419 becomes 0x19, which maps to "RU".
         */
        public static String getLanguage() {
            try {
                Pointer hkl = WinUser32.INSTANCE.GetKeyboardLayout(0);
                int hklLong = (int) (Pointer.nativeValue(hkl) & 0xFFFF);
                int lang = hklLong & 0xFF;

                return switch (lang) {
                    case 0x09 -> "EN";
                    case 0x19 -> "RU";
                    case 0x22 -> "UA";
                    case 0x23 -> "BY";
                    case 0x07 -> "DE";
                    case 0x0C -> "FR";
                    case 0x15 -> "PL";
                    case 0x10 -> "IT";
                    case 0x0A -> "ES";
                    // Unlisted ids are shown as two-digit hex, for example 0x2A becomes "0x2A".
                    default -> String.format("0x%02X", lang);
                };
            } catch (Throwable t) {
                return "??";
            }
        }
    }

    // ========================================================================
    // EditBox для auth формы
    // ========================================================================
    public static class FLPVEditBox extends EditBox {
        /**
         * Same 20-point size as the screen's body font, so field text matches the labels.
         */
        private final FLPVFont customFont = FLPVFont.get(20f);
        private final boolean isPassword;

        public FLPVEditBox(Font font, int x, int y, int width, int height, Component message, boolean isPassword) {
            super(font, x, y, width, height, message);
            this.isPassword = isPassword;
            this.m_94182_(false);
            this.m_94199_(32);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
            // Nothing is drawn, not even the cursor, when m_94213_() is false.
            if (!this.m_94213_()) return;

            String text = this.m_94155_();
            boolean showChars = FLPVAuthScreen.showPassword;

            // One asterisk per character, so "abc" becomes "***". The cursor position below is
            // measured on this masked string.
            if (this.isPassword && !showChars) {
                text = "*".repeat(text.length());
            }

            // Centers one line of text in the box; with a height of 38 the offset is (38 -
            // lineHeight) / 2 using integer division.
            int textY = this.m_252907_() + (this.f_93619_ - customFont.getLineHeight()) / 2;
            customFont.draw(g.m_280168_(), text, this.m_252754_() + 6, textY, 0xFFFFFFFF);

            // Blinks on for 500 ms and off for 500 ms, always drawn after the end of the text, 2
            // pixels wide.
            if (this.m_93696_() && (System.currentTimeMillis() / 500L % 2L == 0L)) {
                int textWidth = customFont.width(text);
                int cursorX = this.m_252754_() + 6 + textWidth;
                g.m_280509_(cursorX, textY, cursorX + 2, textY
                        + customFont.getLineHeight(), 0xFFFFFFFF);
            }
        }
    }

}
