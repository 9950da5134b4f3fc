// Stand-in for Minecraft's SoundInstance: only the members this project uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    ResourceLocation m_7904_();

    /**
     * Always false here; Minecraft's instances report their relative flag.
     */
    default boolean m_7775_() {
        return false;
    }
}
