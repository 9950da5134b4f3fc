package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the player gained XP; the reason is shown under the rank bar for a while.
 */
public record FLPVRankXpNotificationPacket(int amount, String reason) {
    /**
     * How long the reason stays on screen, in client ticks: 6 seconds at 20 TPS, like the order
     * notice and the rank-up banner.
     */
    private static final int REASON_TICKS = 120;

    /**
     * A null reason is written as "", so the client never decodes null. amount goes first, as
     * decode expects.
     */
    public static void encode(FLPVRankXpNotificationPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.amount);
        buf.m_130070_(pkt.reason == null ? "" : pkt.reason);
    }

    public static FLPVRankXpNotificationPacket decode(FriendlyByteBuf buf) {
        return new FLPVRankXpNotificationPacket(buf.m_130242_(), buf.m_130277_());
    }

    /**
     * All three fields are set together on the client thread. Each new notification resets the
     * timer to a full 120 ticks, replacing any reason still showing.
     */
    public static void handle(FLPVRankXpNotificationPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> {
            FLPVClientData.lastXpGainAmount = pkt.amount;
            FLPVClientData.lastXpGainReason = pkt.reason;
            FLPVClientData.xpReasonTimer = REASON_TICKS;
        }));
        ctx.get().setPacketHandled(true);
    }
}
