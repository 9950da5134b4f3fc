// Stand-in for Minecraft's LevelLoadingScreen: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen(Component title) {
        super(title);
    }
}
