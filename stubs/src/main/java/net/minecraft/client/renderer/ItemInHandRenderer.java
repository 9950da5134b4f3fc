// Stand-in for Minecraft's ItemInHandRenderer: only the members this project uses.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
