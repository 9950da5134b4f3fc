package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The point letter travels as one byte, so only chars up to 255 survive; higher ones are truncated
 * in the cast.
 */
public record SpawnRequestPacket(boolean base, char pointLetter) {
    public static void encode(SpawnRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.base);
        buf.writeByte(packet.pointLetter);
    }

    public static SpawnRequestPacket decode(FriendlyByteBuf buf) {
        return new SpawnRequestPacket(buf.readBoolean(), (char) buf.readByte());
    }

    public static void handle(SpawnRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
