/*
 * Carries the outcome of a purchase for one case index to the client, where
 * FLPVTitleScreen.handlePurchaseResult is told whether it succeeded. encode writes the index and
 * then the flag, decode reads them in the same order, and handle queues the call for the main
 * thread and runs it only on the client side.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVTitleScreen;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVPurchaseResultPacket(int caseIdx, boolean success) {
    public static void encode(FLPVPurchaseResultPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.caseIdx());
        buf.writeBoolean(msg.success());
    }

    public static FLPVPurchaseResultPacket decode(FriendlyByteBuf buf) {
        return new FLPVPurchaseResultPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(FLPVPurchaseResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> DistExecutor.safeRunWhenOn(
                Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () ->
                        FLPVTitleScreen.handlePurchaseResult(msg.caseIdx(), msg.success())
        ));
        // This marks the packet handled straight away, even though the queued work runs later.
        c.setPacketHandled(true);
    }
}
