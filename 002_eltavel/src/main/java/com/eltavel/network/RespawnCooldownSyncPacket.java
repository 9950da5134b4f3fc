package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends time left rather than an end time, so the client clock does not need to agree with the
 * server clock.
 */
public record RespawnCooldownSyncPacket(long remainingMs) {

    public static void encode(RespawnCooldownSyncPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.remainingMs);
    }

    public static RespawnCooldownSyncPacket decode(FriendlyByteBuf buf) {
        return new RespawnCooldownSyncPacket(buf.readLong());
    }

    public static void handle(RespawnCooldownSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Turned into an absolute end on arrival, e.g. 5000 ms left at client time 1,000,000 gives
        // an end of 1,005,000.
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
            FLPVClientData.setCooldownEndMs(System.currentTimeMillis() + packet.remainingMs())));
        ctx.setPacketHandled(true);
    }
}
