// Stand-in for Minecraft Transport Simulator's Point3D: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

public class Point3D {
    public double x;
    public double y;
    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3D set(Point3D other) {
        return set(other.x, other.y, other.z);
    }

    public Point3D copy() {
        return new Point3D(x, y, z);
    }

    public Point3D add(Point3D other) {
        return set(x + other.x, y + other.y, z + other.z);
    }

    public Point3D subtract(Point3D other) {
        return set(x - other.x, y - other.y, z - other.z);
    }

    /** Multiplies this point by the matrix, in place. */
    public Point3D rotate(RotationMatrix matrix) {
        double[] m = matrix.m;
        return set(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z);
    }

    public double distanceTo(Point3D other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean isDistanceToCloserThan(Point3D other, double distance) {
        return distanceTo(other) < distance;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
