/*
 * Sends the world position of a placed tactical marker from client to server as three doubles, and
 * hands the packet with its context to FLPVNetwork.handleServerPacket on the main thread.
 */
package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: игрок поставил тактический маркер.
 */
public record FLPVPlacePingPacket(double x, double y, double z) {

    public static void encode(FLPVPlacePingPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.x);
        buf.writeDouble(pkt.y);
        buf.writeDouble(pkt.z);
    }

    public static FLPVPlacePingPacket decode(FriendlyByteBuf buf) {
        return new FLPVPlacePingPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(FLPVPlacePingPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Passing the context lets the shared handler find the sending player, since the packet
        // itself carries only coordinates.
        context.enqueueWork(() -> FLPVNetwork.handleServerPacket(pkt, context));
        context.setPacketHandled(true);
    }
}
