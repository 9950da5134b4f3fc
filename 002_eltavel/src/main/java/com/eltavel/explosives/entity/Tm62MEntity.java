/*
 * An anti-tank mine entity that ignores players on foot. Collision checks look for entities that
 * pass shouldTrigger and for vehicles reported by MtsProjectileCompat in a wider box, and either
 * one calls detonate. Detonation runs behind the beginDetonation guard. It hits vehicles along
 * nine rays for 130 damage, marks the spot, makes a block-affecting blast of strength 13, and
 * notifies clients within 320 blocks with packet type 0 before removing the mine.
 */
package com.eltavel.explosives.entity;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.explosives.Explosives;
import com.eltavel.explosives.event.MineEventHandler;
import com.eltavel.explosives.network.ExplosivesChannel;
import com.eltavel.explosives.network.MineExplosionS2CPacket;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class Tm62MEntity extends BaseMineEntity {
    private static final float MTS_MINE_DAMAGE = 130.0F;
    private static final double MTS_TRIGGER_RADIUS = 0.5;
    private static final double MTS_TRIGGER_HEIGHT = 0.5;

    public Tm62MEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public Tm62MEntity(Level level, double x, double y, double z, LivingEntity owner) {
        this(Explosives.TM_62M_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        if (owner != null) {
            this.setOwnerUUID(owner.m_20148_());
        }
    }

    @Override
    protected void checkCollisions() {
        List<Entity> nearby = this.m_9236_().m_6249_(this,
                this.m_20191_().m_82377_(0.2, 0.5, 0.2),
                e -> !e.m_5833_() && e.m_6087_());

        for (Entity entity : nearby) {
            if (shouldTrigger(entity)) {
                detonate();
                return;
            }
        }

        // The vehicle box uses 0.5 for all three values, compared with 0.2/0.5/0.2 for the entity
        // scan.
        AABB mtsTriggerBox = this.m_20191_().m_82377_(MTS_TRIGGER_RADIUS, MTS_TRIGGER_HEIGHT, MTS_TRIGGER_RADIUS);
        if (MtsProjectileCompat.hasMtsVehicleInBox(this, mtsTriggerBox)) {
            detonate();
        }
    }

    /**
     * Players on foot never set off the TM-62M; boats, minecarts, horses,
     * ridden entities and large entities do.
     */
    @Override
    protected boolean shouldTrigger(Entity entity) {
        // The player test comes first, so a player returns false even when a later check would
        // hold.
        if (entity instanceof Player) {
            return false;
        }
        if (entity instanceof Boat || entity instanceof AbstractMinecart) {
            return true;
        }
        if (entity instanceof AbstractHorse) {
            return true;
        }
        if (!entity.m_20197_().isEmpty()) {
            return true;
        }
        // Size fallback: a width above 1.0 or a height above 2.0 triggers. For example, an entity
        // 1.4 wide fires, while one 0.9 wide and 1.8 tall does not.
        return entity.m_20205_() > 1.0F || entity.m_20206_() > 2.0F;
    }

    @Override
    public void detonate() {
        if (!beginDetonation()) return;

        // Vehicles take their blast damage before the world explosion happens.
        attackMtsVehicle();

        MineEventHandler.markMineExplosion(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_());
        this.m_9236_().m_255278_(this, null, null,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                13.0F, false, Level.ExplosionInteraction.BLOCK, false);

        ExplosivesChannel.CHANNEL.send(
                PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        320.0, this.m_9236_().m_46472_())),
                new MineExplosionS2CPacket(
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        (byte) 0));

        this.m_146870_();
    }

    private void attackMtsVehicle() {
        Vec3 origin = this.m_20182_().m_82520_(0.0, 0.08, 0.0);
        // Ray endpoints: one 2.4 straight up, four 1.15 out along the axes at 1.05 up, and four
        // corner points 1.65 by 0.65 out at 0.7 up. All are measured from an origin 0.08 above the
        // mine.
        Vec3[] rays = {
                origin.m_82520_(0.0, 2.4, 0.0),
                origin.m_82520_(1.15, 1.05, 0.0),
                origin.m_82520_(-1.15, 1.05, 0.0),
                origin.m_82520_(0.0, 1.05, 1.15),
                origin.m_82520_(0.0, 1.05, -1.15),
                origin.m_82520_(1.65, 0.7, 0.65),
                origin.m_82520_(1.65, 0.7, -0.65),
                origin.m_82520_(-1.65, 0.7, 0.65),
                origin.m_82520_(-1.65, 0.7, -0.65)
        };
        MtsProjectileCompat.attackMultipartMineBlast(this, this.m_269323_(),
                origin, rays, MTS_MINE_DAMAGE);
    }

    @Override
    public ItemStack getDefusedItem() {
        return new ItemStack(Explosives.TM_62M.get());
    }
}
