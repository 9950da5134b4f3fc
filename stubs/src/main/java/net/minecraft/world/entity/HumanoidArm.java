// Stand-in for Minecraft's HumanoidArm: only the members this project uses.
package net.minecraft.world.entity;

public enum HumanoidArm {
    RIGHT
}
