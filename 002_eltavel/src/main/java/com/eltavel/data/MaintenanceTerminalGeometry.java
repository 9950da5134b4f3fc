/*
 * Computes the world-space point of the MAINTENANCE terminal from the structure position and its
 * quarter-turn rotation. The point is built from the offsets in FLPVStructures and rotated about
 * the vertical axis.
 */
package com.eltavel.data;

import net.minecraft.world.phys.Vec3;

/**
 * Geometry of the maintenance terminal: the interaction point in world space,
 * rotated by the structure's quarter-turn rotation.
 */
public final class MaintenanceTerminalGeometry {

    public static final double USE_DISTANCE = 8.0D;
    public static final double AIM_RADIUS = 0.95D;
    public static final double SPAWN_RADIUS = 20.0D;

    // Terminal centre relative to the GeckoLib origin of FLPVStructures.MAINTENANCE.
    private static final double SOURCE_CENTER_X = 0.0D;
    private static final double SOURCE_CENTER_Y = 0.93750D;
    private static final double SOURCE_CENTER_Z = 1.875D;

    private MaintenanceTerminalGeometry() {
    }

    public static Vec3 interactionCenter(double x, double y, double z, int rotationQuarter) {
        FLPVStructures maintenance = FLPVStructures.MAINTENANCE;
        double localX = maintenance.geoWorldXOffset() + SOURCE_CENTER_X;
        // For MAINTENANCE this is -0.54043 + 0.51 + 0.9375 = 0.90707; localX is 2.03805 and localZ
        // is -1.0254 + 1.875 = 0.8496.
        double localY = maintenance.renderYOffset() + maintenance.geoWorldYOffset() + SOURCE_CENTER_Y;
        double localZ = maintenance.geoWorldZOffset() + SOURCE_CENTER_Z;
        // floorMod wraps negative or large counts, so -1 becomes 3 (270°) and 5 becomes 1 (90°).
        double yaw = Math.toRadians(Math.floorMod(rotationQuarter, 4) * 90.0D);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // Rotates (localX, localZ) about Y. At quarter 0 the result is (x + 2.03805, z + 0.8496);
        // at quarter 1 it is (x + 0.8496, z - 2.03805).
        return new Vec3(
                x + localX * cos + localZ * sin,
                y + localY,
                z - localX * sin + localZ * cos
        );
    }
}
