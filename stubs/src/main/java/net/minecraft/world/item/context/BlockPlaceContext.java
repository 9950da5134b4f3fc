// Stand-in for Minecraft's BlockPlaceContext: only the members this project uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context);
    }

    /** Where the block goes: the clicked block if it is air, else the block next to the clicked face. */
    @Override
    public BlockPos m_8083_() {
        BlockPos clicked = super.m_8083_();
        // Only air counts here; the game also keeps a replaceable clicked block.
        return m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(m_43719_());
    }

    public Direction m_8125_() {
        Player player = m_43723_();
        if (player == null) return Direction.NORTH;
        int index = (int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3;
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[index];
    }
}
