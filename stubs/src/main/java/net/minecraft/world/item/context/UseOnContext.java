// Stand-in for Minecraft's UseOnContext: only the members this project uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final Level level;
    private final BlockPos pos;
    private final ItemStack itemStack;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.pos = pos;
    }

    public Player m_43723_() { return player; }

    public InteractionHand m_43724_() { return hand; }

    public Level m_43725_() { return level; }
}
