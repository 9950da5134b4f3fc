/*
 * Writes the two teams' MS and ticket counts as four fixed-width ints and sets them on the client
 * through FLPVClientData.syncEconomy on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Синхронизирует с клиентом MS и тикеты обеих команд.
 */
public record FLPVEconomySyncPacket(int redMS, int blueMS, int redTickets, int blueTickets) {

    /**
     * Order is red MS, blue MS, red tickets, blue tickets, 16 bytes in all; decode must read them
     * in this same order.
     */
    public static void encode(FLPVEconomySyncPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.redMS);
        buf.writeInt(packet.blueMS);
        buf.writeInt(packet.redTickets);
        buf.writeInt(packet.blueTickets);
    }

    public static FLPVEconomySyncPacket decode(FriendlyByteBuf buf) {
        return new FLPVEconomySyncPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(FLPVEconomySyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            // Sends all four values in one call, so the client never holds red and blue numbers
            // from different updates.
            FLPVClientData.syncEconomy(packet.redMS, packet.blueMS, packet.redTickets, packet.blueTickets);
        });
        ctx.setPacketHandled(true);
    }
}
