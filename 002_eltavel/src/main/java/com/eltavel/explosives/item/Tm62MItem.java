/*
 * Mine item whose spawnMine creates a Tm62MEntity at the player's coordinates, with m_20186_()
 * raised by 0.5 and the player passed in. It gives the entity m_20154_().m_82490_(0.5) via
 * m_20256_ before adding it to the level.
 */
package com.eltavel.explosives.item;

import com.eltavel.explosives.entity.Tm62MEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Tm62MItem extends BaseMineItem {
  public Tm62MItem(Item.Properties properties) {
    super(properties);
  }

  @Override
  protected void spawnMine(Level level, Player player) {
    Tm62MEntity mine = new Tm62MEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), player);
    mine.m_20256_(player.m_20154_().m_82490_(0.5));
    level.m_7967_(mine);
  }
}
