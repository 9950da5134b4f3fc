/*
 * An iron-tier shovel whose use never ends on its own. Clicking a block or air both start using
 * the item and swing the hand, and the long use duration keeps the use tick firing while the
 * button is held. Each tick, elapsed use time is counted back from that duration, and every ninth
 * tick triggers another swing. Rendering goes through GeckoLib with a renderer created lazily on
 * the client, and no animation controllers are registered.
 */
package com.eltavel.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeckoLib-rendered shovel that keeps swinging while it is held in use. */
public final class FLPVShovelItem extends ShovelItem implements GeoItem {
	/**
	 * GeckoLib per-item animation state, handed out by getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public FLPVShovelItem(Item.Properties properties) {
		// Iron tier, attack damage 1.5 and attack speed -3.0, passed to the standard ShovelItem
		// constructor.
		super(Tiers.IRON, 1.5F, -3.0F, properties);
	}

	/**
	 * Returns PASS when the context has no player, so nothing starts; otherwise it returns a
	 * side-dependent success.
	 */
	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Player player = context.m_43723_();
		if (player == null) return InteractionResult.PASS;
		
		// Start using and trigger swing animation on block use
		player.m_6672_(context.m_43724_());
		player.m_21011_(context.m_43724_(), true);
		
		return InteractionResult.m_19078_(context.m_43725_().f_46443_);
	}

	/**
	 * Starts use in the given hand even when aimed at nothing, and returns the stack unchanged in
	 * a consume result.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Force swing animation even if no target (air use)
		player.m_6672_(hand);
		player.m_21011_(hand, true);
		return InteractionResultHolder.m_19096_(stack);
	}

	/**
	 * Also the base for the elapsed-tick count in the use tick, so the 9-tick rhythm holds for any
	 * value because both read this method.
	 */
	@Override
	public int m_8105_(ItemStack stack) {
		return 72000; // Allow indefinite holding
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.NONE; // No default item use animation
	}

	/**
	 * Elapsed ticks are 72000 minus the remaining ticks: 71991 remaining gives 9 and a swing,
	 * while 71990 gives 10 and none. Entities that are not players never swing.
	 */
	@Override
	public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
		// Repeat swing animation periodically while holding
		if (living instanceof Player player) {
			// Swing every 9 ticks while using
			if ((m_8105_(stack) - remainingUseDuration) % 9 == 0) {
				player.m_21011_(player.m_7655_(), true);
			}
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// No item controller
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			private FLPVShovelItemRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// Built on the first request and reused after that, so the renderer is only
				// constructed once the client asks for it.
				if (this.renderer == null) this.renderer = new FLPVShovelItemRenderer();
				return renderer;
			}
		});
	}
}
