// Stand-in for Minecraft's DamageType: only the members this project uses.
package net.minecraft.world.damagesource;

public class DamageType {
}
