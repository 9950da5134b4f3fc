/*
 * Serialises an explosion position and a mine-type byte in a fixed order and replays them into
 * MineExplosionClientHandler on the client's main thread, with the same wire layout as the grenade
 * explosion packet.
 */
package com.eltavel.explosives.network;

import com.eltavel.explosives.client.MineExplosionClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client packet carrying a mine explosion's position and mine type. */
public class MineExplosionS2CPacket {
    private final double x;
    private final double y;
    private final double z;
    /**
     * Kept as a raw byte and passed through unchanged; any meaning is decided by
     * MineExplosionClientHandler.
     */
    private final byte mineType;

    public MineExplosionS2CPacket(double x, double y, double z, byte mineType) {
        this.x = x; this.y = y; this.z = z; this.mineType = mineType;
    }

    /**
     * The field order here (x, y, z, mineType) is the wire layout, so any change must be mirrored
     * in decode.
     */
    public static void encode(MineExplosionS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeByte(msg.mineType);
    }

    public static MineExplosionS2CPacket decode(FriendlyByteBuf buf) {
        return new MineExplosionS2CPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte());
    }

    public static void handle(MineExplosionS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> MineExplosionClientHandler.handle(msg.x, msg.y, msg.z, msg.mineType));
        ctx.get().setPacketHandled(true);
    }
}
