// Stand-in for Minecraft Transport Simulator's PartGroundDevice: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

public class PartGroundDevice extends APart {
    public boolean isFlat;

    public PartGroundDevice(AEntityF_Multipart<?> entityOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(entityOn, placementDefinition, definition);
    }

    public void setFlatState(boolean setFlat) {
        isFlat = setFlat;
    }

    /** Adds damage to the "collision_N_damage" variable of the box's collision group. */
    public void damageCollisionBox(BoundingBox box, double damageAmount) {
        int index = definition != null && definition.collisionGroups != null ? definition.collisionGroups.indexOf(box.groupDef) + 1 : 0;
        var variable = getOrCreateVariable("collision_" + index + "_damage");
        variable.setTo(variable.currentValue + damageAmount, true);
    }
}
