package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the player held the shovel on this structure until the dismantle bar filled.
 */
public record FLPVBuildDismantleRequestPacket(long id) {
    public static void encode(FLPVBuildDismantleRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.id);
    }

    public static FLPVBuildDismantleRequestPacket decode(FriendlyByteBuf buf) {
        return new FLPVBuildDismantleRequestPacket(buf.readLong());
    }

    public static void handle(FLPVBuildDismantleRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Requests without a player, or from a player not yet logged in, are dropped before
            // any lookup.
            if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
            // Only the owner or an admin may dismantle, and without force, so permanent structures
            // stay.
            FLPVBuild.PlacedStructureState placed = FLPVBuild.findPlacedById(packet.id);
            // A null result means no placed structure has this id, which includes one already
            // removed by an earlier request.
            if (placed != null && FLPVBuild.isStructureOwnerOrAdmin(player, placed)) {
                FLPVBuild.removePlaced(player.m_9236_(), placed, false);
            }
        });
        ctx.setPacketHandled(true);
    }
}
