/*
 * An anti-personnel mine entity. Each collision check scans a small box around the mine for living
 * entities, then for ground devices reported by MtsProjectileCompat, and the first match calls
 * detonate. Detonation hits ground devices along five short rays and marks the spot through
 * MineEventHandler. It then makes a blast that uses ExplosionInteraction.NONE, sends nearby
 * clients a MineExplosionS2CPacket with type 2, and removes the mine.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class Pmn1Entity extends BaseMineEntity {
    /**
     * Damage passed to the multipart ground-device blast; the anti-tank mine passes 130 for its
     * own vehicle blast.
     */
    private static final float MTS_GROUND_DEVICE_DAMAGE = 40.0F;

    public Pmn1Entity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public Pmn1Entity(Level level, double x, double y, double z, LivingEntity owner) {
        this(Explosives.PMN_1_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        if (owner != null) {
            this.setOwnerUUID(owner.m_20148_());
        }
    }

    @Override
    protected void checkCollisions() {
        List<Entity> nearby = this.m_9236_().m_6249_(this,
                this.m_20191_().m_82377_(0.2, 0.5, 0.2),
                e -> !e.m_5833_() && e.m_6087_() && e instanceof LivingEntity);

        for (Entity entity : nearby) {
            // shouldTrigger comes from the base class. Returning right after detonate keeps the
            // ground-device check below from running on a mine that has already fired.
            if (shouldTrigger(entity)) {
                detonate();
                return;
            }
        }

        AABB mtsTriggerBox = this.m_20191_().m_82377_(0.2, 0.5, 0.2);
        if (MtsProjectileCompat.hasMtsGroundDeviceInBox(this, mtsTriggerBox)) {
            detonate();
        }
    }

    @Override
    public void detonate() {
        // Everything below runs only when beginDetonation returns true. The ground-device hit
        // comes before the world explosion, and the mine is removed last.
        if (!beginDetonation()) return;

        Vec3 origin = getMineBlastOrigin();
        MtsProjectileCompat.attackMultipartGroundDeviceMineBlast(this, this.m_269323_(),
                origin, getGroundDeviceRays(origin), MTS_GROUND_DEVICE_DAMAGE);

        MineEventHandler.markMineExplosion(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_());
        this.m_9236_().m_255278_(this, null, null,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                4.0F, false, Level.ExplosionInteraction.NONE, false);

        ExplosivesChannel.CHANNEL.send(
                PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        320.0, this.m_9236_().m_46472_())),
                new MineExplosionS2CPacket(
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        (byte) 2));

        this.m_146870_();
    }

    private Vec3 getMineBlastOrigin() {
        return this.m_20182_().m_82520_(0.0, 0.06, 0.0);
    }

    private Vec3[] getGroundDeviceRays(Vec3 origin) {
        // Ray endpoints from the origin: one 1.0 straight up, and four at 0.75 up pushed 0.35 out
        // along +x, -x, +z and -z. For example, origin (0, 64.06, 0) gives the +x point (0.35,
        // 64.81, 0).
        return new Vec3[] {
                origin.m_82520_(0.0, 1.0, 0.0),
                origin.m_82520_(0.35, 0.75, 0.0),
                origin.m_82520_(-0.35, 0.75, 0.0),
                origin.m_82520_(0.0, 0.75, 0.35),
                origin.m_82520_(0.0, 0.75, -0.35)
        };
    }

    @Override
    public ItemStack getDefusedItem() {
        return new ItemStack(Explosives.PMN_1.get());
    }
}
