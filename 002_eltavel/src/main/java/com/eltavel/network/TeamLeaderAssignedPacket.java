package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Caps: leader name 64 chars, team name 32; longer values fail to encode. Nulls go as empty
 * strings.
 */
public record TeamLeaderAssignedPacket(boolean isYou, String leaderName, String teamName) {
    public static void encode(TeamLeaderAssignedPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.isYou);
        buf.m_130072_(packet.leaderName == null ? "" : packet.leaderName, 64);
        buf.m_130072_(packet.teamName == null ? "" : packet.teamName, 32);
    }

    public static TeamLeaderAssignedPacket decode(FriendlyByteBuf buf) {
        // The read caps must match the write caps above, field by field.
        return new TeamLeaderAssignedPacket(buf.readBoolean(), buf.m_130136_(64), buf.m_130136_(32));
    }

    public static void handle(TeamLeaderAssignedPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () ->
            FLPVClientData.onTeamLeaderAssigned(packet.isYou, packet.leaderName, packet.teamName)));
        ctx.setPacketHandled(true);
    }
}
