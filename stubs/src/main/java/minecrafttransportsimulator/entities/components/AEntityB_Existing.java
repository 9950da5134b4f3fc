// Stand-in for Minecraft Transport Simulator's AEntityB_Existing: only the members this project uses.
package minecrafttransportsimulator.entities.components;

import java.util.UUID;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

public abstract class AEntityB_Existing {
    public final AWrapperWorld world;
    public UUID uniqueUUID = UUID.randomUUID();
    public boolean isValid = true;
    public long ticksExisted;
    public final Point3D position = new Point3D();
    public final Point3D prevPosition = new Point3D();
    public final Point3D motion = new Point3D();
    public final Point3D prevMotion = new Point3D();
    public final RotationMatrix orientation = new RotationMatrix();
    public final RotationMatrix prevOrientation = new RotationMatrix();
    public final Point3D scale = new Point3D(1, 1, 1);
    public final Point3D prevScale = new Point3D(1, 1, 1);
    public IWrapperEntity rider;

    protected AEntityB_Existing(AWrapperWorld world) {
        this.world = world;
    }

    public void update() {
        ticksExisted++;
    }

    public void remove() {
        isValid = false;
    }

    /** Seats the entity here; false when another rider already sits here. */
    public boolean setRider(IWrapperEntity newRider, boolean facesForwards) {
        if (rider != null && !rider.equals(newRider)) {
            return false;
        }
        rider = newRider;
        return true;
    }

    public void removeRider() {
        rider = null;
    }
}
