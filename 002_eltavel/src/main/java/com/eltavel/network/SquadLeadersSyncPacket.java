package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Full list of squad leaders, sent with a var-int count ahead of the entries.
 */
public record SquadLeadersSyncPacket(List<LeaderInfo> leaders) {
    public static void encode(SquadLeadersSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.leaders.size());
        for (LeaderInfo leader : packet.leaders) {
            leader.encode(buffer);
        }
    }

    /**
     * The count also sets the list's starting size.
     */
    public static SquadLeadersSyncPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<LeaderInfo> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(LeaderInfo.decode(buffer));
        }
        return new SquadLeadersSyncPacket(list);
    }

    public static void handle(SquadLeadersSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        // The client store is replaced with this list only on the client dist.
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
            FLPVClientData.syncSquadLeaders(packet.leaders)));
        context.get().setPacketHandled(true);
    }
}
