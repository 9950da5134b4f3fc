/*
 * Carries a client's team choice to the server; handle queues FLPVNetwork.handleServerPacket with
 * the sender's context onto the main thread and marks the packet handled at once.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVTeam;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: player requests to join team. */
public record TeamSelectRequestPacket(FLPVTeam team) {

    public static void encode(TeamSelectRequestPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.team.ordinal());
    }

    public static TeamSelectRequestPacket decode(FriendlyByteBuf buf) {
        // The ordinal that encode writes as one byte is passed to FLPVTeam.byId here, so both
        // sides must number teams alike.
        return new TeamSelectRequestPacket(FLPVTeam.byId(buf.readByte()));
    }

    public static void handle(TeamSelectRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, context));
        context.setPacketHandled(true);
    }
}
