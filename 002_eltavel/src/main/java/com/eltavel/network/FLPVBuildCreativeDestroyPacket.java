package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: a creative player broke the structure with this id. The server checks creative
 * mode, its own ray and the id before removing anything.
 */
public record FLPVBuildCreativeDestroyPacket(long structureId) {
    public static void encode(FLPVBuildCreativeDestroyPacket packet, FriendlyByteBuf buf) {
        // Structure ids travel as longs, the same as in the dismantle request.
        buf.writeLong(packet.structureId);
    }

    public static FLPVBuildCreativeDestroyPacket decode(FriendlyByteBuf buf) {
        return new FLPVBuildCreativeDestroyPacket(buf.readLong());
    }

    public static void handle(FLPVBuildCreativeDestroyPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Only login is checked here. The other checks named above happen inside
            // destroyStructureCreative.
            if (player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                FLPVBuild.destroyStructureCreative(player, packet.structureId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
