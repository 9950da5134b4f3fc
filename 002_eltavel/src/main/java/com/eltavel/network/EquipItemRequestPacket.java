/*
 * Carries an item name from client to server, written and read as a string capped at
 * MAX_ITEM_NAME_LENGTH. The handler runs on the server's work queue, drops the request when there
 * is no sender or the sender's id is not authenticated in FLPVAuthStorage, and otherwise passes
 * the player and name to FLPVCaseOpener.
 */
package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVCaseOpener;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request to let {@link com.eltavel.server.FLPVCaseOpener} equip an item,
 * identified by its name.
 */
public record EquipItemRequestPacket(String itemName) {

    /**
     * The same cap is used by encode and decode, so both sides agree on the longest name a packet
     * may carry.
     */
    private static final int MAX_ITEM_NAME_LENGTH = 96;

    public static void encode(EquipItemRequestPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.itemName, MAX_ITEM_NAME_LENGTH);
    }

    public static EquipItemRequestPacket decode(FriendlyByteBuf buffer) {
        return new EquipItemRequestPacket(buffer.m_130136_(MAX_ITEM_NAME_LENGTH));
    }

    public static void handle(EquipItemRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // The auth check runs inside the queued task, so the FLPVAuthStorage lookup and the
            // equip step happen together on the server thread.
            if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;

            FLPVCaseOpener.handleEquipItem(player, packet.itemName());
        });
        ctx.setPacketHandled(true);
    }
}
