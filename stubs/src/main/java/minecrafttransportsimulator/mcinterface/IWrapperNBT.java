// Stand-in for Minecraft Transport Simulator's IWrapperNBT: only the members this project uses.
package minecrafttransportsimulator.mcinterface;

public interface IWrapperNBT {
}
