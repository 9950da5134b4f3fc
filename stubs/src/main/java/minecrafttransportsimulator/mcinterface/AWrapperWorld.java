// Stand-in for Minecraft Transport Simulator's AWrapperWorld: only the members this project uses.
package minecrafttransportsimulator.mcinterface;

import java.util.UUID;

import minecrafttransportsimulator.entities.instances.PartGun;

public abstract class AWrapperWorld {
    public abstract boolean isClient();

    /** The gun whose bullet has this id, or null. */
    public abstract PartGun getBulletGun(UUID gunID);
}
