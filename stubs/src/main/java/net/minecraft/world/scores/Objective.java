// Stand-in for Minecraft's scoreboard Objective: only the members this project uses.
package net.minecraft.world.scores;

public class Objective {
}
