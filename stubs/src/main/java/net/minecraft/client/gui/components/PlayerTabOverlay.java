// Stand-in for Minecraft's PlayerTabOverlay: only the members this project uses.
package net.minecraft.client.gui.components;

public class PlayerTabOverlay {
}
