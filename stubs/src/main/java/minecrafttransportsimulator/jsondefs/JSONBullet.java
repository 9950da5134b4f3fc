// Stand-in for Minecraft Transport Simulator's JSONBullet: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

import java.util.List;

public class JSONBullet extends AJSONItem {
    public JSONBulletBullet bullet;
    public JSONRendering rendering;

    public static class JSONBulletBullet {
        public double diameter;
        public double caseLength;
        public double damage;
    }

    public static class JSONRendering {
        public List<JSONParticle> particles;
    }
}
