// Stand-in for Forge's PistonEvent: Pre is posted before a piston moves blocks and can be cancelled.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonStructureResolver structureHelper;

    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonStructureResolver structureHelper) {
        super(level, pos, level.m_8055_(pos));
        this.direction = direction;
        this.structureHelper = structureHelper;
    }

    public Direction getDirection() {
        return direction;
    }

    public PistonStructureResolver getStructureHelper() {
        return structureHelper;
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonStructureResolver structureHelper) {
            super(level, pos, direction, structureHelper);
        }
    }
}
