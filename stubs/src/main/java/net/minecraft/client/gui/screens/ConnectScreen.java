// Stand-in for Minecraft's ConnectScreen: connecting to a server shows this screen and connects to nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.m_237115_("connect.connecting"));
        this.parent = parent;
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen(parent));
    }
}
