// Stand-in for Minecraft Transport Simulator's PacketFluidTankChange: only the members this project uses.
package minecrafttransportsimulator.packets.instances;

import minecrafttransportsimulator.entities.instances.EntityFluidTank;
import minecrafttransportsimulator.packets.components.APacketBase;

public class PacketFluidTankChange extends APacketBase {
    public final EntityFluidTank tank;
    public final double amount;

    public PacketFluidTankChange(EntityFluidTank tank, double amount) {
        this.tank = tank;
        this.amount = amount;
    }
}
