package com.eltavel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client tells the server a revive of the given player finished; the server decides what follows.
 */
public record ReviveCompletePacket(UUID targetUuid) {
    public static void encode(ReviveCompletePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.targetUuid);
    }

    public static ReviveCompletePacket decode(FriendlyByteBuf buf) {
        return new ReviveCompletePacket(buf.m_130259_());
    }

    public static void handle(ReviveCompletePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Runs on the main thread, where the sender is taken from the context.
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
