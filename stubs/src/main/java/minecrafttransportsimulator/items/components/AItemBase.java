// Stand-in for Minecraft Transport Simulator's AItemBase: only the members this project uses.
package minecrafttransportsimulator.items.components;

public abstract class AItemBase {
    public abstract String getItemName();
}
