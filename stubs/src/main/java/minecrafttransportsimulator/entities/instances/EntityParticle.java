// Stand-in for Minecraft Transport Simulator's EntityParticle: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.entities.components.AEntityC_Renderable;
import minecrafttransportsimulator.jsondefs.JSONParticle;

public class EntityParticle extends AEntityC_Renderable {
    public final AEntityC_Renderable entitySpawning;
    public final JSONParticle definition;

    public EntityParticle(AEntityC_Renderable entitySpawning, JSONParticle definition, Point3D spawningPosition, Point3D initialMotion, RotationMatrix initialOrientation) {
        super(entitySpawning.world, spawningPosition, new Point3D(), initialMotion != null ? initialMotion : new Point3D());
        this.entitySpawning = entitySpawning;
        this.definition = definition;
        if (initialOrientation != null) {
            orientation.set(initialOrientation);
        }
    }

    @Override
    protected void renderModel(TransformationMatrix transform, boolean blendingEnabled, float partialTicks) {
    }
}
