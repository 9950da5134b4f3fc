package com.eltavel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client reports starting or stopping a revive on the given player.
 */
public record ReviveStatePacket(UUID targetUuid, boolean active) {
    public static void encode(ReviveStatePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.targetUuid);
        buf.writeBoolean(packet.active);
    }

    /**
     * UUID first, then the flag, mirroring encode.
     */
    public static ReviveStatePacket decode(FriendlyByteBuf buf) {
        return new ReviveStatePacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(ReviveStatePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
