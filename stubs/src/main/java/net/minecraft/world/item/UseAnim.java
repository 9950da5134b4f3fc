// Stand-in for Minecraft's UseAnim: only the members this project uses.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, SPEAR
}
