// Stand-in for Minecraft's ChatComponent: the chat lines; drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;

public class ChatComponent {
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();

    public double m_93815_() {
        return 1.0;
    }
}
