// Stand-in for Minecraft's DamageSources: only the members this project uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269264_() { return new DamageSource(DamageTypes.GENERIC); }

    public DamageSource m_287172_() { return new DamageSource(DamageTypes.f_268724_); }

    public DamageSource m_269425_() { return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD); }

    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268464_, player, player); }

    public DamageSource m_269036_(Entity source, Entity attacker) {
        return new DamageSource(attacker instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, source, attacker);
    }

    public DamageSource m_269390_(Entity projectile, Entity thrower) {
        return new DamageSource(DamageTypes.THROWN, projectile, thrower);
    }
}
