package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the leader election state and both side leaders. A side without a leader has a
 * null UUID, carried by a presence flag on the wire.
 */
public record TeamLeaderSyncPacket(boolean electionActive, long electionEndMillis,
        UUID redLeaderUuid, String redLeaderName, UUID blueLeaderUuid, String blueLeaderName) {

    /**
     * Order: election flag, end time, then red before blue. decode reads in the same order.
     */
    public static void encode(TeamLeaderSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.electionActive);
        buf.writeLong(pkt.electionEndMillis);
        writeLeader(buf, pkt.redLeaderUuid, pkt.redLeaderName);
        writeLeader(buf, pkt.blueLeaderUuid, pkt.blueLeaderName);
    }

    public static TeamLeaderSyncPacket decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        long end = buf.readLong();
        // The UUID is read only when its flag is true. The name is read either way, matching
        // writeLeader.
        UUID red = buf.readBoolean() ? buf.m_130259_() : null;
        String redName = buf.m_130277_();
        UUID blue = buf.readBoolean() ? buf.m_130259_() : null;
        String blueName = buf.m_130277_();
        return new TeamLeaderSyncPacket(active, end, red, redName, blue, blueName);
    }

    /**
     * Decoded names are never null: a missing one arrives as "". A missing leader arrives as a
     * null UUID.
     */
    public static void handle(TeamLeaderSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.syncTeamLeaders(pkt.electionActive,
                        pkt.electionEndMillis, pkt.redLeaderUuid, pkt.redLeaderName, pkt.blueLeaderUuid, pkt.blueLeaderName)));
        ctx.get().setPacketHandled(true);
    }

    private static void writeLeader(FriendlyByteBuf buf, UUID uuid, String name) {
        // Presence flag first; decode reads the UUID only when this is true. A null name goes as "".
        buf.writeBoolean(uuid != null);
        if (uuid != null) buf.m_130077_(uuid);
        buf.m_130070_(name == null ? "" : name);
    }
}
