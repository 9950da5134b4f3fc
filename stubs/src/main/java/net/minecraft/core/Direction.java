// Stand-in for Minecraft's Direction: only the members this project uses.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, "down"),
    UP(0, 1, 0, Axis.Y, "up"),
    NORTH(0, 0, -1, Axis.Z, "north"),
    SOUTH(0, 0, 1, Axis.Z, "south"),
    WEST(-1, 0, 0, Axis.X, "west"),
    EAST(1, 0, 0, Axis.X, "east");

    private final int dx;
    private final int dy;
    private final int dz;
    private final Axis axis;
    private final String name;

    Direction(int dx, int dy, int dz, Axis axis, String name) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.axis = axis;
        this.name = name;
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Axis m_122434_() { return axis; }

    /** Horizontal facing as a yaw in degrees: SOUTH 0, WEST 90, NORTH 180, EAST 270; vertical 0. */
    public float m_122435_() {
        return switch (this) {
            case SOUTH -> 0.0f;
            case WEST -> 90.0f;
            case NORTH -> 180.0f;
            case EAST -> 270.0f;
            // Up and down give 0 here; Minecraft's gives them 270.
            default -> 0.0f;
        };
    }

    public Vec3i m_122436_() {
        return new Vec3i(dx, dy, dz);
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double max = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String m_7912_() {
        return name;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String m_7912_() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
