// Stand-in for Minecraft's Tier: only the members this project uses.
package net.minecraft.world.item;

public interface Tier {
}
