// Stand-in for Minecraft's MobCategory: only the members this project uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
