// Stand-in for Minecraft's CreateWorldScreen: opening it shows the screen; no world is made.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;

    private CreateWorldScreen(Screen lastScreen) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    public static void m_232896_(Minecraft minecraft, Screen lastScreen) {
        minecraft.m_91152_(new CreateWorldScreen(lastScreen));
    }
}
