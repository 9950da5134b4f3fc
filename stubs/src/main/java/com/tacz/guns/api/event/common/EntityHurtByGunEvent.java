// Stand-in for TaCZ's EntityHurtByGunEvent: only the members this project uses.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** Posted on the Forge bus when a gun bullet hurts an entity. */
public class EntityHurtByGunEvent extends Event {
    private final Entity bullet;
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    private final float baseAmount;
    private final boolean isHeadShot;
    private final LogicalSide logicalSide;

    public EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, float baseAmount, boolean isHeadShot, LogicalSide logicalSide) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.baseAmount = baseAmount;
        this.isHeadShot = isHeadShot;
        this.logicalSide = logicalSide;
    }

    public Entity getBullet() {
        return bullet;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public float getBaseAmount() {
        return baseAmount;
    }

    public boolean isHeadShot() {
        return isHeadShot;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }

    /** Before the damage is dealt; cancelling stops it. */
    @Cancelable
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Entity bullet, Entity hurtEntity, LivingEntity attacker, float baseAmount, boolean isHeadShot, LogicalSide logicalSide) {
            super(bullet, hurtEntity, attacker, baseAmount, isHeadShot, logicalSide);
        }
    }
}
