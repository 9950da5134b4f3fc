package com.eltavel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import ru.liko.tacz_mechanics.movement.client.MovementClientHandler;

/**
 * Finds the client player that owns a lean state for PlayerStateMixin, which reaches it by
 * reflection so that client classes load only on the client.
 */
public final class PlayerStateClientHelper {
    public static Player getPlayer(java.lang.Object state) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level, as before a world loads, no player can own the state.
        if (mc.f_91073_ == null) return null;
        // Scans every player in the client level, so leaning works for remote players' states
        // too, not only the local one.
        for (Player p : mc.f_91073_.m_6907_()) {
            // This compares by identity: the player must own this exact state object.
            if (MovementClientHandler.getStateForPlayer(p) == state) {
                return p;
            }
        }
        // Null means no player in the level owns that state.
        return null;
    }
}
