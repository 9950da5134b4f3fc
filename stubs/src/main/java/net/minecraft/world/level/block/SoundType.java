// Stand-in for Minecraft's SoundType: only the members this project uses.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, SoundEvents.f_12639_);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F, SoundEvents.f_12639_);

    private final float volume;
    private final float pitch;
    private final SoundEvent hitSound;

    public SoundType(float volume, float pitch, SoundEvent hitSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.hitSound = hitSound;
    }

    public float m_56773_() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
