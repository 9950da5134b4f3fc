/*
 * Moves the red and blue base frequencies, red first, as two doubles. On the client's main thread
 * it overwrites the static fields in WalkieTalkieFrequencyManager with them. On the other side
 * nothing runs.
 */
package com.eltavel.network;

import com.eltavel.config.WalkieTalkieFrequencyManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: sync the red and blue base frequencies to the client. */
public record FLPVSyncFrequenciesPacket(double redBase, double blueBase) {

    public static void encode(FLPVSyncFrequenciesPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.redBase);
        buf.writeDouble(pkt.blueBase);
    }

    public static FLPVSyncFrequenciesPacket decode(FriendlyByteBuf buf) {
        return new FLPVSyncFrequenciesPacket(buf.readDouble(), buf.readDouble());
    }

    public static void handle(FLPVSyncFrequenciesPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    // The statics are overwritten outright with no validation, so the most
                    // recently handled packet decides both values.
                    WalkieTalkieFrequencyManager.redBase  = pkt.redBase;
                    WalkieTalkieFrequencyManager.blueBase = pkt.blueBase;
                }));
        ctx.get().setPacketHandled(true);
    }
}
