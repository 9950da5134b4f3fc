// Stand-in for Minecraft Transport Simulator's AEntityC_Renderable: only the members this project uses.
package minecrafttransportsimulator.entities.components;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;

public abstract class AEntityC_Renderable extends AEntityB_Existing {
    public BoundingBox boundingBox;
    public int worldLightValue;

    public AEntityC_Renderable(AWrapperWorld world, Point3D position, Point3D rotation, Point3D motion) {
        super(world);
        this.position.set(position);
        this.prevPosition.set(position);
        this.orientation.setToAngles(rotation);
        this.prevOrientation.set(orientation);
        this.motion.set(motion);
        this.prevMotion.set(motion);
        this.boundingBox = new BoundingBox(position, 0.5, 0.5, 0.5);
    }

    /** Drawing does nothing here. */
    public void render(boolean blendingEnabled, float partialTicks) {
    }

    /**
     * This stub draws nothing, unlike the real class.
     */
    public void renderBoundingBoxes(TransformationMatrix transform) {
    }

    protected abstract void renderModel(TransformationMatrix transform, boolean blendingEnabled, float partialTicks);
}
