// Stand-in for Minecraft's MoverType: only the members this project uses.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
