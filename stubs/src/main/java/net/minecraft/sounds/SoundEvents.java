// Stand-in for Minecraft's SoundEvents: only the members this project uses (sounds do nothing here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * These ids differ from the game's real sound ids.
     */
    public static final SoundEvent f_11671_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_11671"));
    public static final SoundEvent f_11678_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_11678"));
    public static final SoundEvent f_12316_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_12316"));
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_12490")));
    public static final SoundEvent f_12497_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_12497"));
    public static final SoundEvent f_12630_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_12630"));
    public static final SoundEvent f_12639_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "sound_12639"));
}
