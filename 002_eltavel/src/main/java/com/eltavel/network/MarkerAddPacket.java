/*
 * Server-to-client message carrying one MapMarker, serialized by MapMarker's own encode/decode and
 * handed on the client to FLPVClientData.addMarker.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapMarker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: добавить/обновить один маркер.
 */
public record MarkerAddPacket(MapMarker marker) {

    public static void encode(MarkerAddPacket pkt, FriendlyByteBuf buf) {
        pkt.marker.encode(buf);
    }

    public static MarkerAddPacket decode(FriendlyByteBuf buf) {
        return new MarkerAddPacket(MapMarker.decode(buf));
    }

    public static void handle(MarkerAddPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread; setPacketHandled then tells Forge the packet
        // was consumed even though the work runs later.
        ctx.get().enqueueWork(() -> FLPVClientData.addMarker(pkt.marker));
        ctx.get().setPacketHandled(true);
    }
}
