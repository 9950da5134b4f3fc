/*
 * Server-to-client message naming one line by its UUID; on arrival the client removes it through
 * FLPVClientData.removeLine.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: удалить линию (по UUID).
 */
public record LineRemovePacket(UUID id) {

    public static void encode(LineRemovePacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.id);
    }

    public static LineRemovePacket decode(FriendlyByteBuf buf) {
        return new LineRemovePacket(buf.m_130259_());
    }

    public static void handle(LineRemovePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The removal is queued onto the main thread, so client line data is only changed there
        // and not on the network thread.
        ctx.get().enqueueWork(() -> FLPVClientData.removeLine(pkt.id));
        ctx.get().setPacketHandled(true);
    }
}
