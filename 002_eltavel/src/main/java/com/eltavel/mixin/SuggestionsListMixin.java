/*
 * After a command suggestion list is constructed, its Rect2i, read by reflection, is moved in
 * place to x = 12 and sized to whole 12-pixel rows ending just above the chat buttons; any failure
 * is swallowed and the list keeps its original placement.
 */
package com.eltavel.mixin;

import com.eltavel.client.ui.FLPVChatLayout;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.renderer.Rect2i;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandSuggestions.SuggestionsList.class)
public abstract class SuggestionsListMixin {

    /**
     * require = 0 keeps loading from failing if this constructor target is not matched.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false, require = 0)
    private void onInitPost(CallbackInfo ci) {
        try {
            Field rectField = null;
            // Пытаемся найти поле rect или f_93947_
            try {
                rectField = this.getClass().getDeclaredField("rect");
            } catch (NoSuchFieldException e) {
                rectField = this.getClass().getDeclaredField("f_93947_");
            }

            rectField.setAccessible(true);
            Rect2i rect2i = (Rect2i) rectField.get(this);

            if (rect2i == null) return;

            Minecraft mc = Minecraft.m_91087_();
            int screenHeight = mc.m_91268_().m_85446_();

            // E.g. a value of 72 gives 6 rows, capped at 10; 6 * 12 = 72 is written back, and the
            // box top is set 74 pixels above the buttons' y.
            int size = rect2i.m_110091_() / 12;
            int i = Math.min(size, 10);

            int targetX = 12;
            int targetY = FLPVChatLayout.getButtonsY(screenHeight) - 2 - i * 12;

            // Применяем через обычные сеттеры
            rect2i.m_173047_(targetX);
            rect2i.m_173054_(targetY);
            rect2i.m_173058_(i * 12);
        } catch (Throwable ignored) {}
    }


}
