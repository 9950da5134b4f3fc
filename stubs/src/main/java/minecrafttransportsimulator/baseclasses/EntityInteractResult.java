// Stand-in for Minecraft Transport Simulator's EntityInteractResult: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

import minecrafttransportsimulator.entities.components.AEntityE_Interactable;

public class EntityInteractResult {
    public final AEntityE_Interactable<?> entity;
    public final BoundingBox box;
    public final Point3D position;

    public EntityInteractResult(AEntityE_Interactable<?> entity, BoundingBox box, Point3D position) {
        this.entity = entity;
        this.box = box;
        this.position = position;
    }
}
