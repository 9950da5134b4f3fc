// Stand-in for Minecraft's RecipeBookComponent: only the members this project uses.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.events.GuiEventListener;

public class RecipeBookComponent implements GuiEventListener {
    private boolean focused;

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }
}
