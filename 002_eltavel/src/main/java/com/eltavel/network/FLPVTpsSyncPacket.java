/*
 * Sends the server's tick rate and milliseconds per tick as two doubles, tps first. On the
 * client's main thread, FLPVClientData.acceptTps receives them. On the other side the handler does
 * nothing.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: send the current server TPS/MSPT to the client.
 */
public record FLPVTpsSyncPacket(double tps, double mspt) {

    public static void encode(FLPVTpsSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.tps());
        buf.writeDouble(pkt.mspt());
    }

    public static FLPVTpsSyncPacket decode(FriendlyByteBuf buf) {
        return new FLPVTpsSyncPacket(buf.readDouble(), buf.readDouble());
    }

    public static void handle(FLPVTpsSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Queuing the work keeps the static client state from being written on the network thread.
        // safeRunWhenOn keeps the call from running anywhere but on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(
                Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () ->
                        FLPVClientData.acceptTps(pkt.tps(), pkt.mspt())
        ));
        ctx.get().setPacketHandled(true);
    }
}
