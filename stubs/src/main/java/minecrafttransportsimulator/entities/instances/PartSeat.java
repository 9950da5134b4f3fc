// Stand-in for Minecraft Transport Simulator's PartSeat: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.ComputedVariable;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

public class PartSeat extends APart {
    public final ComputedVariable isActiveVar = new ComputedVariable("seat_active", 1);

    public PartSeat(AEntityF_Multipart<?> entityOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(entityOn, placementDefinition, definition);
    }
}
