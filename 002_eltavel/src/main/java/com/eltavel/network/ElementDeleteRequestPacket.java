package com.eltavel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: запрос на удаление маркера или линии.
 */
public record ElementDeleteRequestPacket(UUID id, boolean isLine) {
    public static void encode(ElementDeleteRequestPacket pkt, FriendlyByteBuf buf) {
        // The id goes first, then the flag. Decode's constructor arguments are evaluated left to
        // right, so they are read in the same order.
        buf.m_130077_(pkt.id);
        buf.writeBoolean(pkt.isLine);
    }

    public static ElementDeleteRequestPacket decode(FriendlyByteBuf buf) {
        return new ElementDeleteRequestPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(ElementDeleteRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Like the create requests, the check and the removal happen in FLPVNetwork.handleServerPacket.
        c.enqueueWork(() -> FLPVNetwork.handleServerPacket(pkt, c));
        c.setPacketHandled(true);
    }
}
