// Stand-in for Minecraft Transport Simulator's BoundingBoxHitResult: only the members this project uses.
package minecrafttransportsimulator.baseclasses;

public class BoundingBoxHitResult {
    public final BoundingBox box;
    public final Point3D position;
    public final Point3D side;

    public BoundingBoxHitResult(BoundingBox box, Point3D position, Point3D side) {
        this.box = box;
        this.position = position;
        this.side = side;
    }
}
