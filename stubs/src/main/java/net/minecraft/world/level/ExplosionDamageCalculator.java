// Stand-in for Minecraft's ExplosionDamageCalculator: only the members this project uses.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
