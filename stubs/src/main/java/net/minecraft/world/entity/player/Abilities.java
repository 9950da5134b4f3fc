// Stand-in for Minecraft's player Abilities: only the members this project uses.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
