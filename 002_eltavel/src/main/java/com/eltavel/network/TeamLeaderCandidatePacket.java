package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client opts in or out of team leader candidacy; the server decides.
 */
public record TeamLeaderCandidatePacket(boolean optIn) {
    public static void encode(TeamLeaderCandidatePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.optIn);
    }

    public static TeamLeaderCandidatePacket decode(FriendlyByteBuf buf) {
        return new TeamLeaderCandidatePacket(buf.readBoolean());
    }

    public static void handle(TeamLeaderCandidatePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Handled on the main thread through the shared server dispatcher.
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
