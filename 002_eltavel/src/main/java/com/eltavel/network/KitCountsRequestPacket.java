/*
 * Client request for kit counts that carries a single open flag; the no-argument constructor sets
 * it to true.
 */
package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record KitCountsRequestPacket(boolean open) {
    public KitCountsRequestPacket() {
        this(true);
    }

    public static void encode(KitCountsRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.open);
    }

    public static KitCountsRequestPacket decode(FriendlyByteBuf buf) {
        return new KitCountsRequestPacket(buf.readBoolean());
    }

    public static void handle(KitCountsRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The packet is handed to FLPVNetwork.handleServerPacket on the main thread, together with
        // the same context.
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
