// Stand-in for Minecraft Transport Simulator's AItemPack: only the members this project uses.
package minecrafttransportsimulator.items.components;

import minecrafttransportsimulator.jsondefs.AJSONItem;

public abstract class AItemPack<JSONDefinition extends AJSONItem> extends AItemBase {
    public final JSONDefinition definition;

    protected AItemPack(JSONDefinition definition) {
        this.definition = definition;
    }

    @Override
    public String getItemName() {
        return definition.general != null && definition.general.name != null ? definition.general.name : definition.systemName;
    }
}
