// Stand-in for Minecraft Transport Simulator's JSONSubDefinition: only the members this project uses.
package minecrafttransportsimulator.jsondefs;

public class JSONSubDefinition {
    public String subName;
    public String name;
    public boolean hideOnCreativeTab;
}
