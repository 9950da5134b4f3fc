// Stand-in for Minecraft Transport Simulator's EntityVehicleF_Physics: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

public class EntityVehicleF_Physics extends AEntityVehicleE_Powered {
    public EntityVehicleF_Physics(AWrapperWorld world, IWrapperPlayer placingPlayer, ItemVehicle item, IWrapperNBT data) {
        super(world, placingPlayer, item, data);
    }
}
