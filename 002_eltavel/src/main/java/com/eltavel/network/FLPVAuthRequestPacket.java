package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the password typed on the login screen. Unlike every other request this one is
 * accepted from players who are not authenticated yet, since it is how they become so.
 */
public record FLPVAuthRequestPacket(String password) {
    /**
     * Same cap as the password field on the login screen.
     */
    private static final int MAX_PASSWORD_LENGTH = 32;

    public static void encode(FLPVAuthRequestPacket packet, FriendlyByteBuf buf) {
        // A null password goes out as an empty string. Both ends use MAX_PASSWORD_LENGTH, so
        // changing it changes what each side accepts.
        buf.m_130072_(packet.password == null ? "" : packet.password, MAX_PASSWORD_LENGTH);
    }

    public static FLPVAuthRequestPacket decode(FriendlyByteBuf buf) {
        return new FLPVAuthRequestPacket(buf.m_130136_(MAX_PASSWORD_LENGTH));
    }

    public static void handle(FLPVAuthRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A packet without a sending player is dropped.
            if (player != null) {
                FLPVAuthStorage.handleAuthRequest(player, packet.password);
            }
        });
        ctx.setPacketHandled(true);
    }
}
