/*
 * Timed or permanent polyline drawn on the map for a team. encode writes the id, point count,
 * points, name, owner, team byte and expiry, and decode reads them back in the same order. It
 * checks the point count against the remaining bytes before allocating.
 */
package com.eltavel.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record MapLine(
        UUID id,
        List<MapLinePoint> points,
        String name,
        String owner,
        FLPVTeam team,
        long expiresAtMillis
) {
    /**
     * An expiry of zero or less never expires; otherwise the line is expired from that instant on,
     * so with an expiry of 1000 and now = 1000 it is already expired.
     */
    public boolean isExpired(long now) {
        return expiresAtMillis > 0L && now >= expiresAtMillis;
    }

    public boolean isPermanent() {
        return expiresAtMillis <= 0L;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.m_130130_(points.size());
        for (MapLinePoint p : points) {
            p.encode(buf);
        }
        // Null name or owner is written as an empty string, so after decoding the value is ""
        // rather than null.
        buf.m_130070_(name == null ? "" : name);
        buf.m_130070_(owner == null ? "" : owner);
        buf.writeByte(team.ordinal());
        buf.writeLong(expiresAtMillis);
    }

    public static MapLine decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        int n = buf.m_130242_();
        // Each point is written as two doubles (16 bytes).
        if (n < 0 || n > buf.readableBytes() / 16) {
            throw new IllegalArgumentException("Line point count out of range: " + n);
        }
        List<MapLinePoint> pts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            pts.add(MapLinePoint.decode(buf));
        }
        String name = buf.m_130277_();
        String owner = buf.m_130277_();
        FLPVTeam team = FLPVTeam.byId(buf.readByte());
        long expires = buf.readLong();
        return new MapLine(id, pts, name, owner, team, expires);
    }
}
