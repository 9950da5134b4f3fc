package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client who is reviving it; the handler stores the name in a static client field.
 */
public record ReviveSyncPacket(String reviverName) {
    public static void encode(ReviveSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.reviverName);
    }

    public static ReviveSyncPacket decode(FriendlyByteBuf buf) {
        return new ReviveSyncPacket(buf.m_130277_());
    }

    /**
     * The client-only write runs only on the client dist, so server-side client classes are never
     * touched here.
     */
    public static void handle(ReviveSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
            FLPVClientData.revivingPlayerName = packet.reviverName()));
        context.get().setPacketHandled(true);
    }
}
