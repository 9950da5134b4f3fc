/*
 * Carries one flag saying whether the map is fully synced, and hands the decoded packet with its
 * context to FLPVNetwork.handleServerPacket on the main thread.
 */
package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FLPVMapSyncStatusPacket(boolean fullySynced) {
    public static void encode(FLPVMapSyncStatusPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.fullySynced);
    }

    public static FLPVMapSyncStatusPacket decode(FriendlyByteBuf buffer) {
        return new FLPVMapSyncStatusPacket(buffer.readBoolean());
    }

    public static void handle(FLPVMapSyncStatusPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The context is passed along, so the shared handler can find out who sent the packet.
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
