/*
 * Lepestok mine that detonates when a living entity passing shouldTrigger, or an MTS ground
 * device, enters a small box around it. Detonation applies armor-reduced status effects to the
 * first qualifying living entity beside it and strikes MTS ground devices along five short upward
 * rays. It also flags the blast for MineEventHandler, triggers a vanilla explosion that leaves
 * blocks intact, and sends a particle packet to nearby clients before removing itself.
 */
package com.eltavel.explosives.entity;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.explosives.Explosives;
import com.eltavel.explosives.event.MineEventHandler;
import com.eltavel.explosives.network.ExplosivesChannel;
import com.eltavel.explosives.network.MineExplosionS2CPacket;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Lepestok anti-personnel mine.
 *
 * <p>Triggered when a living entity enters the area just above the device. On detonation the first
 * living entity next to it receives effects whose strength and duration are reduced by worn boots and leggings.</p>
 */
public class LepestokEntity extends BaseMineEntity {
    /**
     * Fixed damage passed to the MTS ground-device blast on detonation.
     */
    private static final float MTS_GROUND_DEVICE_DAMAGE = 10.0F;

    public LepestokEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public LepestokEntity(Level level, double x, double y, double z, LivingEntity owner) {
        this(Explosives.LEPESTOK_ENTITY.get(), level);
        m_6034_(x, y, z);
        // A null owner leaves the owner UUID unset.
        if (owner != null) {
            setOwnerUUID(owner.m_20148_());
        }
    }

    @Override
    protected void checkCollisions() {
        // Scan entities within the detonation column area
        List<Entity> entities = this.m_9236_().m_6249_(this,
                this.m_20191_().m_82377_(0.2, 0.5, 0.2),
                e -> !e.m_5833_() && e.m_6087_() && e instanceof LivingEntity);

        // Spectators and non-pickable entities are filtered out before shouldTrigger is consulted,
        // and the first accepted entity ends the scan.
        for (Entity entity : entities) {
            if (shouldTrigger(entity)) {
                detonate();
                return;
            }
        }

        // Uses the same box as the entity scan, so an MTS ground device triggers the mine from the
        // same area a walker would.
        AABB mtsTriggerBox = this.m_20191_().m_82377_(0.2, 0.5, 0.2);
        if (MtsProjectileCompat.hasMtsGroundDeviceInBox(this, mtsTriggerBox)) {
            detonate();
        }
    }

    @Override
    public void detonate() {
        // Everything below runs only when beginDetonation returns true; on a client the method
        // stops right after that call.
        if (!beginDetonation())
            return;

        if (!(m_9236_() instanceof ServerLevel))
            return;

        // Area just around the mine
        AABB frontBox = this.m_20191_().m_82400_(0.2);

        // Apply effects to the first living entity, reduced by foot and leg armor
        List<Entity> listEntity = m_9236_().m_142425_(EntityTypeTest.m_156916_(Entity.class),
                frontBox, (other) -> other != this && (other.m_20191_().m_82309_() > 0.4)).stream().toList();
        for (Entity entity : listEntity) {
            if (entity != null) {
                if (entity instanceof LivingEntity living) {
                    // Base strength is amplifier 3 for 600 ticks. Each of boots and leggings, if
                    // worn, removes one amplifier level, 100 ticks, and 10 ticks per armor defense
                    // point. Example: boots with defense 2 and leggings with defense 5 give
                    // amplifier 1 and 600 - 120 - 150 = 330 ticks.
                    int baseAmplifier = 3;
                    int baseDuration = 600;
                    ItemStack boot = living.m_6844_(EquipmentSlot.FEET);
                    ItemStack leggings = living.m_6844_(EquipmentSlot.LEGS);
                    if (!boot.m_41619_()) {
                        baseAmplifier--;
                        baseDuration -= 100;
                        Item bootItem = boot.m_41720_();
                        if (bootItem instanceof ArmorItem armorItem) {
                            baseDuration -= armorItem.m_40404_() * 10;
                        }
                    }
                    if (!leggings.m_41619_()) {
                        baseAmplifier--;
                        baseDuration -= 100;
                        Item legsItem = leggings.m_41720_();
                        if (legsItem instanceof ArmorItem armorItem) {
                            baseDuration -= armorItem.m_40404_() * 10;
                        }
                    }

                    living.m_147207_(new MobEffectInstance(MobEffects.f_19597_,
                            Math.max(baseDuration, 20), baseAmplifier, false, false), this.m_269323_());
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19613_,
                            Math.max(baseDuration, 20), baseAmplifier, false, false), this.m_269323_());
                    // The third effect ignores armor and always lasts 30 ticks at amplifier 0.
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19610_,
                            30, 0, false, false), this.m_269323_());
                    // Only the first living entity found in the box is affected.
                    break;
                }
            }
        }

        Vec3 origin = getMineBlastOrigin();
        MtsProjectileCompat.attackMultipartGroundDeviceMineBlast(this, this.m_269323_(), origin,
                getGroundDeviceRays(origin), MTS_GROUND_DEVICE_DAMAGE);

        // Mark this explosion for the mine event handler
        MineEventHandler.markMineExplosion(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_());

        // Explosion of power 2.0 with no fire; interaction NONE leaves blocks intact.
        m_9236_().m_255278_(this, null, null, m_20185_(), m_20186_(), m_20189_(), 2.0F, false, Level.ExplosionInteraction.NONE, false);

        // Sync client particle cloud
        ExplosivesChannel.CHANNEL.send(
                PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(this.m_20185_(), this.m_20186_(), this.m_20189_(), 320.0, this.m_9236_().m_46472_())),
                new MineExplosionS2CPacket(m_20185_(), m_20186_(), m_20189_(), (byte)1));

        this.m_146870_();
    }

    private Vec3 getMineBlastOrigin() {
        // Lifted 0.04 so the blast origin sits just above the mine instead of inside the ground.
        return m_20182_().m_82520_(0.0, 0.04, 0.0);
    }

    private Vec3[] getGroundDeviceRays(Vec3 origin) {
        // One ray points 0.8 straight up; four point 0.55 up and 0.25 out along +X, -X, +Z and -Z,
        // covering a narrow cone above the mine.
        return new Vec3[] {
                origin.m_82520_(0.0, 0.8, 0.0),
                origin.m_82520_(0.25, 0.55, 0.0),
                origin.m_82520_(-0.25, 0.55, 0.0),
                origin.m_82520_(0.0, 0.55, 0.25),
                origin.m_82520_(0.0, 0.55, -0.25)
        };
    }

    @Override
    public ItemStack getDefusedItem() {
        // Returns a new Lepestok item stack on each call.
        return new ItemStack(Explosives.LEPESTOK.get());
    }
}
