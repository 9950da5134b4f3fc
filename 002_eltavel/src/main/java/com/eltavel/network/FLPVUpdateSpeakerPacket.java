/*
 * Lets a player change the speaker whose menu they have open. The packet can flip the activation
 * flag and, optionally, replace the frequency. On the server it reads the current values from the
 * open SpeakerScreenHandler, applies the requested changes and writes both values back with
 * setPropertyDelegate.
 */
package com.eltavel.network;

import com.eltavel.screen.SpeakerScreenHandler;
import com.eltavel.server.FLPVAuthStorage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Update speaker state (toggle activate / set frequency).
 */
public record FLPVUpdateSpeakerPacket(boolean toggleActivate, double newFrequency) {
    public static void encode(FLPVUpdateSpeakerPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.toggleActivate);
        buf.writeDouble(pkt.newFrequency);
    }

    public static FLPVUpdateSpeakerPacket decode(FriendlyByteBuf buf) {
        return new FLPVUpdateSpeakerPacket(buf.readBoolean(), buf.readDouble());
    }

    public static void handle(FLPVUpdateSpeakerPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Packets from unauthenticated players are ignored, and so are packets sent while the
            // player has some other menu open.
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                return;
            }
            AbstractContainerMenu screenHandler = player.f_36096_;
            if (!(screenHandler instanceof SpeakerScreenHandler)) {
                return;
            }

            SpeakerScreenHandler speakerScreenHandler = (SpeakerScreenHandler) screenHandler;
            // The current state is read first so that a request that changes nothing writes back
            // the values it found.
            boolean activate = speakerScreenHandler.isActivate();
            double frequency = speakerScreenHandler.getFrequency();
            if (pkt.toggleActivate) activate = !activate;
            // A frequency outside the valid range leaves the current one in place. For example,
            // 450.5 replaces it, while 0, 520 or NaN keep the old value, so a client can send a
            // dummy frequency when it only wants to toggle.
            if (validFrequency(pkt.newFrequency)) frequency = pkt.newFrequency;
            speakerScreenHandler.setPropertyDelegate(activate, frequency);
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean validFrequency(double frequency) {
        // This accepts finite values from 400.0 to 500.0, including both ends.
        return Double.isFinite(frequency) && frequency >= 400.0d && frequency <= 500.0d;
    }
}
