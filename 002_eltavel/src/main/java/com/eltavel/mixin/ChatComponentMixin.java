/*
 * Messages passed to addMessage are restyled with a custom font, and the chat's look is replaced
 * with a framed panel. Before the chat's render runs, the header, tab buttons and input field are
 * drawn, an option read through m_232104_ is set to zero, drawing is clipped to the history area
 * and the pose is shifted. After the render the option is restored, the pose is popped and
 * clipping ends. The panel fades with message age unless a ChatScreen is open. The mouse-to-chat
 * coordinate methods undo the same shift, and width and height are pinned to the panel size.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVAuthScreen;
import com.eltavel.client.FLPVClientData;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVChatLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    /**
     * Set by onRenderPre on every render that passes the visibility check, so onRenderPost can put
     * the option back; the 0.5 start value is only read if a post hook runs before any pre hook
     * has stored a value.
     */
    private double originalTextOpacity = 0.5;

    /**
     * Font resource that applyTenFont puts on incoming messages.
     */
    private static final ResourceLocation TEN_FONT = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");

    /**
     * Replaces the message argument at the head of addMessage, so everything the chat keeps for
     * this message already carries the font; both method names are listed and remap is off so
     * either name matches.
     */
    @ModifyVariable(method = {"addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V", "m_240964_"}, at = @At("HEAD"), argsOnly = true, remap = false)
    private Component onAddMessage(Component message) {
        if (message == null) return null;
        return applyTenFont(message);
    }

    /**
     * Builds a restyled tree recursively: the node gets its own style with the font set plus a
     * further style call with false, then each sibling is restyled the same way and appended in
     * order, so a root with two siblings yields a root plus two restyled children; recursion depth
     * equals sibling nesting depth.
     */
    private static Component applyTenFont(Component component) {
        if (component == null) return null;
        MutableComponent m = component.m_6879_();
        m.m_6270_(component.m_7383_().m_131150_(TEN_FONT).m_131136_(false)); // m_7383_ is getStyle, m_6270_ is setStyle, m_131150_ is withFont
        for (Component child : component.m_7360_()) { // m_7360_ is getSiblings
            m.m_7220_(applyTenFont(child)); // m_7220_ is append
        }
        return m;
    }

    /**
     * Reads the chat's private line list by reflection, trying the readable field name and then
     * the alternate one; any failure, including both names missing or access denied, returns an
     * empty immutable list, which getChatAlpha treats as no messages.
     */
    @SuppressWarnings("unchecked")
    private List<GuiMessage.Line> getTrimmedMessages() {
        try {
            Field field;
            try {
                field = ChatComponent.class.getDeclaredField("trimmedMessages");
            } catch (NoSuchFieldException e) {
                field = ChatComponent.class.getDeclaredField("f_95572_"); // trimmedMessages SRG
            }
            field.setAccessible(true);
            return (List<GuiMessage.Line>) field.get(this);
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    private double getChatAlpha(int tickCount) {
        if (Minecraft.m_91087_().f_91080_ instanceof ChatScreen) {
            return 1.0;
        }
        
        List<GuiMessage.Line> trimmed = getTrimmedMessages();
        if (trimmed == null || trimmed.isEmpty()) {
            return 0.0;
        }
        
        double maxAlpha = 0.0;
        double chatOpacity = Minecraft.m_91087_().f_91066_.m_232098_().m_231551_(); // m_231551_ is get
        // The maximum is taken over all lines, so list order does not matter and the panel stays
        // up while any line still has a positive factor.
        for (GuiMessage.Line line : trimmed) {
            double age = (tickCount - line.f_240350_()) / 200.0; // f_240350_ is addedTime
            double factor = Mth.m_14008_((1.0 - age) * 10.0, 0.0, 1.0);
            double alpha = factor * chatOpacity;
            if (alpha > maxAlpha) {
                maxAlpha = alpha;
            }
        }
        return maxAlpha;
    }

    /**
     * Runs before the chat's own render; onRenderPost repeats the same hidden-GUI and
     * HIDDEN-visibility check, so the pose push and scissor set here are undone only on renders
     * where they were applied.
     */
    @Inject(method = {"render", "m_280165_", "a"}, at = @At("HEAD"), remap = false)
    private void onRenderPre(GuiGraphics guiGraphics, int tickCount, int mouseX, int mouseY, CallbackInfo ci) {
        if (Minecraft.m_91087_().f_91066_.f_92062_ || Minecraft.m_91087_().f_91066_.m_232090_().m_231551_() == ChatVisiblity.HIDDEN) { // f_92062_ is hideGui, m_232090_ is chatVisibility
            return;
        }

        // Saves the option value and sets it to 0.0 for the rest of this render; onRenderPost
        // writes it back from originalTextOpacity.
        originalTextOpacity = Minecraft.m_91087_().f_91066_.m_232104_().m_231551_();
        Minecraft.m_91087_().f_91066_.m_232104_().m_231514_(0.0); // m_231514_ is set

        double panelAlpha = getChatAlpha(tickCount);
        double screenHeight = Minecraft.m_91087_().m_91268_().m_85446_(); // m_85446_ is getGuiScaledHeight
        boolean isChatOpen = Minecraft.m_91087_().f_91080_ instanceof ChatScreen;
        
        // The panel spans x 8 to 244 (inputX plus inputW); its vertical positions come from
        // FLPVChatLayout for the scaled height, the same layout ChatScreenMixin and
        // CommandSuggestionsMixin use to place their widgets.
        int screenH = (int) screenHeight;
        int inputX = 8;
        int inputW = 236;
        int chatBottomY = FLPVChatLayout.chatBottomY(screenH);
        int inputY = FLPVChatLayout.getInputY(screenH);
        int inputH = 16;
        int buttonsY = FLPVChatLayout.getButtonsY(screenH); // Tabs
        int tabY = FLPVChatLayout.getHistoryBottomY(screenH); // Tab history
        int topY = FLPVChatLayout.getHistoryTopY(screenH);
        int headerH = 13;
        int headerY = FLPVChatLayout.getHeaderY(screenH);
        int btnW = 56;
        int btnH = 16;
        ResourceLocation tenFont = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
        Font font = Minecraft.m_91087_().f_91062_; // f_91062_ is font
        
        // Below an alpha of 0.02 nothing of the panel is drawn, but the clipping and translation
        // further down still run.
        if (panelAlpha > 0.02) {
            // Цвета
            int bgAlphaVal = (int)(170 * panelAlpha) & 0xFF;
            // Each color packs an alpha byte scaled by panelAlpha above a fixed RGB; at panelAlpha
            // 1.0 the background becomes 0xAA080706 (alpha 170), at 0.5 its alpha is 85, and the &
            // 0xFF keeps the scaled value inside one byte.
            int bgColor = (bgAlphaVal << 24) | 0x080706;
            
            int outlineAlphaVal = (int)(255 * panelAlpha) & 0xFF;
            int outlineColor = (outlineAlphaVal << 24) | 0x3D342E;
            int orangeColor = (outlineAlphaVal << 24) | 0xFE6D14;
            int headerTextColor = (outlineAlphaVal << 24) | 0x8A827E;
            
            // With chat open the frame runs from headerY down to chatBottomY and includes tabs and
            // input; with chat closed only the header and history part down to tabY is framed.
            if (isChatOpen) {
                // --- ОКНО ЧАТА НАКИНУТО, РИСУЕМ АКТИВНЫЙ ИНТЕРФЕЙС ---
                int panelBottomY = chatBottomY;
                guiGraphics.m_280509_(inputX, headerY, inputX + inputW, panelBottomY, bgColor); // m_280509_ is fill
                FLPVMenusDesign.drawOutline(guiGraphics, inputX, headerY, inputW, panelBottomY - headerY, 1, outlineColor);
                
                // Разделительные линии
                guiGraphics.m_280509_(inputX, topY, inputX + inputW, topY + 1, outlineColor); // (Горизонталь вверху истории)
                guiGraphics.m_280509_(inputX, tabY, inputX + inputW, tabY + 1, outlineColor); // (Горизонталь вверху вкладок)
                guiGraphics.m_280509_(inputX, inputY - 2, inputX + inputW, inputY - 1, outlineColor); // (Горизонталь вверху поля ввода)
                
                // Заголовок
                guiGraphics.m_280614_(font, Component.m_237113_("ЧАТ").m_130938_(s -> s.m_131150_(tenFont)), inputX + 6, headerY + (headerH - font.f_92865_) / 2, headerTextColor, false); // m_280614_ is drawString, f_92865_ is lineHeight
                
                // 4. Кнопки вкладок (ЛОКАЛ, ГЛОБАЛ, ОТРЯД, ФРАКЦИЯ)
                String[] tabs = {"ЛОКАЛ", "ГЛОБАЛ", "ОТРЯД", "ФРАКЦИЯ"};
                // Four buttons 56 wide start at inputX + 6, giving x 14, 70, 126 and 182, with the
                // last ending at 238 inside the 244 edge; ChatScreenMixin puts invisible click
                // widgets at the same x values, so btnW or the offset must change in both places.
                for (int i = 0; i < 4; i++) {
                    int tx = inputX + 6 + i * btnW;
                    // The active index is written by ChatScreenMixin's click widgets; a hovered
                    // active tab still draws as active because that branch is checked first.
                    boolean isActive = (i == FLPVClientData.activeChatTab);
                    boolean isHovered = mouseX >= tx && mouseX < tx + btnW && mouseY >= buttonsY && mouseY < buttonsY + btnH;
                    
                    if (isActive) {
                        guiGraphics.m_280509_(tx, buttonsY, tx + btnW, buttonsY + btnH, ((int)(255 * panelAlpha) << 24) | 0x6D3811);
                        FLPVMenusDesign.drawOutline(guiGraphics, tx, buttonsY, btnW, btnH, 1, orangeColor);
                    } else if (isHovered) {
                        guiGraphics.m_280509_(tx, buttonsY, tx + btnW, buttonsY + btnH, ((int)(34 * panelAlpha) << 24) | 0xFFFFFF);
                        FLPVMenusDesign.drawOutline(guiGraphics, tx, buttonsY, btnW, btnH, 1, ((int)(51 * panelAlpha) << 24) | 0xFFFFFF);
                    } else {
                        guiGraphics.m_280509_(tx, buttonsY, tx + btnW, buttonsY + btnH, ((int)(17 * panelAlpha) << 24) | 0xFFFFFF);
                    }
                    
                    // Labels keep the RGB of the chosen color but take their alpha from
                    // outlineAlphaVal, so they fade together with the frame.
                    int textColor = isActive ? 0xFFFFFFFF : (isHovered ? 0xFFDDDDDD : 0xFF8A827E);
                    int finalTextColor = (outlineAlphaVal << 24) | (textColor & 0xFFFFFF);
                    Component tabComp = Component.m_237113_(tabs[i]).m_130938_(s -> s.m_131150_(tenFont));
                    int tw = font.m_92852_(tabComp); // m_92852_ is width
                    // Centering uses integer division, so (btnW - tw) / 2 rounds down when the
                    // spare width is odd.
                    guiGraphics.m_280614_(font, tabComp, tx + (btnW - tw) / 2, buttonsY + (btnH - font.f_92865_) / 2, finalTextColor, false);
                }
                
                // 5. Поле ввода
                guiGraphics.m_280509_(inputX + 2, inputY, inputX + inputW - 2, inputY + inputH, bgColor);
                // The input frame is inset 2 pixels on each side of the panel, 232 wide and 16
                // high.
                FLPVMenusDesign.drawOutline(guiGraphics, inputX + 2, inputY, inputW - 4, inputH, 1, orangeColor);
                
                String langText = FLPVAuthScreen.getKeyboardLayoutLanguage();
                int langCellW = 22;
                // The language cell is the rightmost 22 pixels inside the input frame: langX is 8
                // + 236 - 22 - 2 = 220, a 1-pixel divider is drawn at that x, and the label from
                // FLPVAuthScreen is centered in the cell.
                int langX = inputX + inputW - langCellW - 2;
                guiGraphics.m_280509_(langX, inputY + 2, langX + 1, inputY + inputH - 2, ((int)(34 * panelAlpha) << 24) | 0xFFFFFF); 
                Component langComp = Component.m_237113_(langText).m_130938_(s -> s.m_131150_(tenFont));
                int lw = font.m_92852_(langComp);
                guiGraphics.m_280614_(font, langComp, langX + (langCellW - lw) / 2, inputY + (inputH - font.f_92865_) / 2, ((int)(136 * panelAlpha) << 24) | 0xFFFFFF, false);
                
            } else {
                // --- ОКНО ЧАТА СВЕРНУТО, РИСУЕМ НЕАКТИВНЫЙ ИНТЕРФЕЙС ---
                // Рамка
                guiGraphics.m_280509_(inputX, headerY, inputX + inputW, tabY, bgColor);
                FLPVMenusDesign.drawOutline(guiGraphics, inputX, headerY, inputW, tabY - headerY, 1, outlineColor);
                
                // Разделительные линии
                guiGraphics.m_280509_(inputX, topY, inputX + inputW, topY + 1, outlineColor);
                
                // Заголовок
                guiGraphics.m_280614_(font, Component.m_237113_("ЧАТ").m_130938_(s -> s.m_131150_(tenFont)), inputX + 6, headerY + (headerH - font.f_92865_) / 2, headerTextColor, false);
            }
        }
        
        // Область отрисовки чата (Magic Clipping Region)
        guiGraphics.m_280588_(inputX, topY + 8, inputX + inputW, tabY - 8); // m_280588_ is enableScissor
        
        // Translate vanilla chat by required offset
        int tx = 8;
        // Moves the chat's bottom from screenHeight - 40 to tabY - 8, the lower edge of the clip
        // set just above; for example height 240 and tabY 200 give 192 - 200 = -8. onScreenToChatX
        // and onScreenToChatY undo tx and ty.
        int ty = (tabY - 8) - ((int)screenHeight - 40);
        // Pushed only after the panel is drawn so the shift applies to the chat's own drawing
        // alone; onRenderPost pops it.
        guiGraphics.m_280168_().m_85836_(); // m_280168_ is pose(), m_85836_ is push()
        guiGraphics.m_280168_().m_252880_((float)tx, (float)ty, 0f); // m_252880_ is translate
    }
    
    /**
     * Runs at each return of render: restores the saved option, pops the pose and ends the
     * scissor, matching what onRenderPre set up.
     */
    @Inject(method = {"render", "m_280165_", "a"}, at = @At("RETURN"), remap = false)
    private void onRenderPost(GuiGraphics guiGraphics, int tickCount, int mouseX, int mouseY, CallbackInfo ci) {
        if (Minecraft.m_91087_().f_91066_.f_92062_ || Minecraft.m_91087_().f_91066_.m_232090_().m_231551_() == ChatVisiblity.HIDDEN) { // f_92062_ is hideGui, m_232090_ is chatVisibility
            return;
        }

        Minecraft.m_91087_().f_91066_.m_232104_().m_231514_(originalTextOpacity); // m_231514_ is set
        guiGraphics.m_280168_().m_85849_(); // m_280168_ is pose(), m_85849_ is pop()
        guiGraphics.m_280618_(); // m_280618_ is disableScissor
    }

    /**
     * Undoes the 8-pixel horizontal shift before dividing by the chat scale and subtracts 4; for
     * example x 108 at scale 1.0 gives 96. Setting the return value at the head means the original
     * method never runs.
     */
    @Inject(method = {"screenToChatX", "m_240491_", "c"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onScreenToChatX(double x, CallbackInfoReturnable<Double> cir) {
        double originalScreenX = x - 8.0;
        double scale = ((ChatComponent)(Object)this).m_93815_(); // m_93815_ is getScale
        cir.setReturnValue(originalScreenX / scale - 4.0);
    }

    /**
     * Undoes the vertical shift from onRenderPre, then counts lines up from the chat bottom, with
     * lineHeight 9 times (spacing + 1). Example: height 240 and tabY 200 give ty -8; y 180 becomes
     * 188, d0 = 240 - 188 - 40 = 12, and at scale 1 and spacing 0 the result is 12 / 9, about 1.33
     * lines.
     */
    @Inject(method = {"screenToChatY", "m_240485_", "d"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onScreenToChatY(double y, CallbackInfoReturnable<Double> cir) {
        double screenHeight = Minecraft.m_91087_().m_91268_().m_85446_(); // m_85446_ is getGuiScaledHeight
        int screenH = (int) screenHeight;
        double tabY = FLPVChatLayout.getHistoryBottomY(screenH);
        double ty = (tabY - 8.0) - (screenHeight - 40.0);
        double originalScreenY = y - ty;
        double scale = ((ChatComponent)(Object)this).m_93815_(); // m_93815_ is getScale
        double chatLineSpacing = Minecraft.m_91087_().f_91066_.m_232101_().m_231551_(); // m_232101_ is chatLineSpacing, m_231551_ is get
        double lineHeight = 9.0 * (chatLineSpacing + 1.0);
        double d0 = screenHeight - originalScreenY - 40.0;
        cir.setReturnValue(d0 / (scale * lineHeight));
    }

    /**
     * Pins the width to 236, the panel's inputW, so changing inputW means changing this value too.
     */
    @Inject(method = {"getWidth", "m_93813_", "e"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetWidth(CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(236);
    }

    /**
     * Pins the height to 106 whatever the chat settings are.
     */
    @Inject(method = {"getHeight", "m_93814_", "f"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetHeight(CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(106);
    }
}
