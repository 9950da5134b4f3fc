/*
 * Sends the game state as an int enum ordinal, followed by the timer end as a long in
 * milliseconds; both are written and read in that order. On arrival they go to
 * FLPVClientData.syncGameState on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Синхронизирует состояние игры и момент окончания таймера. */
public record GameStateSyncPacket(int stateOrdinal, long timerEndMillis) {
    public static void encode(GameStateSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.stateOrdinal);
        buf.writeLong(pkt.timerEndMillis);
    }
    public static GameStateSyncPacket decode(FriendlyByteBuf buf) {
        return new GameStateSyncPacket(buf.readInt(), buf.readLong());
    }
    public static void handle(GameStateSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Unlike the other client packets here, this call has no DistExecutor guard around it.
        ctx.get().enqueueWork(() -> FLPVClientData.syncGameState(pkt.stateOrdinal, pkt.timerEndMillis));
        ctx.get().setPacketHandled(true);
    }
}
