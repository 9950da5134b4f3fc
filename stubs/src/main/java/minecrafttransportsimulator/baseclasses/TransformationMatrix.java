// Stand-in for Minecraft Transport Simulator's TransformationMatrix: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

public class TransformationMatrix {
}
