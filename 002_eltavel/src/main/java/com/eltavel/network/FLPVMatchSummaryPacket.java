/*
 * Sends the end-of-match summary to the client: the winning team's ordinal and a list of top
 * players, each with name, kills, deaths and team ordinal. The list is written as an int count
 * followed by the entries in order, and decode rebuilds it in that same order. On receipt, only a
 * client-side run passes both values to FLPVClientData.syncMatchSummary.
 */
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
 * Итоги матча: победившая команда и список лучших игроков.
 */
public record FLPVMatchSummaryPacket(int winnerOrdinal, List<FLPVMatchSummaryPacket.PlayerSummary> topPlayers) {

    /**
     * Each entry is its name string followed by three fixed-width ints; encode and decode here
     * must keep that order.
     */
    public record PlayerSummary(String name, int kills, int deaths, int teamOrdinal) {
        public static void encode(PlayerSummary p, FriendlyByteBuf buf) {
            // The name is written with m_130070_ and read back with m_130277_, with no cap given
            // in this code.
            buf.m_130070_(p.name);
            buf.writeInt(p.kills);
            buf.writeInt(p.deaths);
            buf.writeInt(p.teamOrdinal);
        }

        public static PlayerSummary decode(FriendlyByteBuf buf) {
            return new PlayerSummary(
                    buf.m_130277_(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt()
            );
        }
    }

    public static void encode(FLPVMatchSummaryPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.winnerOrdinal);
        // The size goes first so decode knows how many entries to read; an empty list writes just
        // the count 0.
        buf.writeInt(packet.topPlayers.size());
        for (PlayerSummary p : packet.topPlayers) {
            PlayerSummary.encode(p, buf);
        }
    }

    public static FLPVMatchSummaryPacket decode(FriendlyByteBuf buf) {
        int winner = buf.readInt();
        int size = buf.readInt();
        // The list is sized from the count just read, so two entries read back as a list of
        // exactly two, in the order they were sent.
        List<PlayerSummary> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(PlayerSummary.decode(buf));
        }
        return new FLPVMatchSummaryPacket(winner, list);
    }

    public static void handle(FLPVMatchSummaryPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The runnable runs only on the client dist, so the summary never reaches FLPVClientData
        // on a server.
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.syncMatchSummary(packet.winnerOrdinal(), packet.topPlayers())));
        ctx.setPacketHandled(true);
    }
}
