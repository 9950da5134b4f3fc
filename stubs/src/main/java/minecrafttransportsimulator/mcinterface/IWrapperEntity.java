// Stand-in for Minecraft Transport Simulator's IWrapperEntity: only the members this project uses.
package minecrafttransportsimulator.mcinterface;

import java.util.UUID;

import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;

public interface IWrapperEntity {
    UUID getID();

    boolean isValid();

    AEntityB_Existing getEntityRiding();

    void setVelocity(Point3D motion);

    void attack(Damage damage);
}
