/*
 * Mine item whose spawnMine, reached through BaseMineItem only where f_46443_ is false, creates a
 * LepestokEntity at the player's position with m_20186_() plus 0.5. It passes the player in,
 * applies m_20154_().m_82490_(0.5) through m_20256_, and adds the entity to the level.
 */
package com.eltavel.explosives.item;

import com.eltavel.explosives.entity.LepestokEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class LepestokItem extends BaseMineItem {
  public LepestokItem(Item.Properties properties) {
    super(properties);
  }

  @Override
  protected void spawnMine(Level level, Player player) {
    LepestokEntity mine = new LepestokEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), player);
    mine.m_20256_(player.m_20154_().m_82490_(0.5));
    level.m_7967_(mine);
  }
}
