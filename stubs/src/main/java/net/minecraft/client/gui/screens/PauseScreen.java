// Stand-in for Minecraft's PauseScreen: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(Component title) {
        super(title);
    }
}
