/*
 * Server-to-client message carrying one MapLine; its wire format is entirely MapLine's own
 * encode/decode, and the client hands the line to FLPVClientData.addLine.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapLine;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: добавить/обновить одну линию.
 */
public record LineAddPacket(MapLine line) {

    public static void encode(LineAddPacket pkt, FriendlyByteBuf buf) {
        pkt.line.encode(buf);
    }

    public static LineAddPacket decode(FriendlyByteBuf buf) {
        return new LineAddPacket(MapLine.decode(buf));
    }

    public static void handle(LineAddPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the client-data change to the main thread rather than the network
        // thread that received the packet.
        ctx.get().enqueueWork(() -> FLPVClientData.addLine(pkt.line));
        ctx.get().setPacketHandled(true);
    }
}
