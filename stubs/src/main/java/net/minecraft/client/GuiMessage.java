// Stand-in for Minecraft's GuiMessage: one chat message and its wrapped lines.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content) {
    public record Line(int f_240350_, FormattedCharSequence f_240339_) {
    }
}
