/*
 * Server-to-client message with the red and blue scores as two ints, passed on the client to
 * FLPVClientData.syncScores on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: обновить счёт красных и синих для HUD.
 */
@SuppressWarnings("null")
public record MatchScoreSyncPacket(int redScore, int blueScore) {
    public static void encode(MatchScoreSyncPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.redScore);
        buf.writeInt(packet.blueScore);
    }

    public static MatchScoreSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first int read becomes redScore, matching
        // the order in which encode writes them.
        return new MatchScoreSyncPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(MatchScoreSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> FLPVClientData.syncScores(packet.redScore, packet.blueScore));
        ctx.setPacketHandled(true);
    }
}
