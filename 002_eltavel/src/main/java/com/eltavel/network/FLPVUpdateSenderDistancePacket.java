/*
 * Tells the client how far away one sender is, keyed by the sender's UUID. On the client's main
 * thread it passes the id and the distance as a double to FLPVClientData.updateSenderDistance.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: update a specific sender's distance on the client.
 */
public record FLPVUpdateSenderDistancePacket(UUID senderId, double distance) {
    public static void encode(FLPVUpdateSenderDistancePacket pkt, FriendlyByteBuf buf) {
        // The UUID is written with m_130077_ and read back with m_130259_, and it comes before the
        // distance in both methods.
        buf.m_130077_(pkt.senderId);
        buf.writeDouble(pkt.distance);
    }

    public static FLPVUpdateSenderDistancePacket decode(FriendlyByteBuf buf) {
        return new FLPVUpdateSenderDistancePacket(buf.m_130259_(), buf.readDouble());
    }

    public static void handle(FLPVUpdateSenderDistancePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                FLPVClientData.updateSenderDistance(pkt.senderId, pkt.distance);
            })
        );
        ctx.get().setPacketHandled(true);
    }
}
