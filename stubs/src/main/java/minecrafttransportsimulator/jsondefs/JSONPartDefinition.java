// Stand-in for Minecraft Transport Simulator's JSONPartDefinition (a part's slot on its entity): only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONPartDefinition {
    public boolean isController;
}
