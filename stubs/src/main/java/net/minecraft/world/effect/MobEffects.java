// Stand-in for Minecraft's MobEffects: only the members this project uses.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("effect.minecraft.slowness");
    public static final MobEffect f_19610_ = new MobEffect("effect.minecraft.blindness");
    public static final MobEffect f_19613_ = new MobEffect("effect.minecraft.weakness");
}
