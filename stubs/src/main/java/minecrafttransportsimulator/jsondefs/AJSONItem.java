// Stand-in for Minecraft Transport Simulator's pack definition base: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

import java.util.List;

public abstract class AJSONItem {
    public String packID;
    public String systemName;
    public General general;
    public List<JSONCollisionGroup> collisionGroups;

    public static class General {
        public String name;
        public int health;
        public boolean hideOnCreativeTab;
    }
}
