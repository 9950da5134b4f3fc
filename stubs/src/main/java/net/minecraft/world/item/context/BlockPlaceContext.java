// Stand-in for Minecraft's BlockPlaceContext: only the members this project uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockPos pos) {
        super(level, player, hand, itemStack, pos);
    }

    public Direction m_8125_() {
        Player player = m_43723_();
        if (player == null) return Direction.NORTH;
        int index = (int) Math.floor(player.m_146908_() / 90.0 + 0.5) & 3;
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[index];
    }
}
