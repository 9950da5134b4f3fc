/*
 * Sends a map of kit names to counts, plus the team size, to the client. The map is written
 * through m_236831_ and rebuilt through m_236841_ into a LinkedHashMap, which keeps entries in
 * arrival order. teamSize follows the map on the wire, so it must be read after it. handle applies
 * both values only on the client side.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KitCountsSyncPacket(Map<String, Integer> counts, int teamSize) {
    public static void encode(KitCountsSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_236831_(packet.counts,
                (buffer, key) -> buffer.m_130070_(key),
                (buffer, value) -> buffer.writeInt(value));
        buf.writeInt(packet.teamSize);
    }

    public static KitCountsSyncPacket decode(FriendlyByteBuf buf) {
        // The key write (m_130070_) and key read (m_130277_) must stay paired, as must the int
        // value write and read.
        Map<String, Integer> counts = buf.m_236841_(
                LinkedHashMap::new,
                FriendlyByteBuf::m_130277_,
                FriendlyByteBuf::readInt);
        int teamSize = buf.readInt();
        return new KitCountsSyncPacket(counts, teamSize);
    }

    public static void handle(KitCountsSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.syncKitCounts(packet.counts, packet.teamSize)));
        ctx.setPacketHandled(true);
    }
}
