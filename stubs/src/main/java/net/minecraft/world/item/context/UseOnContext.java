// Stand-in for Minecraft's UseOnContext: only the members this project uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final Level level;
    private final BlockHitResult hitResult;
    private final ItemStack itemStack;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    protected UseOnContext(UseOnContext other) {
        this(other.level, other.player, other.hand, other.itemStack, other.hitResult);
    }

    public Player m_43723_() { return player; }

    public InteractionHand m_43724_() { return hand; }

    public Level m_43725_() { return level; }

    public ItemStack m_43722_() { return itemStack; }

    /** The clicked block. */
    public BlockPos m_8083_() { return hitResult.m_82425_(); }

    public Direction m_43719_() { return hitResult.m_82434_(); }
}
