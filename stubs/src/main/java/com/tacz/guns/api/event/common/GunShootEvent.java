// Stand-in for TaCZ's GunShootEvent: only the members this project uses.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** Posted on the Forge bus when an entity fires a gun. */
public class GunShootEvent extends Event {
    private final LivingEntity shooter;
    private final LogicalSide logicalSide;

    public GunShootEvent(LivingEntity shooter, LogicalSide logicalSide) {
        this.shooter = shooter;
        this.logicalSide = logicalSide;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }
}
