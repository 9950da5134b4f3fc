// Stand-in for Minecraft Transport Simulator's packet base class: only the members this project uses.
package minecrafttransportsimulator.packets.components;

public abstract class APacketBase {
}
