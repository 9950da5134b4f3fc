// Stand-in for Minecraft's DeathScreen: only the members this project uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component title) {
        super(title);
    }
}
