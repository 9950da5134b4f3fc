/*
 * Client request to pick a kit by branch and name. It is passed to FLPVNetwork.handleServerPacket
 * on the server thread.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVKitBranch;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record KitSelectRequestPacket(FLPVKitBranch branch, String kitName) {
    private static final int MAX_KIT_NAME_LENGTH = 64;

    public static void encode(KitSelectRequestPacket packet, FriendlyByteBuf buf) {
        // The branch travels as one byte holding its ordinal and is resolved back with
        // FLPVKitBranch.byId, so the enum order is part of the wire format. A null kit name is
        // sent as an empty string, capped at 64.
        buf.writeByte(packet.branch.ordinal());
        buf.m_130072_(packet.kitName == null ? "" : packet.kitName, MAX_KIT_NAME_LENGTH);
    }

    public static KitSelectRequestPacket decode(FriendlyByteBuf buf) {
        return new KitSelectRequestPacket(FLPVKitBranch.byId(buf.readByte()), buf.m_130136_(MAX_KIT_NAME_LENGTH));
    }

    public static void handle(KitSelectRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
