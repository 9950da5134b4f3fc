/*
 * Sends the outcome of a placement back to the client: success flag, structure ordinal and a
 * message capped at MAX_MESSAGE_LENGTH. The handler passes the three values to
 * FLPVBuildMode.handlePlacementResult on the client's main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVBuildMode;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FLPVBuildResultPacket(boolean success, int structureOrdinal, String message) {
    /**
     * Both encode and decode use this cap, so a server message longer than it cannot be sent.
     */
    private static final int MAX_MESSAGE_LENGTH = 160;

    public static void encode(FLPVBuildResultPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.success);
        buffer.m_130130_(packet.structureOrdinal);
        buffer.m_130072_(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static FLPVBuildResultPacket decode(FriendlyByteBuf buffer) {
        return new FLPVBuildResultPacket(buffer.readBoolean(), buffer.m_130242_(),
                buffer.m_130136_(MAX_MESSAGE_LENGTH));
    }

    public static void handle(FLPVBuildResultPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Queued so the build-mode state changes on the main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> FLPVBuildMode.handlePlacementResult(packet.success, packet.structureOrdinal, packet.message));
        ctx.setPacketHandled(true);
    }
}
