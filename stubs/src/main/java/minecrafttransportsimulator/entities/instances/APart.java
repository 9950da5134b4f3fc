// Stand-in for Minecraft Transport Simulator's APart: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

/** A part on a multipart entity; it adds itself to its master's part list. */
public abstract class APart extends AEntityF_Multipart<JSONPart> {
    public final AEntityF_Multipart<?> entityOn;
    public final AEntityF_Multipart<?> masterEntity;
    public final EntityVehicleF_Physics vehicleOn;
    public final JSONPartDefinition placementDefinition;

    protected APart(AEntityF_Multipart<?> entityOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(entityOn.world, definition, null);
        this.entityOn = entityOn;
        this.masterEntity = entityOn instanceof APart part ? part.masterEntity : entityOn;
        this.vehicleOn = masterEntity instanceof EntityVehicleF_Physics vehicle ? vehicle : null;
        this.placementDefinition = placementDefinition;
        position.set(entityOn.position);
        prevPosition.set(position);
        boundingBox.globalCenter.set(position);
        masterEntity.allParts.add(this);
    }
}
