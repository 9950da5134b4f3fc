// Stand-in for Minecraft Transport Simulator's AEntityE_Interactable: only the members this project uses.
package minecrafttransportsimulator.entities.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.ComputedVariable;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.jsondefs.AJSONItem;
import minecrafttransportsimulator.jsondefs.JSONSubDefinition;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;

public abstract class AEntityE_Interactable<JSONDefinition extends AJSONItem> extends AEntityC_Renderable {
    public JSONDefinition definition;
    public JSONSubDefinition subDefinition;
    /** Collision boxes from the definition, one list per collision group, in entity-local space. */
    public final List<List<BoundingBox>> definitionCollisionBoxes = new ArrayList<>();
    public final ComputedVariable damageVar = new ComputedVariable("damage", 0);
    public boolean outOfHealth;
    private final Map<String, ComputedVariable> variables = new HashMap<>();

    protected AEntityE_Interactable(AWrapperWorld world, JSONDefinition definition, JSONSubDefinition subDefinition) {
        super(world, new Point3D(), new Point3D(), new Point3D());
        this.definition = definition;
        this.subDefinition = subDefinition;
    }

    public ComputedVariable getOrCreateVariable(String variable) {
        return variables.computeIfAbsent(variable, key -> new ComputedVariable(key, 0));
    }

    @Override
    protected void renderModel(TransformationMatrix transform, boolean blendingEnabled, float partialTicks) {
    }
}
