// Stand-in for Minecraft's ChunkAccess: only the members this project uses (a 16x16 column view of a level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;

    public ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public int m_5885_(Heightmap.Types type, int x, int z) {
        return level.m_6924_(type, pos.f_45578_ * 16 + (x & 15), pos.f_45579_ * 16 + (z & 15)) - 1;
    }

    @Override
    public BlockState m_8055_(BlockPos p) {
        return level.m_8055_(p);
    }
}
