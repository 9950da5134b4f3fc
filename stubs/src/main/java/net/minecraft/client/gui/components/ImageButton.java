// Stand-in for Minecraft's ImageButton: only the members this project uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ImageButton extends Button {
    public ImageButton(int x, int y, int width, int height, OnPress onPress) {
        super(x, y, width, height, Component.m_237119_(), onPress);
    }
}
