/*
 * Sends five stats as fixed-width ints in this order: kills, deaths, wins, playtime in seconds,
 * level. That makes the body 20 bytes. On the client's main thread the values are copied into
 * static fields of FLPVClientData.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: sync the player's stats (kills, deaths, wins, playtime, level) to the client.
 */
public record FLPVSyncStatsPacket(int kills, int deaths, int wins, int playtimeSeconds, int level) {

    public static void encode(FLPVSyncStatsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.kills());
        buf.writeInt(msg.deaths());
        buf.writeInt(msg.wins());
        buf.writeInt(msg.playtimeSeconds());
        buf.writeInt(msg.level());

    }

    /**
     * The five readInt calls run in argument order and map to the record components by position,
     * so a change of order in encode has to be made here too.
     */
    public static FLPVSyncStatsPacket decode(FriendlyByteBuf buf) {
        return new FLPVSyncStatsPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(FLPVSyncStatsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // FLPVSyncUserDataPacket writes these same five statics, so whichever of the two packets
        // is handled last decides the values the client shows.
        context.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> {
            FLPVClientData.clientKills = msg.kills();
            FLPVClientData.clientDeaths = msg.deaths();
            FLPVClientData.clientWins = msg.wins();
            FLPVClientData.clientPlaytimeSeconds = msg.playtimeSeconds();
            FLPVClientData.clientLevel = msg.level();
        }));
        context.setPacketHandled(true);
    }
}
