// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; packets are recorded on the player.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import standin.host.StandInHost;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /**
     * Records the packet instead of sending it, unlike the game.
     */
    public void m_9829_(Packet<?> packet) {
        f_9743_.sentPackets.add(packet);
    }

    /** Kicks the player with a reason: it is shown to the player and the host logs them out after the current tick. */
    public void m_9942_(Component reason) {
        f_9743_.sentMessages.add(reason);
        StandInHost.current().disconnect(f_9743_);
    }
}
