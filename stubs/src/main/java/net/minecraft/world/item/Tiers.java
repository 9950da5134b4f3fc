// Stand-in for Minecraft's Tiers: only the members this project uses.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    IRON
}
