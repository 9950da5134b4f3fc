/*
 * Adapts the chat screen to the panel drawn by ChatComponentMixin. After init the input box is
 * placed through FLPVChatLayout, given a placeholder and focused, and four invisible click areas
 * are added over the drawn tabs to set FLPVClientData.activeChatTab. On Enter, ordinary messages
 * get the active tab's marker before the screen handles the key, and the input is refocused after
 * history moves and arrow keys. Fill calls inside the screen's render are replaced with nothing,
 * so none of them draw.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVChatLayout;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {

    /**
     * The labels are never drawn here; only the array length matters, setting how many click
     * widgets are made, which must match the four tabs ChatComponentMixin draws.
     */
    @Unique
    private static final String[] FLPV_TAB_LABELS = {"ЛОКАЛ", "ГЛОБАЛ", "ОТРЯД", "ФРАКЦИЯ"};

    protected ChatScreenMixin(Component title) {
        super(title);
    }

    /**
     * Finds the first EditBox among the listeners from m_6702_, otherwise the first EditBox-typed
     * field of ChatScreen that can be read; returns null if neither works, and each caller checks
     * for null.
     */
    @Unique
    private EditBox flpv$getChatInput() {
        for (GuiEventListener listener : this.m_6702_()) {
            if (listener instanceof EditBox editBox) return editBox;
        }
        for (Field field : ChatScreen.class.getDeclaredFields()) {
            if (EditBox.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    return (EditBox) field.get(this);
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    /**
     * Runs after init and after resize so the box follows the current size; the layout call
     * receives the box even when it is null.
     */
    @Unique
    private void flpv$layoutChatWidgets() {
        EditBox editBox = this.flpv$getChatInput();
        FLPVChatLayout.applyInputBox(editBox, this.f_96544_, this.f_96547_);
        if (editBox != null) {
            editBox.m_257771_(Component.m_237113_("( ВВЕДИТЕ СООБЩЕНИЕ )"));
            // Сразу делаем поле ввода активным, чтобы не нужно было кликать
            this.m_7522_(editBox);
        }
    }

    @Unique
    private void flpv$focusChatInput() {
        EditBox editBox = this.flpv$getChatInput();
        if (editBox != null) {
            this.m_7522_(editBox);
        }
    }

    /**
     * Adds one widget per label at x = 14 + 56 * i on the row from FLPVChatLayout.getButtonsY,
     * matching the drawn buttons at inputX + 6 + i * 56; drawing and narration are empty, so only
     * clicks matter.
     */
    @Unique
    private void flpv$addTabButtons() {
        int buttonsY = FLPVChatLayout.getButtonsY(this.f_96544_);
        int btnW = 56;
        int btnH = 16;
        
        for (int i = 0; i < FLPV_TAB_LABELS.length; i++) {
            final int tabIndex = i;
            int tx = 14 + i * btnW;
            this.m_142416_(new AbstractWidget(tx, buttonsY, btnW, btnH, Component.m_237119_()) {
                @Override
                protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {}
                
                @Override
                public void m_93692_(boolean focused) {}
                
                @Override
                public boolean m_6375_(double mx, double my, int button) {
                    // A left click (button 0) inside the bounds while both f_93623_ and f_93624_
                    // are set selects the tab, plays a click sound and returns focus to the input;
                    // returning true consumes the click.
                    if (button == 0 && this.f_93623_ && this.f_93624_ && this.m_5953_(mx, my)) {
                        FLPVClientData.activeChatTab = tabIndex;
                        FLPVMenusDesign.playClickSound();
                        flpv$focusChatInput();
                        return true;
                    }
                    return false;
                }
                
                @Override
                protected void m_168797_(NarrationElementOutput elementOutput) {}
            });
        }
    }

    /**
     * Layout runs before the tab widgets are added, and both run at the end of init so they act on
     * the widgets init created.
     */
    @Inject(method = {"init", "m_7856_", "a"}, at = @At("TAIL"), remap = false)
    private void onInitPost(CallbackInfo ci) {
        this.flpv$layoutChatWidgets();
        this.flpv$addTabButtons();
    }

    @Inject(method = {"resize", "m_6574_", "a"}, at = @At("TAIL"), remap = false)
    private void onResizePost(Minecraft minecraft, int width, int height, CallbackInfo ci) {
        this.flpv$layoutChatWidgets();
    }

    @Inject(method = {"moveInHistory", "m_95588_", "a"}, at = @At("TAIL"), remap = false)
    private void onMoveInHistoryPost(int offset, CallbackInfo ci) {
        this.flpv$focusChatInput();
    }

    @Inject(method = {"keyPressed", "m_7933_", "a"}, at = @At("TAIL"), remap = false)
    private void onKeyPressedPost(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            this.flpv$focusChatInput();
        }
    }

    @Inject(method = {"keyPressed", "m_7933_", "a"}, at = @At("HEAD"), remap = false)
    private void onKeyPressedPre(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            EditBox editBox = this.flpv$getChatInput();
            if (editBox != null) {
                String value = editBox.m_94155_();
                // Если это не команда и не пустая строка, добавляем префикс выбранной вкладки
                if (!value.isEmpty() && !value.startsWith("/") ) {
                    String prefix = getActiveTabPrefix();
                    if (!value.startsWith(prefix)) {
                        editBox.m_94144_(prefix + value);
                    }
                }
            }
        }
    }

    /**
     * Any index outside 1 to 3, including 0, gives the empty prefix.
     */
    @Unique
    private static String getActiveTabPrefix() {
        return switch (FLPVClientData.activeChatTab) {
            case 1 -> "="; // Глобал
            case 2 -> "@"; // Отряд
            case 3 -> "!"; // Фракция
            default -> ""; // Локал
        };
    }

    /**
     * Both redirects drop every matching fill call in render; require = 0 lets either target be
     * absent, since the call is named in two forms.
     */
    @Redirect(method = {"render", "m_88315_"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"), remap = false, require = 0)
    private void redirectFillMojang(GuiGraphics instance, int minX, int minY, int maxX, int maxY, int color) {
    }

    @Redirect(method = {"render", "m_88315_"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;m_280509_(IIIII)V"), remap = false, require = 0)
    private void redirectFillSrg(GuiGraphics instance, int minX, int minY, int maxX, int maxY, int color) {
    }
}
