// Stand-in for Minecraft's VideoSettingsScreen: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public VideoSettingsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("options.videoTitle"));
        this.lastScreen = lastScreen;
        this.options = options;
    }
}
