// Stand-in for Minecraft Transport Simulator's Explosion: only the members this project uses (a mixin target).
package minecrafttransportsimulator.baseclasses;

public class Explosion {
}
