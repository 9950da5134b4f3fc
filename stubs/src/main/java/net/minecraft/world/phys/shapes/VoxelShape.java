// Stand-in for Minecraft's VoxelShape: only the members this project uses (a list of boxes).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public List<AABB> m_83299_() {
        return new ArrayList<>(boxes);
    }

    public double m_83259_(Direction.Axis axis, AABB moving, double distance) {
        for (AABB b : boxes) {
            distance = Shapes.collideBox(axis, moving, b, distance);
        }
        return distance;
    }
}
