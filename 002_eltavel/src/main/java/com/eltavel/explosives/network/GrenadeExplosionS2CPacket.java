/*
 * Carries a grenade explosion's position and a one-byte profile from server to client, and passes
 * them to GrenadeExplosionClientHandler on the client's main thread.
 */
package com.eltavel.explosives.network;

import com.eltavel.explosives.client.GrenadeExplosionClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GrenadeExplosionS2CPacket {
    private final double x, y, z;
    private final byte profile;

    public GrenadeExplosionS2CPacket(double x, double y, double z, byte profile) {
        this.x = x; this.y = y; this.z = z; this.profile = profile;
    }

    /**
     * Writes three doubles then one byte, 25 bytes in all; decode must read them back in the same
     * order.
     */
    public static void encode(GrenadeExplosionS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeByte(msg.profile);
    }

    public static GrenadeExplosionS2CPacket decode(FriendlyByteBuf buf) {
        return new GrenadeExplosionS2CPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte());
    }

    public static void handle(GrenadeExplosionS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The client handler runs later on the main thread through enqueueWork, while the packet
        // is marked handled at once.
        ctx.get().enqueueWork(() -> GrenadeExplosionClientHandler.handle(msg.x, msg.y, msg.z, msg.profile));
        ctx.get().setPacketHandled(true);
    }
}
