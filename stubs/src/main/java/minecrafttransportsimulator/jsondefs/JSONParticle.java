// Stand-in for Minecraft Transport Simulator's JSONParticle: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONParticle {
    public int quantity;
}
