package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a ping placed by a teammate (or by this player), shown for 20 seconds, the
 * length of the placing key's burst window and lockout.
 */
public record FLPVPingPacket(double x, double y, double z, String senderName) {
    /**
     * Field order is the wire format: the three coordinates, then the sender name. decode must
     * read them in the same order.
     */
    public static void encode(FLPVPingPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.m_130070_(packet.senderName);
    }

    public static FLPVPingPacket decode(FriendlyByteBuf buf) {
        return new FLPVPingPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130277_());
    }

    /**
     * The 20_000 given to addPing is the 20 seconds named above, in milliseconds. Change both
     * together.
     */
    public static void handle(FLPVPingPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.addPing(packet.x, packet.y, packet.z, packet.senderName, 20_000L)));
        ctx.setPacketHandled(true);
    }
}
