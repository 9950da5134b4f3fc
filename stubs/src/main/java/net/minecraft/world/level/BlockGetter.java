// Stand-in for Minecraft's BlockGetter: only the members this project uses.
package net.minecraft.world.level;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    /** Walks the ray in small steps and returns the first block whose shape it crosses, else a MISS. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        Set<BlockPos> seen = new LinkedHashSet<>();
        int steps = Math.max(1, (int) Math.ceil(len / 0.1D));
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(d.m_82490_((double) i / steps)));
            if (!seen.add(pos)) {
                continue;
            }
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            VoxelShape shape = ctx.m_45694_(state, this, pos);
            BlockHitResult best = null;
            double bestDist = Double.MAX_VALUE;
            for (AABB box : shape.m_83299_()) {
                AABB at = box.m_82338_(pos);
                var hit = at.m_82390_(from) ? Optional.of(from) : at.m_82371_(from, to);
                if (hit.isPresent() && hit.get().m_82557_(from) < bestDist) {
                    bestDist = hit.get().m_82557_(from);
                    // The face comes from the ray's main axis, not from the box face crossed as in
                    // the game.
                    best = new BlockHitResult(hit.get(), Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), pos, false);
                }
            }
            if (best != null) {
                return best;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
