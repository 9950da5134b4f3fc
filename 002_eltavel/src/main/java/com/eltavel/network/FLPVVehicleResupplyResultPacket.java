/*
 * Carries the result of a vehicle resupply request to the client: success and started flags, a
 * duration in ticks, a message and four percentage values. encode and decode must keep the same
 * field order. handle passes the decoded record to FLPVClientData.handleVehicleResupplyResult on
 * the main thread, and only on the client side.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVVehicleResupplyResultPacket(
        boolean success,
        boolean started,
        int durationTicks,
        String message,
        int fuelPct,
        int mainPct,
        int specPct,
        int readinessPct
) {
    public static void encode(FLPVVehicleResupplyResultPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.success);
        buf.writeBoolean(pkt.started);
        buf.writeInt(pkt.durationTicks);
        // A null message is written as an empty string, so the write never receives null. The 256
        // limit here must match the one decode passes to m_130136_.
        buf.m_130072_(pkt.message != null ? pkt.message : "", 256);
        buf.writeInt(pkt.fuelPct);
        buf.writeInt(pkt.mainPct);
        buf.writeInt(pkt.specPct);
        buf.writeInt(pkt.readinessPct);
    }

    public static FLPVVehicleResupplyResultPacket decode(FriendlyByteBuf buf) {
        return new FLPVVehicleResupplyResultPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readInt(),
                buf.m_130136_(256),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(FLPVVehicleResupplyResultPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.handleVehicleResupplyResult(pkt)));
        context.setPacketHandled(true);
    }
}
