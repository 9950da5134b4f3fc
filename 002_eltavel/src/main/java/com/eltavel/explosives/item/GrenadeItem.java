/*
 * Thrown grenade item whose fuse, impact flag, shrapnel and blast values are fixed per item in the
 * constructor and copied onto each GrenadeEntity at release. Starting use calls m_6672_ and plays
 * PINPULL. Release acts only for a Player, on the side where f_46443_ is false, and measures the
 * hold: holds of 3 or less throw nothing. Longer holds spawn a grenade whose speed and remaining
 * fuse depend on the hold, play THROW_OVERHAND, take one item unless f_35937_ is set, and call
 * m_41524_ with 20. The client renderer is built lazily with a logged fallback.
 */
package com.eltavel.explosives.item;

import com.eltavel.FLPV;
import com.eltavel.explosives.Explosives;
import com.eltavel.explosives.client.render.GrenadeItemRenderer;
import com.eltavel.explosives.entity.GrenadeEntity;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GrenadeItem extends Item implements GeoItem {
  /**
   * All eight settings pass unchanged to GrenadeEntity.setConfiguration; fuseTime also feeds
   * m_8105_ and bounds the fuse left after holding.
   */
  private final int fuseTime;
  private final boolean isImpact;
  private final int shrapnelCount;
  private final float shrapnelDamage;
  private final double shrapnelRange;
  private final float blastLethalRadius;
  private final float blastMaxRadius;
  private final float shrapnelSpeedCap;

  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  public GrenadeItem(Item.Properties properties, int fuseTime, boolean isImpact, int shrapnelCount,
                     float shrapnelDamage, double shrapnelRange,
                     float blastLethalRadius, float blastMaxRadius, float shrapnelSpeedCap) {
    super(properties);
    this.fuseTime = fuseTime;
    this.isImpact = isImpact;
    this.shrapnelCount = shrapnelCount;
    this.shrapnelDamage = shrapnelDamage;
    this.shrapnelRange = shrapnelRange;
    this.blastLethalRadius = blastLethalRadius;
    this.blastMaxRadius = blastMaxRadius;
    this.shrapnelSpeedCap = shrapnelSpeedCap;
  }

  public int getFuseTime() {
    return fuseTime;
  }

  public boolean isImpact() {
    return isImpact;
  }

  public int getShrapnelCount() {
    return shrapnelCount;
  }

  public float getShrapnelDamage() {
    return shrapnelDamage;
  }

  public double getShrapnelRange() {
    return shrapnelRange;
  }

  public float getBlastLethalRadius() {
    return blastLethalRadius;
  }

  public float getBlastMaxRadius() {
    return blastMaxRadius;
  }

  public float getShrapnelSpeedCap() {
    return shrapnelSpeedCap;
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack itemstack = player.m_21120_(hand);

    // The pin-pull sound below plays on every start, even when the hold turns out too short to
    // throw.
    player.m_6672_(hand);

    // Initial Pin-Pull Sound
    level.m_6263_((Player) null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        Explosives.PINPULL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

    // Nothing is consumed here; the stack only shrinks on a successful release.
    return InteractionResultHolder.m_19096_(itemstack);
  }

  @Override
  public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
    if (!level.f_46443_ && livingEntity instanceof Player player) {
      // Hold length is m_8105_ minus timeLeft. For example, fuseTime 60 gives m_8105_ 80, and
      // releasing at timeLeft 65 gives 15.
      int usingTime = this.m_8105_(stack) - timeLeft;
      // Short holds spend no item and skip the m_41524_ call as well.
      if (usingTime > 3) {
        // Speed is hold/10 capped at 1.5, which is reached from a hold of 15. For example, 8 gives
        // 0.8 and 30 gives 1.5.
        float power = Math.min((usingTime) / 10.0F, 1.5F);
        float speed = power;

        GrenadeEntity grenadeEntity = new GrenadeEntity(Explosives.GRENADE_ENTITY.get(), player, level);
        grenadeEntity.m_37446_(stack.m_255036_(1));
        // Fuse left is fuseTime minus the hold, floored at 20. For example, fuseTime 60 held 15
        // gives 45, and held 50 gives 20.
        grenadeEntity.setConfiguration(Math.max(20, fuseTime - usingTime),
            this.isImpact, this.shrapnelCount, this.shrapnelDamage, this.shrapnelRange,
            this.blastLethalRadius, this.blastMaxRadius, this.shrapnelSpeedCap);

        grenadeEntity.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, 0.0F);

        // Configuration and launch happen before the entity is added, so it enters the level
        // already set up.
        level.m_7967_(grenadeEntity);

        // Throw sound
        level.m_6263_((Player) null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            Explosives.THROW_OVERHAND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        if (!player.m_150110_().f_35937_) {
          stack.m_41774_(1);
        }

        // Applied on every successful throw, including when f_35937_ is set.
        player.m_36335_().m_41524_(this, 20);
      }
    }
  }

  @Override
  public int m_8105_(ItemStack stack) {
    // At least 80, so even with a short fuse a hold can reach the 1.5 speed cap at 15. A fuseTime
    // above 80 raises the limit to fuseTime.
    return Math.max(80, this.fuseTime);
  }

  @Override
  public UseAnim m_6164_(ItemStack stack) {
    return UseAnim.SPEAR;
  }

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
      private GrenadeItemRenderer renderer;
      private boolean failed;

      @Override
      public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Built on first request only; a failure sets failed so later requests skip construction.
        if (renderer == null && !failed) {
          try {
            renderer = new GrenadeItemRenderer();
          } catch (Throwable t) {
            failed = true;
            FLPV.LOGGER.error("FrontPole: GrenadeItemRenderer init failed; using default item renderer", t);
          }
        }
        return renderer != null ? renderer : IClientItemExtensions.super.getCustomRenderer();
      }
    });
  }
}
