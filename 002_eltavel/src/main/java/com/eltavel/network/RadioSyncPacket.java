/*
 * Server-to-client notice of another player's radio state, made of the player's UUID, mode and
 * active flag. These are written and read in that order and applied on the client through
 * FLPVVoicechatPlugin.setRadioTalking.
 */
package com.eltavel.network;

import com.eltavel.compat.voicechat.FLPVVoicechatPlugin;
import com.eltavel.compat.voicechat.RadioMode;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: обновить стэш радио-состояния игрока.
 *
 * Шлётся остальным игрокам на каждый RadioStatePacket.
 */
public record RadioSyncPacket(UUID playerId, RadioMode mode, boolean active) {

    public static void encode(RadioSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.playerId);
        buf.m_130068_(pkt.mode);
        buf.writeBoolean(pkt.active);
    }

    public static RadioSyncPacket decode(FriendlyByteBuf buf) {
        return new RadioSyncPacket(
            buf.m_130259_(),
            buf.m_130066_(RadioMode.class),
            buf.readBoolean()
        );
    }

    public static void handle(RadioSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Unlike the server-side store, this call receives the mode and the active flag separately
        // rather than folded into NONE.
        ctx.get().enqueueWork(() -> FLPVVoicechatPlugin.setRadioTalking(pkt.playerId, pkt.mode, pkt.active));
        ctx.get().setPacketHandled(true);
    }
}
