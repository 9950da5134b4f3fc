package com.eltavel;

import com.eltavel.item.WalkieTalkieItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Helpers shared by the walkie-talkie screen, its packets and the server's transmission tick.
 */
public class WalkieTalkieUtil {

    /**
     * The main hand is checked first, then the off hand; null when neither holds a walkie-talkie.
     */
    public static ItemStack getWalkieTalkieInHand(Player player) {
        ItemStack main = player.m_21205_();
        // When both hands hold one, the main-hand stack is the one returned.
        if (main.m_41720_() instanceof WalkieTalkieItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof WalkieTalkieItem) return off;
        // Callers must check for null; this never returns an empty stack for "none".
        return null;
    }

    /**
     * Plays the sound at a position for everyone nearby; a null player means nobody is left out.
     */
    public static void playLocalWalkieTalkieSound(Level level, double x, double y, double z,
                                                  SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A null player leaves nobody out, so everyone nearby hears the sound.
        level.m_6263_(null, x, y, z, sound, source, volume, pitch);
    }

    /**
     * Only the given player hears the sound, at their own position.
     */
    public static void playWalkieTalkieSoundToPlayer(ServerPlayer player, SoundEvent sound, SoundSource source,
                                                     float volume, float pitch) {
        // The sound plays at the player's own position.
        player.m_6330_(sound, source, volume, pitch);
    }
}
