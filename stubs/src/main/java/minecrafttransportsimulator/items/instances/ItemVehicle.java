// Stand-in for Minecraft Transport Simulator's ItemVehicle: only the members this project uses.
package minecrafttransportsimulator.items.instances;

import minecrafttransportsimulator.items.components.AItemPack;
import minecrafttransportsimulator.jsondefs.JSONSubDefinition;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;

public class ItemVehicle extends AItemPack<JSONVehicle> {
    public final JSONSubDefinition subDefinition;

    public ItemVehicle(JSONVehicle definition, JSONSubDefinition subDefinition) {
        super(definition);
        this.subDefinition = subDefinition;
    }

    @Override
    public String getItemName() {
        return subDefinition != null && subDefinition.name != null ? subDefinition.name : super.getItemName();
    }

    /** Fills the data with a fresh vehicle's state; nothing to fill here. */
    public void repair(IWrapperNBT data) {
    }
}
