// Stand-in for Minecraft's PacketListener: only the members this project uses.
package net.minecraft.network;

public interface PacketListener {
}
