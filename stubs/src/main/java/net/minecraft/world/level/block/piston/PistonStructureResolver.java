// Stand-in for Minecraft's PistonStructureResolver: only the members this project uses (a straight line of blocks in front of the piston).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class PistonStructureResolver {
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? pistonDirection : pistonDirection.m_122424_();
    }

    /**
     * Both lists stay empty here; Minecraft's resolve step fills them.
     */
    public List<BlockPos> m_60436_() {
        return toPush;
    }

    public List<BlockPos> m_60437_() {
        return toDestroy;
    }
}
