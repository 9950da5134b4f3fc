// Stand-in for Minecraft's GlobalPos: only the members this project uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }

    public ResourceKey<Level> m_122640_() { return dimension; }
    public BlockPos m_122646_() { return pos; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPos g && dimension.equals(g.dimension) && pos.equals(g.pos);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(dimension, pos);
    }
}
