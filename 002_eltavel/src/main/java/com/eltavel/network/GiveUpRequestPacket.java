package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVServerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server, no payload: a knocked player held the button long enough to give up.
 */
public class GiveUpRequestPacket {

    /**
     * There is no payload, so encode and decode carry nothing.
     */
    public static void encode(GiveUpRequestPacket packet, FriendlyByteBuf buf) {
    }

    public static GiveUpRequestPacket decode(FriendlyByteBuf buf) {
        return new GiveUpRequestPacket();
    }

    public static void handle(GiveUpRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Runs on the server thread. A null sender or an unauthenticated player is dropped and
        // gets no reply.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // handlePlayerGiveUp itself does nothing unless the player is knocked.
            if (player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                FLPVServerEvents.handlePlayerGiveUp(player);
            }
        });
        ctx.setPacketHandled(true);
    }
}
