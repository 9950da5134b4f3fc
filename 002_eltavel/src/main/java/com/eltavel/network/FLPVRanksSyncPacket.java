/*
 * Sends a map of player UUIDs to integer ranks to the client, where handle passes the whole map to
 * FLPVClientData.syncAllPlayerLevels. On the wire it is a count followed by UUID/value pairs, and
 * decode must read them in the same order that encode writes them.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVRanksSyncPacket(Map<UUID, Integer> ranks) {

    public static void encode(FLPVRanksSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.ranks.size());
        for (Map.Entry<UUID, Integer> entry : packet.ranks.entrySet()) {
            buffer.m_130077_(entry.getKey());
            buffer.m_130130_(entry.getValue());
        }
    }

    public static FLPVRanksSyncPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        Map<UUID, Integer> map = new HashMap<>(size);
        // Reads exactly the announced number of pairs, and if a UUID repeats, put keeps the later
        // value.
        for (int i = 0; i < size; i++) {
            map.put(buffer.m_130259_(), buffer.m_130242_());
        }
        return new FLPVRanksSyncPacket(map);
    }

    public static void handle(FLPVRanksSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        // The update runs on the main thread and only on the client dist, so FLPVClientData is
        // never invoked on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.syncAllPlayerLevels(packet.ranks)));
        context.get().setPacketHandled(true);
    }
}
