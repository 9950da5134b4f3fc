// Stand-in for TaCZ's LivingEntityShoot: only the members this project uses (a mixin target).
package com.tacz.guns.entity.shooter;

import net.minecraft.world.entity.LivingEntity;

public class LivingEntityShoot {
    private final LivingEntity shooter;

    public LivingEntityShoot(LivingEntity shooter) {
        this.shooter = shooter;
    }
}
