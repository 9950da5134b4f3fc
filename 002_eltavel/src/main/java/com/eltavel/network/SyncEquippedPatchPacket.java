package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVUserDataManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SyncEquippedPatchPacket(String patchId) {
    private static final int MAX_PATCH_ID_LENGTH = 64;

    public static void encode(SyncEquippedPatchPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.patchId() == null ? "" : packet.patchId(), MAX_PATCH_ID_LENGTH);
    }

    public static SyncEquippedPatchPacket decode(FriendlyByteBuf buf) {
        return new SyncEquippedPatchPacket(buf.m_130136_(MAX_PATCH_ID_LENGTH));
    }

    public static void handle(SyncEquippedPatchPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Unauthenticated or sender-less requests are dropped without reply.
            if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;

            // A null or blank id means unequip.
            String patchId = packet.patchId() == null ? "" : packet.patchId().trim();
            // The id must be 1 to 64 letters, digits or _ . : -; anything else is ignored with no
            // state change.
            if (!patchId.isEmpty() && !patchId.matches("[A-Za-z0-9_.:-]{1,64}")) return;

            FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
            if (!patchId.isEmpty()) {
                boolean ownsPatch = false;
                // Equipping needs an inventory item with this patch id and a count above zero.
                for (FLPVUserDataManager.ItemData item : userData.inventory) {
                    if (patchId.equals(item.patchId) && item.count > 0) {
                        ownsPatch = true;
                        break;
                    }
                }
                if (!ownsPatch) return;
                // The in-memory map is updated before the stored user data and sync below.
                FLPVServerEvents.EQUIPPED_PATCHES.put(player.m_20148_(), patchId);
            } else {
                FLPVServerEvents.EQUIPPED_PATCHES.remove(player.m_20148_());
            }

            // Stored as "" after an unequip.
            userData.equippedPatch = patchId;
            FLPVUserDataManager.saveUserData(player.m_36316_().getName(), userData);
            // Syncs back to the client so its view matches what the server accepted.
            FLPVUserDataManager.triggerSync(player);
        });
        ctx.setPacketHandled(true);
    }
}
