// Stand-in for Minecraft Transport Simulator's InterfaceInterface: only the members this project uses.
package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;

import net.minecraft.world.entity.Entity;

public final class InterfaceInterface {
    private InterfaceInterface() {
    }

    /** The game entity that carries this MTS entity, or null. */
    public static Entity toExternal(AEntityF_Multipart<?> entity) {
        synchronized (BuilderEntityExisting.BUILDERS) {
            for (BuilderEntityExisting builder : BuilderEntityExisting.BUILDERS) {
                if (builder.entity == entity) {
                    return builder;
                }
            }
        }
        return null;
    }

    public static AEntityB_Existing toInternal(BuilderEntityExisting builder) {
        return builder.entity;
    }
}
