// Stand-in for Minecraft's RenderShape: only the members this project uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
