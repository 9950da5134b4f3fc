// Stand-in for Minecraft's ChatVisiblity: only the members this project uses.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    FULL, HIDDEN
}
