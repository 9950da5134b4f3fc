// Stand-in for Minecraft's Pose: only the members this project uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SWIMMING, CROUCHING
}
