/*
 * Sends a client its list of teammate LeaderInfo entries, written as a count followed by each
 * entry's own encoding and read back in the same order. handle queues the list onto the main
 * thread and, only on the client side, hands it to FLPVClientData.syncTeammates.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: teammate units list. */
public record TeammatesSyncPacket(List<LeaderInfo> teammates) {

    public static void encode(TeammatesSyncPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.teammates.size());
        for (LeaderInfo li : p.teammates) li.encode(buf);
    }

    public static TeammatesSyncPacket decode(FriendlyByteBuf buf) {
        // The count read first sizes the list and bounds the loop; a count of zero yields an empty
        // list.
        int count = buf.m_130242_();
        List<LeaderInfo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(LeaderInfo.decode(buf));
        return new TeammatesSyncPacket(list);
    }

    @SuppressWarnings("removal")
    public static void handle(TeammatesSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.syncTeammates(packet.teammates)));
        ctx.get().setPacketHandled(true);
    }
}
