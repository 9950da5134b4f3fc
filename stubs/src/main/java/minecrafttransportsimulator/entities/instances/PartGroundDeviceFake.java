// Stand-in for Minecraft Transport Simulator's PartGroundDeviceFake: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

/** The extra collision part of a long ground device; the project reads masterPart by reflection. */
public class PartGroundDeviceFake extends PartGroundDevice {
    private final PartGroundDevice masterPart;

    public PartGroundDeviceFake(PartGroundDevice masterPart, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(masterPart.entityOn, placementDefinition, definition);
        this.masterPart = masterPart;
    }
}
