package com.eltavel.server.network;

import com.eltavel.network.MortarActionPacket;
import com.eltavel.server.FLPVAuthStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Holds only static server-side handlers. The private constructor keeps it from being
 * instantiated.
 */
public final class ServerPacketHandler {
    private ServerPacketHandler() {}

    // Runs on the server thread (MortarActionPacket queues it with enqueueWork).
    public static void handle(MortarActionPacket msg, NetworkEvent.Context ctx) {
        // A null sender or an unauthenticated player returns before anything else.
        ServerPlayer player = ctx.getSender();
        if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
        // Nothing on the server side of this tree deploys or packs a mortar (no mortar item,
        // entity or vehicle exists), so an accepted request changes no state.
    }
}
