package com.eltavel.network;

import com.eltavel.client.FLPVVehicleSpawnMode;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: outcome of a vehicle spawn request, with the text to show.
 */
public record FLPVVehicleSpawnResultPacket(boolean success, String message) {
    public static void encode(FLPVVehicleSpawnResultPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.success);
        // A null message goes out as "", so handleSpawnResult never gets null from this packet.
        buf.m_130070_(pkt.message == null ? "" : pkt.message);
    }

    public static FLPVVehicleSpawnResultPacket decode(FriendlyByteBuf buf) {
        return new FLPVVehicleSpawnResultPacket(buf.readBoolean(), buf.m_130277_());
    }

    /**
     * The flag and the text reach handleSpawnResult on the client thread, and only on a client.
     */
    public static void handle(FLPVVehicleSpawnResultPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVVehicleSpawnMode.handleSpawnResult(pkt.success, pkt.message)));
        ctx.get().setPacketHandled(true);
    }
}
