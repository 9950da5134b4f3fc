package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVUserDataManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SyncEquippedKnifePacket(String knifeId) {
    private static final int MAX_KNIFE_ID_LENGTH = 64;

    public static void encode(SyncEquippedKnifePacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.knifeId() == null ? "" : packet.knifeId(), MAX_KNIFE_ID_LENGTH);
    }

    public static SyncEquippedKnifePacket decode(FriendlyByteBuf buf) {
        return new SyncEquippedKnifePacket(buf.m_130136_(MAX_KNIFE_ID_LENGTH));
    }

    public static void handle(SyncEquippedKnifePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Unauthenticated or sender-less requests are dropped without reply.
            if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;

            // A null or blank id means unequip.
            String knifeId = packet.knifeId() == null ? "" : packet.knifeId().trim();
            // The id must be 1 to 64 letters, digits or _ . : -; anything else is ignored with no
            // state change.
            if (!knifeId.isEmpty() && !knifeId.matches("[A-Za-z0-9_.:-]{1,64}")) return;

            FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
            if (!knifeId.isEmpty()) {
                boolean ownsKnife = false;
                // Equipping needs an inventory item with this id and a count above zero.
                for (FLPVUserDataManager.ItemData item : userData.inventory) {
                    if (knifeId.equals(item.knifeId) && item.count > 0) {
                        ownsKnife = true;
                        break;
                    }
                }
                if (!ownsKnife) return;
                // The in-memory map is updated before the stored user data and sync below.
                FLPVServerEvents.EQUIPPED_KNIVES.put(player.m_20148_(), knifeId);
            } else {
                FLPVServerEvents.EQUIPPED_KNIVES.remove(player.m_20148_());
            }

            // Stored as "" after an unequip.
            userData.equippedKnife = knifeId;
            FLPVUserDataManager.saveUserData(player.m_36316_().getName(), userData);
            // Syncs back to the client so its view matches what the server accepted.
            FLPVUserDataManager.triggerSync(player);
        });
        ctx.setPacketHandled(true);
    }
}
