// Stand-in for Minecraft Transport Simulator's RotationMatrix: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

/** A 3x3 row-major rotation matrix; starts as the identity. */
public class RotationMatrix {
    public final double[] m = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public RotationMatrix set(RotationMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 9);
        return this;
    }

    /** Angles in degrees: x pitch, y yaw, z roll, applied as yaw * pitch * roll. */
    public RotationMatrix setToAngles(Point3D angles) {
        double p = Math.toRadians(angles.x), yw = Math.toRadians(angles.y), r = Math.toRadians(angles.z);
        double cp = Math.cos(p), sp = Math.sin(p), cy = Math.cos(yw), sy = Math.sin(yw), cr = Math.cos(r), sr = Math.sin(r);
        double[] yaw = {cy, 0, sy, 0, 1, 0, -sy, 0, cy};
        double[] pitch = {1, 0, 0, 0, cp, -sp, 0, sp, cp};
        double[] roll = {cr, -sr, 0, sr, cr, 0, 0, 0, 1};
        System.arraycopy(mul(mul(yaw, pitch), roll), 0, m, 0, 9);
        return this;
    }

    public RotationMatrix multiply(RotationMatrix other) {
        System.arraycopy(mul(m, other.m), 0, m, 0, 9);
        return this;
    }

    private static double[] mul(double[] a, double[] b) {
        double[] out = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                out[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        return out;
    }
}
