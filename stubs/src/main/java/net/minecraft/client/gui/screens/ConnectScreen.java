// Stand-in for Minecraft's ConnectScreen: connecting to a server shows this screen and connects to nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private volatile boolean aborted;

    private ConnectScreen(Screen parent) {
        super(Component.m_237115_("connect.connecting"));
        this.parent = parent;
    }

    /** As the game's: the cancel button calls the connection attempt off and goes back to the screen before. */
    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ / 4 + 132, 200, 20, CommonComponents.f_130656_, button -> {
            aborted = true;
            f_96541_.m_91152_(parent);
        }) { });
    }

    /** Whether the attempt was called off: the game's connect thread then joins no world. */
    public boolean aborted() {
        return aborted;
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen(parent));
    }
}
