/*
 * Carries a leader order from a player to the server as an action name and a single point letter.
 * On the server, the order goes to FLPVTeamLeaderManager.handleSetLeaderOrder only when the sender
 * is a player whose m_20148_ value FLPVAuthStorage reports as authenticated.
 */
package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVTeamLeaderManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record FLPVSetLeaderOrderPacket(String action, char pointLetter) {
    public static void encode(FLPVSetLeaderOrderPacket packet, FriendlyByteBuf buffer) {
        // A null action goes out as "none", so the handler never gets a null action. The 32 passed
        // here has to stay equal to the 32 passed in decode.
        buffer.m_130072_(packet.action != null ? packet.action : "none", 32);
        // writeByte keeps only the low 8 bits of the char, so a point letter must fit in one byte
        // to come back unchanged after the cast in decode.
        buffer.writeByte(packet.pointLetter);
    }

    public static FLPVSetLeaderOrderPacket decode(FriendlyByteBuf buffer) {
        String action = buffer.m_130136_(32);
        char point = (char) buffer.readByte();
        return new FLPVSetLeaderOrderPacket(action, point);
    }

    public static void handle(FLPVSetLeaderOrderPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The sender is null when no player sent the packet. Those packets, and packets from
            // unauthenticated players, are dropped without any reply.
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                return;
            }
            FLPVTeamLeaderManager.handleSetLeaderOrder(player, packet.action(), packet.pointLetter());
        });
        context.setPacketHandled(true);
    }
}
