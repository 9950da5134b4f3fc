package com.bribevia.event;

import com.bribevia.BribeViaMod;
import com.bribevia.entity.CorpseEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BribeViaMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CorpseEvents {

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only the server makes corpses; the client learns of them as of any other entity.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The corpse is placed at the exact death position, so the test finds it in a small box
        // around that spot.
        CorpseEntity corpse = new CorpseEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
        corpse.setPlayerUUID(player.m_20148_());
        corpse.setPlayerName(player.m_36316_().getName());
        // This must run before the inventory is cleared below, or the corpse would copy an empty
        // inventory.
        corpse.copyFromPlayer(player);
        // The items now live in the corpse, so the player must not drop them as well.
        player.m_150109_().m_6211_();
        // The corpse is added to the world last, so it arrives with its owner and items already
        // set.
        player.m_9236_().m_7967_(corpse);
    }
}
