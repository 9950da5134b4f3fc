/*
 * Client-to-server request naming a case to open. The server acts on it only when the sender is
 * present and authenticated, and then hands the player and the case name to
 * FLPVCaseOpener.handleOpenCase on the main thread.
 */
package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVCaseOpener;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: request to open a case with given name.
 * Only handled for authenticated players.
 */
@SuppressWarnings("null")
public record OpenCaseRequestPacket(String caseName) {
    /**
     * The cap is applied both when writing and when reading, so the name is limited to 96
     * characters on each side.
     */
    private static final int MAX_CASE_NAME_LENGTH = 96;

    public static void encode(OpenCaseRequestPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.caseName, MAX_CASE_NAME_LENGTH);
    }

    public static OpenCaseRequestPacket decode(FriendlyByteBuf buf) {
        return new OpenCaseRequestPacket(buf.m_130136_(MAX_CASE_NAME_LENGTH));
    }

    public static void handle(OpenCaseRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A request that fails either check is dropped, and no reply is sent to the client.
            if (player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                FLPVCaseOpener.handleOpenCase(player, packet.caseName);
            }
        });
        ctx.setPacketHandled(true);
    }
}
