/*
 * Reacts to two Forge events for mines. Interacting with an IDefusableMine while holding a
 * ShovelItem, on a level whose f_46443_ is false, toggles the mine between buried and exposed,
 * calls m_41622_(1, ...) on the tool and cancels the event. On detonation, an explosion judged to
 * come from a mine has every entity accepted by MtsProjectileCompat.isMtsBuilderEntity removed
 * from its affected list. Mine origin comes from marks queued by markMineExplosion, the
 * explosion's two source entities, or a nearby BaseMineEntity. A mark only counts if it is queued
 * before the matching explosion detonates.
 */
package com.eltavel.explosives.event;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.explosives.entity.BaseMineEntity;
import com.eltavel.explosives.entity.IDefusableMine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "explosives", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MineEventHandler {
  /**
   * Shared by all levels and dimensions. Entries leave only when a matching explosion consumes
   * them, so a mark with no later nearby explosion stays here.
   */
  private static final List<PendingMineExplosion> PENDING_MINE_EXPLOSIONS = new ArrayList<>();

  /**
   * Only queues when level.f_46443_ is false; on the other side the call does nothing.
   */
  public static void markMineExplosion(Level level, double x, double y, double z) {
    if (!level.f_46443_) {
      PENDING_MINE_EXPLOSIONS.add(
          new PendingMineExplosion(level.m_46472_(), new Vec3(x, y, z)));
    }
  }

  @SubscribeEvent
  public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
    Player player = event.getEntity();
    Entity target = event.getTarget();
    InteractionHand hand = event.getHand();
    ItemStack heldItem = player.m_21120_(hand);

    if (target instanceof IDefusableMine mine) {
      // Verifica che il player stia tenendo una pala
      if (heldItem.m_41720_() instanceof ShovelItem && !player.m_9236_().f_46443_) {
        // Se la mina è scoperta e può essere sotterrata
        if (!mine.isBuried() && mine.canBeDefused()) {
          // Sotterra la mina
          mine.setBuried(true);
          player.m_5661_(Component.m_237113_("\u00d0\u0153\u00d0\u00b8\u00d0\u00bd\u00d0\u00b0 \u00d0\u00b7\u00d0\u00b0\u00d0\u00ba\u00d0\u00be\u00d0\u00bf\u00d0\u00b0\u00d0\u00bd\u00d0\u00b0!").m_130940_(ChatFormatting.GREEN), true);
          // Passing hand into the callback ties it to the hand that held the shovel.
          heldItem.m_41622_(1, player, p -> p.m_21190_(hand));
          event.setCanceled(true);
        }
        // Se la mina è già sotterrata, scavala
        else if (mine.isBuried()) {
          // A buried mine is dug up even if canBeDefused() is false. An exposed mine that cannot
          // be defused is left alone, and the event is not cancelled.
          mine.setBuried(false);
          player.m_5661_(Component.m_237113_("\u00d0\u0153\u00d0\u00b8\u00d0\u00bd\u00d0\u00b0 \u00d0\u00be\u00d1\u201a\u00d0\u00ba\u00d0\u00be\u00d0\u00bf\u00d0\u00b0\u00d0\u00bd\u00d0\u00b0!").m_130940_(ChatFormatting.YELLOW), true);
          heldItem.m_41622_(1, player, p -> p.m_21190_(hand));
          event.setCanceled(true);
        }
      }
    }
  }

  @SubscribeEvent
  public static void onMineExplosionDetonate(ExplosionEvent.Detonate event) {
    if (!isMineExplosion(event)) {
      return;
    }

    event.getAffectedEntities().removeIf(MtsProjectileCompat::isMtsBuilderEntity);
  }

  /**
   * Tests run in order and stop at the first match. A queued mark that matches is therefore always
   * consumed, even when a source entity would also have proved mine origin.
   */
  private static boolean isMineExplosion(ExplosionEvent.Detonate event) {
    Vec3 position = event.getExplosion().getPosition();
    if (consumeMarkedMineExplosion(event.getLevel().m_46472_(), position)) {
      return true;
    }

    Entity directSource = event.getExplosion().m_253049_();
    if (directSource instanceof BaseMineEntity) {
      return true;
    }

    Entity indirectSource = event.getExplosion().m_252906_();
    if (indirectSource instanceof BaseMineEntity) {
      return true;
    }

    // As a last resort, any BaseMineEntity in the box built at the blast position with
    // m_82400_(2.0D) counts, whether or not it caused the blast.
    AABB sourceBox = new AABB(position, position).m_82400_(2.0D);
    return !event.getLevel().m_45976_(BaseMineEntity.class, sourceBox).isEmpty();
  }

  /**
   * Scans in insertion order and removes only the first entry in the same dimension whose m_82557_
   * to the blast is at most 4.0. Two marks at one spot therefore need two explosions to clear.
   */
  private static boolean consumeMarkedMineExplosion(
      ResourceKey<Level> dimension, Vec3 position) {
    Iterator<PendingMineExplosion> iterator = PENDING_MINE_EXPLOSIONS.iterator();
    while (iterator.hasNext()) {
      PendingMineExplosion pending = iterator.next();
      if (pending.dimension.equals(dimension) && pending.position.m_82557_(position) <= 4.0D) {
        iterator.remove();
        return true;
      }
    }

    return false;
  }

  /**
   * Holds a queued mark: its dimension key and position, both set once in the constructor.
   */
  private static class PendingMineExplosion {
    private final ResourceKey<Level> dimension;
    private final Vec3 position;

    private PendingMineExplosion(ResourceKey<Level> dimension, Vec3 position) {
      this.dimension = dimension;
      this.position = position;
    }
  }
}
