/*
 * Tells the client whether a given player is knocked and when their bleedout ends, given as a long
 * in milliseconds. The player id, the flag and the end time are written and read in that order.
 * handle passes all three to FLPVClientData.setPlayerKnocked only on the client side.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KnockSyncPacket(UUID playerId, boolean knocked, long bleedoutEndMs) {
    public static void encode(KnockSyncPacket packet, FriendlyByteBuf buf) {
        // The id is written with m_130077_ and read back with m_130259_, so these two calls must
        // stay paired.
        buf.m_130077_(packet.playerId);
        buf.writeBoolean(packet.knocked);
        buf.writeLong(packet.bleedoutEndMs);
    }

    public static KnockSyncPacket decode(FriendlyByteBuf buf) {
        return new KnockSyncPacket(buf.m_130259_(), buf.readBoolean(), buf.readLong());
    }

    public static void handle(KnockSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.setPlayerKnocked(packet.playerId, packet.knocked, packet.bleedoutEndMs)));
        ctx.setPacketHandled(true);
    }
}
