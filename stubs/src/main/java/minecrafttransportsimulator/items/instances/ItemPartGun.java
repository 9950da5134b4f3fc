// Stand-in for Minecraft Transport Simulator's ItemPartGun: only the members this project uses.
package minecrafttransportsimulator.items.instances;

import minecrafttransportsimulator.items.components.AItemPack;
import minecrafttransportsimulator.jsondefs.JSONPart;

public class ItemPartGun extends AItemPack<JSONPart> {
    public ItemPartGun(JSONPart definition) {
        super(definition);
    }
}
