// Stand-in for Minecraft Transport Simulator's EntityPlacedPart: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.AJSONItem;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;

/** A part placed on its own in the world. */
public class EntityPlacedPart extends AEntityF_Multipart<AJSONItem> {
    public EntityPlacedPart(AWrapperWorld world) {
        super(world, null, null);
    }
}
