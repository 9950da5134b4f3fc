/*
 * Client-to-server request to draw a line, made of a point count, up to 64 points, a name and a
 * TTL ordinal. On the server the decoded request goes to FLPVNetwork.handleServerPacket on the
 * main thread, together with the network context.
 */
package com.eltavel.network;

import com.eltavel.data.MapLinePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: запрос на создание линии.
 */
public record LineCreateRequestPacket(List<MapLinePoint> points, String name, int ttlOrdinal) {

    private static final int MAX_POINTS = 64;
    private static final int MAX_NAME_LENGTH = 64;

    public static void encode(LineCreateRequestPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.points.size());
        for (MapLinePoint p : pkt.points) p.encode(buf);
        // A null name is written as an empty string, so null itself is never put on the wire.
        buf.m_130072_(pkt.name == null ? "" : pkt.name, MAX_NAME_LENGTH);
        buf.writeByte(pkt.ttlOrdinal);
    }

    public static LineCreateRequestPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Counts outside 0..MAX_POINTS abort decoding with an exception before any point is read,
        // so senders must keep lists at 64 points or fewer.
        if (n < 0 || n > MAX_POINTS) throw new IllegalArgumentException("Invalid map line point count: " + n);
        List<MapLinePoint> pts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) pts.add(MapLinePoint.decode(buf));
        String name = buf.m_130136_(MAX_NAME_LENGTH);
        // ttlOrdinal must fit in a signed byte: readByte sign-extends, so 200 written by encode
        // arrives here as -56.
        int ttl = buf.readByte();
        return new LineCreateRequestPacket(pts, name, ttl);
    }

    public static void handle(LineCreateRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Passing c lets handleServerPacket use the same network context once the work runs on the
        // main thread.
        c.enqueueWork(() -> FLPVNetwork.handleServerPacket(pkt, c));
        c.setPacketHandled(true);
    }
}
