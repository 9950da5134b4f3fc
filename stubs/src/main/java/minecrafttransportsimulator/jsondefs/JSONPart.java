// Stand-in for Minecraft Transport Simulator's JSONPart: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONPart extends AJSONItem {
    public JSONPartGun gun;
    public JSONPartEngine engine;

    public static class JSONPartGun {
        public int capacity;
        public double diameter;
        public double minCaseLength;
        public double maxCaseLength;
    }

    public static class JSONPartEngine {
        public String fuelType;
    }
}
