/*
 * Describes one mortar step (deploy, pack or cancel) with a position, a yaw and an optional
 * vehicle UUID. The handler forwards the decoded message to ServerPacketHandler on the main
 * thread. The byte layout is action, x, y, z, yaw, then a presence flag, and the UUID follows only
 * when the flag is true.
 */
package com.eltavel.network;

import com.eltavel.server.network.ServerPacketHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MortarActionPacket(
        Action action,
        double x, double y, double z,
        float yaw,
        UUID vehicleUuid
) {

    /**
     * The wire format stores each constant's ordinal, so reordering or inserting constants changes
     * what existing senders mean.
     */
    public enum Action { DEPLOY_START, DEPLOY_FINISH, PACK_START, PACK_FINISH, CANCEL }

    public static void encode(MortarActionPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action.ordinal());
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
        buf.writeBoolean(msg.vehicleUuid != null);
        if (msg.vehicleUuid != null) {
            buf.m_130077_(msg.vehicleUuid);
        }
    }

    public static MortarActionPacket decode(FriendlyByteBuf buf) {
        // The raw byte indexes values() directly, so any byte outside 0 to 4, including a negative
        // one, throws ArrayIndexOutOfBoundsException during decode.
        Action action = Action.values()[buf.readByte()];
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float yaw = buf.readFloat();

        UUID uuid = buf.readBoolean() ? buf.m_130259_() : null;
        return new MortarActionPacket(action, x, y, z, yaw, uuid);
    }

    public static void handle(MortarActionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        var ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> ServerPacketHandler.handle(msg, ctx));
        ctx.setPacketHandled(true);
    }
}
