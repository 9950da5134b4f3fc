// Stand-in for Minecraft's MobEffectInstance: only the members this project uses.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    public final int duration;
    public final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() { return effect; }
}
