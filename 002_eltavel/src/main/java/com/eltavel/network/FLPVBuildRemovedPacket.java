/*
 * Tells the client to forget a placed structure by its id, the same long id used by
 * FLPVBuildPlacedPacket.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FLPVBuildRemovedPacket(long id) {
    public static void encode(FLPVBuildRemovedPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.id);
    }

    public static FLPVBuildRemovedPacket decode(FriendlyByteBuf buffer) {
        return new FLPVBuildRemovedPacket(buffer.readLong());
    }

    public static void handle(FLPVBuildRemovedPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Removal runs on the main thread, in queue order with any earlier placement.
        ctx.enqueueWork(() -> FLPVClientData.removePlacedStructure(packet.id));
        ctx.setPacketHandled(true);
    }
}
