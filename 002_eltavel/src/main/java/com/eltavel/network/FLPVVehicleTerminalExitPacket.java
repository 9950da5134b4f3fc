package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVVehicleTerminalManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server, no payload: the player left vehicle spawn mode, so the server stops syncing the
 * terminal to them and releases their position lock.
 */
public class FLPVVehicleTerminalExitPacket {

    /**
     * There is no payload. The packet's arrival is the whole message, so encode writes nothing and
     * decode reads nothing.
     */
    public static void encode(FLPVVehicleTerminalExitPacket packet, FriendlyByteBuf buf) {
    }

    public static FLPVVehicleTerminalExitPacket decode(FriendlyByteBuf buf) {
        return new FLPVVehicleTerminalExitPacket();
    }

    public static void handle(FLPVVehicleTerminalExitPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // With a null sender or an unauthenticated player nothing happens, so that player's
            // viewer entry stays.
            if (player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                FLPVVehicleTerminalManager.forgetViewer(player.m_20148_());
            }
        });
        ctx.setPacketHandled(true);
    }
}
