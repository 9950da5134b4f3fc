/*
 * Server-to-client message naming one marker by UUID; the client drops it through
 * FLPVClientData.removeMarker.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: удалить маркер (по UUID).
 */
public record MarkerRemovePacket(UUID id) {

    public static void encode(MarkerRemovePacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.id);
    }

    public static MarkerRemovePacket decode(FriendlyByteBuf buf) {
        return new MarkerRemovePacket(buf.m_130259_());
    }

    public static void handle(MarkerRemovePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Removal runs on the main thread through enqueueWork, the same path the add and sync
        // packets use.
        ctx.get().enqueueWork(() -> FLPVClientData.removeMarker(pkt.id));
        ctx.get().setPacketHandled(true);
    }
}
