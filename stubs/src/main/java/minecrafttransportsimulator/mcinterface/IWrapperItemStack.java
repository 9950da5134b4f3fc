// Stand-in for Minecraft Transport Simulator's IWrapperItemStack: only the members this project uses.
package minecrafttransportsimulator.mcinterface;

public interface IWrapperItemStack {
}
