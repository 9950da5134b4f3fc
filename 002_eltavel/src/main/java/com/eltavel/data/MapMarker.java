/*
 * Single map marker with a position, type, name, owner, team and expiry. It uses the same expiry
 * rules as MapLine. encode writes the fields in record order, with type and team as ordinal bytes.
 */
package com.eltavel.data;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record MapMarker(
        UUID id,
        double x,
        double z,
        MapMarkerType type,
        String name,
        String owner,
        FLPVTeam team,
        long expiresAtMillis
) {
    /**
     * Zero or negative expiry means the marker is permanent; otherwise it expires once now reaches
     * expiresAtMillis.
     */
    public boolean isExpired(long now) {
        return expiresAtMillis > 0L && now >= expiresAtMillis;
    }

    public boolean isPermanent() {
        return expiresAtMillis <= 0L;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.writeDouble(x);
        buf.writeDouble(z);
        // Stored as an ordinal byte; decode maps unknown values back to POINT.
        buf.writeByte(type.ordinal());
        buf.m_130070_(name == null ? "" : name);
        buf.m_130070_(owner == null ? "" : owner);
        buf.writeByte(team.ordinal());
        buf.writeLong(expiresAtMillis);
    }

    public static MapMarker decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        double x = buf.readDouble();
        double z = buf.readDouble();
        MapMarkerType type = MapMarkerType.byId(buf.readByte());
        String name = buf.m_130277_();
        String owner = buf.m_130277_();
        // Unknown team bytes become NONE.
        FLPVTeam team = FLPVTeam.byId(buf.readByte());
        long expires = buf.readLong();
        return new MapMarker(id, x, z, type, name, owner, team, expires);
    }
}
