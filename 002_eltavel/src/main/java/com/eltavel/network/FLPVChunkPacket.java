/*
 * Sends one numbered piece of a larger payload: its index, the total piece count and a byte array.
 * On receipt, only a client-side run hands the three values to FLPVClientData.acceptChunk.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVChunkPacket(int index, int totalChunks, byte[] bytes) {
    public static void encode(FLPVChunkPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.index);
        buffer.m_130130_(packet.totalChunks);
        buffer.m_130087_(packet.bytes);
    }

    public static FLPVChunkPacket decode(FriendlyByteBuf buffer) {
        // Decode reads index, total and bytes in the same order encode wrote them.
        return new FLPVChunkPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130052_());
    }

    public static void handle(FLPVChunkPacket packet, Supplier<NetworkEvent.Context> context) {
        // The runnable runs only on the client dist, so a server that loads this class never calls
        // into FLPVClientData.
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.acceptChunk(packet.index, packet.totalChunks, packet.bytes)));
        context.get().setPacketHandled(true);
    }
}
