/*
 * Client-to-server request to place a marker at an x/z position with a type, a name and a TTL
 * ordinal. The fields are written and read in the same fixed order, and the decoded request goes
 * to FLPVNetwork.handleServerPacket on the main thread.
 */
package com.eltavel.network;

import com.eltavel.data.MapMarkerType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: запрос на постановку маркера.
 */
public record MarkerCreateRequestPacket(
    MapMarkerType type, double x, double z, String name, int ttlOrdinal) {
    private static final int MAX_NAME_LENGTH = 64;

    public static void encode(MarkerCreateRequestPacket pkt, FriendlyByteBuf buf) {
        // The type goes out as its ordinal byte and comes back through MapMarkerType.byId, so the
        // order of the constants is part of the wire format.
        buf.writeByte(pkt.type.ordinal());
        buf.writeDouble(pkt.x);
        buf.writeDouble(pkt.z);
        // A null name is sent as an empty string, capped at MAX_NAME_LENGTH on both sides.
        buf.m_130072_(pkt.name == null ? "" : pkt.name, MAX_NAME_LENGTH);
        buf.writeByte(pkt.ttlOrdinal);
    }

    public static MarkerCreateRequestPacket decode(FriendlyByteBuf buf) {
        MapMarkerType type = MapMarkerType.byId(buf.readByte());
        double x = buf.readDouble();
        double z = buf.readDouble();
        String name = buf.m_130136_(MAX_NAME_LENGTH);
        // This is a signed byte, so a ttlOrdinal above 127 comes back negative.
        int ttl = buf.readByte();
        return new MarkerCreateRequestPacket(type, x, z, name, ttl);
    }

    public static void handle(MarkerCreateRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> FLPVNetwork.handleServerPacket(pkt, c));
        c.setPacketHandled(true);
    }
}
