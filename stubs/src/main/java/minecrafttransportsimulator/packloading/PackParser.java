// Stand-in for Minecraft Transport Simulator's PackParser: only the members this project uses.
package minecrafttransportsimulator.packloading;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.items.components.AItemPack;
import minecrafttransportsimulator.items.instances.ItemVehicle;

/** The loaded pack items; the host adds them with addItem. */
public final class PackParser {
    private static final List<AItemPack<?>> ITEMS = new ArrayList<>();

    private PackParser() {
    }

    public static void addItem(AItemPack<?> item) {
        ITEMS.add(item);
    }

    public static List<AItemPack<?>> getAllPackItems() {
        return new ArrayList<>(ITEMS);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AItemPack<?>> T getItem(String packID, String systemName, String subName) {
        for (AItemPack<?> item : ITEMS) {
            String itemSub = item instanceof ItemVehicle vehicle && vehicle.subDefinition != null && vehicle.subDefinition.subName != null
                    ? vehicle.subDefinition.subName : "";
            if (packID.equals(item.definition.packID) && systemName.equals(item.definition.systemName) && itemSub.equals(subName)) {
                return (T) item;
            }
        }
        return null;
    }
}
