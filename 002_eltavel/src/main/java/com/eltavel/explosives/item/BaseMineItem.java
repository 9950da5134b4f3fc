/*
 * Abstract base for GeckoLib-animated mine items. On use, it calls the subclass's spawnMine when
 * level.f_46443_ is false, then calls m_41524_(this, 20) on the player's m_36335_() and takes one
 * item unless f_35937_ is set. No animation controllers are registered. On the client, a
 * MineItemRenderer is built on first request; if that throws, the error is logged once and the
 * default renderer is used from then on.
 */
package com.eltavel.explosives.item;

import com.eltavel.FLPV;
import com.eltavel.explosives.client.render.MineItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class BaseMineItem extends Item implements GeoItem {
  private final AnimatableInstanceCache cache;

  public BaseMineItem(Item.Properties properties) {
    super(properties);
    this.cache = GeckoLibUtil.createInstanceCache(this);
  }

  @Override
  public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, @NotNull InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // Only spawning is side-checked; the m_41524_ call and the stack shrink below run on both
    // sides.
    if (!level.f_46443_) {
      spawnMine(level, player);
    }
    player.m_36335_().m_41524_(this, 20);
    if (!player.m_150110_().f_35937_) {
      stack.m_41774_(1);
    }
    return InteractionResultHolder.m_19090_(stack);
  }

  /**
   * Subclasses build the mine entity and add it to the level; this is only called when f_46443_ is
   * false.
   */
  protected abstract void spawnMine(Level level, Player player);

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }

  @Override
  public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new IClientItemExtensions() {
      private MineItemRenderer renderer;
      // Once set, construction is never retried and every request gets the default renderer.
      private boolean failed;

      @Override
      public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null && !failed) {
          try {
            renderer = new MineItemRenderer();
          } catch (Throwable t) {
            failed = true;
            FLPV.LOGGER.error("FrontPole: MineItemRenderer init failed; using default item renderer", t);
          }
        }
        return renderer != null ? renderer : IClientItemExtensions.super.getCustomRenderer();
      }
    });
  }
}
