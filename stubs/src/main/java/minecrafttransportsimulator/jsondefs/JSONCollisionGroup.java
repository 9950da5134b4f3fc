// Stand-in for Minecraft Transport Simulator's JSONCollisionGroup: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONCollisionGroup {
    public double armorThickness;
    public double heatArmorThickness;
    public double damageMultiplier;
    public int health;

    public enum CollisionType {
        ATTACK,
        BULLET
    }
}
