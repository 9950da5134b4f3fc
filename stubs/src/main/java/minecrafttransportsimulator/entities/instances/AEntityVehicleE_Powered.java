// Stand-in for Minecraft Transport Simulator's AEntityVehicleE_Powered: only the members this project uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

public abstract class AEntityVehicleE_Powered extends AEntityF_Multipart<JSONVehicle> {
    public final EntityFluidTank fuelTank;
    public int ticksOutOfHealth;

    protected AEntityVehicleE_Powered(AWrapperWorld world, IWrapperPlayer placingPlayer, ItemVehicle item, IWrapperNBT data) {
        super(world, item.definition, item.subDefinition);
        fuelTank = new EntityFluidTank(definition != null && definition.motorized != null ? definition.motorized.fuelCapacity : 0);
    }

    /** The rider of a controller seat, or null. */
    public IWrapperEntity getController() {
        for (APart part : allParts) {
            if (part instanceof PartSeat seat && seat.placementDefinition != null && seat.placementDefinition.isController && seat.rider != null) {
                return seat.rider;
            }
        }
        return null;
    }
}
