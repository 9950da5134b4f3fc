/*
 * Starts a client-side map data sync. It carries the map settings, the total byte length, the
 * number of chunks and a hash, and hands them to FLPVClientData.beginSync on the client's main
 * thread. On the wire the order is the four bounds, grid size, rotation flag, map file,
 * byteLength, totalChunks and hash, and decode has to read them back in exactly that order.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVSettings;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVSyncStartPacket(FLPVSettings settings, int byteLength, int totalChunks, String hash) {
    public static void encode(FLPVSyncStartPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.settings.minX());
        buffer.writeDouble(packet.settings.minZ());
        buffer.writeDouble(packet.settings.maxX());
        buffer.writeDouble(packet.settings.maxZ());
        // gridSize is written with m_130130_ and read with m_130242_, the same pair used for
        // byteLength and totalChunks.
        buffer.m_130130_(packet.settings.gridSize());
        buffer.writeBoolean(packet.settings.showPlayerRotation());
        buffer.m_130070_(packet.settings.mapFile());
        buffer.m_130130_(packet.byteLength);
        buffer.m_130130_(packet.totalChunks);
        buffer.m_130070_(packet.hash);
    }

    public static FLPVSyncStartPacket decode(FriendlyByteBuf buffer) {
        FLPVSettings settings = new FLPVSettings(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130277_()
        );
        // Java evaluates arguments from left to right, so the two m_130242_ calls give byteLength
        // and then totalChunks, and m_130277_ gives the hash, matching the order in encode.
        return new FLPVSyncStartPacket(settings, buffer.m_130242_(), buffer.m_130242_(), buffer.m_130277_());
    }

    public static void handle(FLPVSyncStartPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
                FLPVClientData.beginSync(packet.settings, packet.byteLength, packet.totalChunks, packet.hash)
        ));
        context.get().setPacketHandled(true);
    }
}
