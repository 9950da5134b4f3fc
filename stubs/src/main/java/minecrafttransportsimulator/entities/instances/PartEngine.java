// Stand-in for Minecraft Transport Simulator's PartEngine: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

public class PartEngine extends APart {
    public PartEngine(AEntityF_Multipart<?> entityOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(entityOn, placementDefinition, definition);
    }
}
