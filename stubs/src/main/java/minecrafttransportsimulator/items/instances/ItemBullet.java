// Stand-in for Minecraft Transport Simulator's ItemBullet: only the members this project uses.
package minecrafttransportsimulator.items.instances;

import minecrafttransportsimulator.items.components.AItemPack;
import minecrafttransportsimulator.jsondefs.JSONBullet;

public class ItemBullet extends AItemPack<JSONBullet> {
    public ItemBullet(JSONBullet definition) {
        super(definition);
    }
}
