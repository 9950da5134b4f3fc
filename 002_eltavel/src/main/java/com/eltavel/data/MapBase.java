/*
 * Axis-aligned X/Z rectangle marking a team base. The corners may be given in either order, and
 * the min, max and center accessors work the same either way. encode and decode share one layout:
 * a team ordinal byte, then x1, z1, x2, z2 as doubles.
 */
package com.eltavel.data;

import net.minecraft.network.FriendlyByteBuf;

public record MapBase(
        Team team,
        double x1,
        double z1,
        double x2,
        double z2
) {
    /**
     * Separate from FLPVTeam, with no NONE value; unknown input falls back to RED.
     */
    public enum Team {
        RED(0xFFFF4A4A),
        BLUE(0xFF4A9CFF);

        private final int color;

        Team(int color) {
            this.color = color;
        }

        public int color() {
            return color;
        }

        public static Team byId(int id) {
            Team[] values = values();
            // Out-of-range ids, including negative bytes, give RED.
            return id >= 0 && id < values.length ? values[id] : RED;
        }

        public static Team parse(String value) {
            if (value == null) {
                return RED;
            }
            // Only a case-insensitive "blue" gives BLUE; null and any other text give RED.
            return value.equalsIgnoreCase("blue") ? BLUE : RED;
        }
    }

    /**
     * Corners can arrive in either order, for example x1 = 10, x2 = -5, so min/max pick the right
     * bound.
     */
    public double minX() {
        return Math.min(x1, x2);
    }

    public double maxX() {
        return Math.max(x1, x2);
    }

    public double minZ() {
        return Math.min(z1, z2);
    }

    public double maxZ() {
        return Math.max(z1, z2);
    }

    public double centerX() {
        return (x1 + x2) / 2.0D;
    }

    public double centerZ() {
        return (z1 + z2) / 2.0D;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(team.ordinal());
        buf.writeDouble(x1);
        buf.writeDouble(z1);
        buf.writeDouble(x2);
        buf.writeDouble(z2);
    }

    public static MapBase decode(FriendlyByteBuf buf) {
        // The team byte is read before the doubles to mirror encode; changing the order in one
        // method without the other corrupts every field.
        Team team = Team.byId(buf.readByte());
        return new MapBase(
                team,
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }
}
