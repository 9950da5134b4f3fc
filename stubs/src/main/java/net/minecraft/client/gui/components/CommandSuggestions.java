// Stand-in for Minecraft's CommandSuggestions: the suggestion popup under the chat box.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Rect2i;

public class CommandSuggestions {
    private SuggestionsList suggestions;

    public void m_93930_(boolean narrate) {
    }

    public class SuggestionsList {
        private final Rect2i rect;
        private final List<String> suggestionList = new ArrayList<>();

        SuggestionsList(int x, int y, int width) {
            this.rect = new Rect2i(x - 1, y - 3, width + 1, 12);
        }
    }
}
