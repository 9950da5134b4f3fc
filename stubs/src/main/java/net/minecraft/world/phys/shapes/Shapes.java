// Stand-in for Minecraft's Shapes: only the members this project uses.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /**
     * A box under 1.0E-7 thick still makes a one-box shape here, while Minecraft gives the empty
     * shape.
     */
    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static double m_193135_(Direction.Axis axis, AABB moving, Iterable<VoxelShape> shapes, double distance) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(distance) < 1.0E-7D) {
                return 0.0D;
            }
            distance = shape.m_83259_(axis, moving, distance);
        }
        return distance;
    }

    static double collideBox(Direction.Axis axis, AABB m, AABB b, double d) {
        boolean overlapX = m.f_82291_ > b.f_82288_ + 1.0E-7D && m.f_82288_ < b.f_82291_ - 1.0E-7D;
        boolean overlapY = m.f_82292_ > b.f_82289_ + 1.0E-7D && m.f_82289_ < b.f_82292_ - 1.0E-7D;
        boolean overlapZ = m.f_82293_ > b.f_82290_ + 1.0E-7D && m.f_82290_ < b.f_82293_ - 1.0E-7D;
        double mMin, mMax, bMin, bMax;
        switch (axis) {
            case X -> {
                if (!overlapY || !overlapZ) return d;
                mMin = m.f_82288_; mMax = m.f_82291_; bMin = b.f_82288_; bMax = b.f_82291_;
            }
            case Y -> {
                if (!overlapX || !overlapZ) return d;
                mMin = m.f_82289_; mMax = m.f_82292_; bMin = b.f_82289_; bMax = b.f_82292_;
            }
            default -> {
                if (!overlapX || !overlapY) return d;
                mMin = m.f_82290_; mMax = m.f_82293_; bMin = b.f_82290_; bMax = b.f_82293_;
            }
        }
        if (d > 0.0D && mMax <= bMin + 1.0E-7D) {
            return Math.min(d, bMin - mMax);
        }
        if (d < 0.0D && mMin >= bMax - 1.0E-7D) {
            return Math.max(d, bMax - mMin);
        }
        return d;
    }
}
