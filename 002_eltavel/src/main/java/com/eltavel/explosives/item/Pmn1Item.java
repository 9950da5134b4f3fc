/*
 * Mine item whose spawnMine builds a Pmn1Entity at the player's coordinates with m_20186_() raised
 * by 0.5 and the player as last argument. It sets m_20256_ from m_20154_().m_82490_(0.5) and adds
 * the entity to the level.
 */
package com.eltavel.explosives.item;

import com.eltavel.explosives.entity.Pmn1Entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Pmn1Item extends BaseMineItem {
  public Pmn1Item(Item.Properties properties) {
    super(properties);
  }

  @Override
  protected void spawnMine(Level level, Player player) {
    Pmn1Entity mine = new Pmn1Entity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), player);
    mine.m_20256_(player.m_20154_().m_82490_(0.5));
    level.m_7967_(mine);
  }
}
