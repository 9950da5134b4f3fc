// Stand-in for Minecraft Transport Simulator's BoundingBox: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

import java.util.EnumSet;
import java.util.Set;

import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

/** Axis-aligned box around a centre, with half sizes on each axis. */
public class BoundingBox {
    public final Point3D localCenter;
    public final Point3D globalCenter;
    public double widthRadius;
    public double heightRadius;
    public double depthRadius;
    public JSONCollisionGroup groupDef;
    public final Set<JSONCollisionGroup.CollisionType> collisionTypes = EnumSet.noneOf(JSONCollisionGroup.CollisionType.class);

    public BoundingBox(Point3D center, double widthRadius, double heightRadius, double depthRadius) {
        this.localCenter = center.copy();
        this.globalCenter = center.copy();
        this.widthRadius = widthRadius;
        this.heightRadius = heightRadius;
        this.depthRadius = depthRadius;
    }

    /** The box spanning two corner points. */
    public BoundingBox(Point3D start, Point3D end) {
        this(new Point3D((start.x + end.x) / 2, (start.y + end.y) / 2, (start.z + end.z) / 2),
                Math.abs(end.x - start.x) / 2, Math.abs(end.y - start.y) / 2, Math.abs(end.z - start.z) / 2);
    }

    public boolean intersects(BoundingBox other) {
        return Math.abs(globalCenter.x - other.globalCenter.x) <= widthRadius + other.widthRadius
                && Math.abs(globalCenter.y - other.globalCenter.y) <= heightRadius + other.heightRadius
                && Math.abs(globalCenter.z - other.globalCenter.z) <= depthRadius + other.depthRadius;
    }

    /** First point where the segment start-end enters this box, or null when it misses. */
    public BoundingBoxHitResult getIntersection(Point3D start, Point3D end) {
        double[] t = {0, 1};
        if (!clip(start.x, end.x - start.x, globalCenter.x - widthRadius, globalCenter.x + widthRadius, t)
                || !clip(start.y, end.y - start.y, globalCenter.y - heightRadius, globalCenter.y + heightRadius, t)
                || !clip(start.z, end.z - start.z, globalCenter.z - depthRadius, globalCenter.z + depthRadius, t)) {
            return null;
        }
        Point3D hit = new Point3D(start.x + (end.x - start.x) * t[0], start.y + (end.y - start.y) * t[0], start.z + (end.z - start.z) * t[0]);
        return new BoundingBoxHitResult(this, hit, null);
    }

    private static boolean clip(double origin, double direction, double min, double max, double[] t) {
        if (Math.abs(direction) < 1.0e-9) {
            return origin >= min && origin <= max;
        }
        double t1 = (min - origin) / direction, t2 = (max - origin) / direction;
        t[0] = Math.max(t[0], Math.min(t1, t2));
        t[1] = Math.min(t[1], Math.max(t1, t2));
        return t[0] <= t[1];
    }
}
