// Stand-in for Minecraft's Packet: only the members this project uses.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
