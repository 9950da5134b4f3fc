/*
 * Tells the client that a structure was placed, with its id, structure ordinal, position,
 * quarter-turn rotation and build progress. Fields are written and read in one fixed order, and
 * the handler queues a PlacedStructure built from the same values into FLPVClientData.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FLPVBuildPlacedPacket(long id, int structureOrdinal, double x, double y, double z,
        int rotationQuarter, float constructionProgress) {
    public static void encode(FLPVBuildPlacedPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.id);
        buffer.m_130130_(packet.structureOrdinal);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        // Only the low byte is written and decode reads it unsigned, so 0 to 255 round-trip
        // unchanged while -1 would come back as 255.
        buffer.writeByte(packet.rotationQuarter);
        buffer.writeFloat(packet.constructionProgress);
    }

    public static FLPVBuildPlacedPacket decode(FriendlyByteBuf buffer) {
        return new FLPVBuildPlacedPacket(buffer.readLong(), buffer.m_130242_(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readUnsignedByte(), buffer.readFloat());
    }

    public static void handle(FLPVBuildPlacedPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The client copy is built on the main thread via enqueueWork, not on the network thread
        // that decoded the packet.
        ctx.enqueueWork(() -> FLPVClientData.addPlacedStructure(new FLPVClientData.PlacedStructure(
                packet.id, packet.structureOrdinal, packet.x, packet.y, packet.z,
                packet.rotationQuarter, packet.constructionProgress)));
        ctx.setPacketHandled(true);
    }

    public float rotation() {
        // Turns quarter turns into degrees, so a rotationQuarter of 3 gives 270 degrees.
        return rotationQuarter * 90f;
    }
}
