/*
 * Each time suggestions are shown, the suggestion box is moved above the chat tab row: the
 * suggestion list and its rectangle are read by reflection and the rectangle is edited in place.
 * Any reflection or cast failure is printed and the move is skipped.
 */
package com.eltavel.mixin;

import com.eltavel.client.ui.FLPVChatLayout;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.renderer.Rect2i;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandSuggestions.class)
public abstract class CommandSuggestionsMixin {

    /**
     * Each field is looked up by its readable name first and by the alternate name if that one is
     * missing.
     */
    @Inject(method = {"showSuggestions", "m_93930_"}, at = @At("TAIL"), remap = false)
    private void onShowSuggestionsPost(boolean narrate, CallbackInfo ci) {
        try {
            Field suggestionsField = null;
            try {
                suggestionsField = CommandSuggestions.class.getDeclaredField("suggestions");
            } catch (NoSuchFieldException e) {
                suggestionsField = CommandSuggestions.class.getDeclaredField("f_93866_");
            }
            suggestionsField.setAccessible(true);
            Object suggestionsObj = suggestionsField.get(this);
            if (suggestionsObj != null) {
                Field listField = null;
                try {
                    listField = suggestionsObj.getClass().getDeclaredField("suggestionList");
                } catch (NoSuchFieldException e) {
                    listField = suggestionsObj.getClass().getDeclaredField("f_93949_");
                }
                listField.setAccessible(true);
                List<?> suggestionList = (List<?>) listField.get(suggestionsObj);
                int size = suggestionList != null ? suggestionList.size() : 0;
                // At most 10 rows are counted, and a null list counts as 0, giving a zero-height
                // box.
                int count = Math.min(size, 10);
                
                Field rectField = null;
                try {
                    rectField = suggestionsObj.getClass().getDeclaredField("rect");
                } catch (NoSuchFieldException e) {
                    rectField = suggestionsObj.getClass().getDeclaredField("f_93947_");
                }
                rectField.setAccessible(true);
                Object rect = rectField.get(suggestionsObj);
                if (rect != null) {
                    int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
                    Rect2i rect2i = (Rect2i) rect;
                    int targetX = 12;
                    // Rows are taken as 12 pixels and the box bottom sits 2 pixels above the tab
                    // row; for example 3 suggestions with the row at y 200 give y 200 - 2 - 36 =
                    // 162 and height 36.
                    int targetY = FLPVChatLayout.getButtonsY(screenHeight) - 2 - (count * 12);
                    rect2i.m_173047_(targetX); // setX
                    rect2i.m_173054_(targetY); // setY
                    rect2i.m_173058_(count * 12); // setHeight
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
