// Stand-in for Minecraft Transport Simulator's JSONVehicle: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONVehicle extends AJSONItem {
    public Motorized motorized;

    public static class Motorized {
        public int fuelCapacity;
    }
}
