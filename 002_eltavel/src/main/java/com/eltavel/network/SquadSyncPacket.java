package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVSquadSnapshot;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The wire format belongs to the snapshot's own encode and decode; this packet only wraps it.
 */
public record SquadSyncPacket(FLPVSquadSnapshot snapshot) {
    public static void encode(SquadSyncPacket packet, FriendlyByteBuf buf) {
        packet.snapshot.encode(buf);
    }

    /**
     * Must read exactly what the snapshot's encode wrote, or later packets in the buffer misparse.
     */
    public static SquadSyncPacket decode(FriendlyByteBuf buf) {
        return new SquadSyncPacket(FLPVSquadSnapshot.decode(buf));
    }

    public static void handle(SquadSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
            FLPVClientData.syncSquad(packet.snapshot)));
        context.get().setPacketHandled(true);
    }
}
