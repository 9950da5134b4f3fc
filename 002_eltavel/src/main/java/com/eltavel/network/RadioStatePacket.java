/*
 * Client-to-server update of a player's radio mode and on/off state. For an authenticated sender
 * the server stores the state in FLPVVoicechatPlugin and then forwards a RadioSyncPacket to the
 * other players, skipping the sender.
 */
package com.eltavel.network;

import com.eltavel.compat.voicechat.FLPVVoicechatPlugin;
import com.eltavel.compat.voicechat.RadioMode;
import com.eltavel.server.FLPVAuthStorage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Клиент → Сервер: меняем состояние рации.
 */
public record RadioStatePacket(RadioMode mode, boolean active) {

    public static void encode(RadioStatePacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.mode);
        buf.writeBoolean(pkt.active);
    }

    public static RadioStatePacket decode(FriendlyByteBuf buf) {
        return new RadioStatePacket(buf.m_130066_(RadioMode.class), buf.readBoolean());
    }

    public static void handle(RadioStatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing or unauthenticated sender is ignored before any state changes or any
            // broadcast.
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
            // Серверное состояние рации: выключенная рация хранится как NONE.
            FLPVVoicechatPlugin.setServerRadioState(
                    player.m_20148_(),
                    pkt.active ? pkt.mode : RadioMode.NONE);
            // Рассылаем состояние всем остальным игрокам.
            if (player.f_8924_ != null) {
                // The broadcast carries the raw mode and active flag rather than the
                // NONE-collapsed value stored above, so receivers still see the selected mode when
                // active is false.
                RadioSyncPacket sync = new RadioSyncPacket(player.m_20148_(), pkt.mode, pkt.active);
                for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                    // The sender is skipped by UUID comparison, so its own state is never echoed
                    // back to it.
                    if (!other.m_20148_().equals(player.m_20148_())) {
                        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other),
                                sync);
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
