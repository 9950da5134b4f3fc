// Stand-in for Minecraft Transport Simulator's PacketEntityBulletHitGeneric: only the members this project uses (a mixin target).
package minecrafttransportsimulator.packets.instances;

import java.util.UUID;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.packets.components.APacketBase;

public class PacketEntityBulletHitGeneric extends APacketBase {
    private final UUID gunID;
    private final Point3D position;

    public PacketEntityBulletHitGeneric(UUID gunID, Point3D position) {
        this.gunID = gunID;
        this.position = position;
    }
}
