/*
 * A fragment projectile whose hit damage falls off with distance from its start point. Each tick
 * it first tests the segment it just travelled against multipart vehicles through
 * MtsProjectileCompat, then expires past 60 ticks and loses 0.8% of its speed. Entity hits pass a
 * chain of early exits (vehicle kinds, friendly players inside a base, vehicle shielding) before
 * vanilla damage is applied. Block hits break glass, sometimes play a sound, and always remove the
 * fragment.
 */
package com.eltavel.explosives.entity;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.explosives.Explosives;
import com.eltavel.server.FLPVBases;
import com.eltavel.server.FLPVTeams;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class ShrapnelEntity extends ThrowableItemProjectile {
    private static final float ENTITY_DAMAGE_SCALE = 0.6F;
    private static final float ENTITY_MAX_DAMAGE = 8.0F;
    private static final float MTS_DAMAGE_SCALE = 0.08F;
    private static final float MTS_MIN_DAMAGE = 0.1F;
    private static final float MTS_MAX_DAMAGE = 1.25F;

    /**
     * Defaults used when the spawner sets nothing; with no start point a hit deals min(5 * 0.6, 8)
     * = 3.0.
     */
    private float damage = 5.0F;
    private double maxRange = 50.0D;
    /**
     * Only the x,y,z constructor and setStartPos fill this. A fragment built from a shooter keeps
     * it null, which turns off falloff and makes the shielding check use the current position.
     */
    private Vec3 startPos;

    public ShrapnelEntity(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public ShrapnelEntity(EntityType<? extends ThrowableItemProjectile> entityType, double x, double y, double z, Level level) {
        super(entityType, x, y, z, level);
        this.startPos = new Vec3(x, y, z);
    }

    public ShrapnelEntity(EntityType<? extends ThrowableItemProjectile> entityType, LivingEntity shooter, Level level) {
        super(entityType, shooter, level);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setMaxRange(double maxRange) {
        this.maxRange = maxRange;
    }

    public void setStartPos(Vec3 pos) {
        this.startPos = pos;
    }

    private float calculateDamage() {
        // Damage is damage * falloff * 0.6, capped at 8, where falloff = 1 - distance/maxRange but
        // never below 0.1. With 5 and range 50: at 25 blocks falloff 0.5 gives 1.5, and at 45
        // blocks or more the floor gives 0.3. A damage of 20 at the start gives 12, which is
        // capped to 8.
        if (startPos == null) return Math.min(damage * ENTITY_DAMAGE_SCALE, ENTITY_MAX_DAMAGE);
        double dist = this.m_20182_().m_82554_(startPos);
        double falloff = Math.max(0.1, 1.0 - dist / maxRange);
        return Math.min((float) (damage * falloff * ENTITY_DAMAGE_SCALE), ENTITY_MAX_DAMAGE);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42749_;
    }

    @Override
    public void m_8119_() {
        // The position before the parent tick is kept, so the swept segment from old to new can be
        // tested against vehicles that vanilla hit detection skips (see m_5603_).
        Vec3 oldPos = this.m_20182_();
        super.m_8119_();
        // The segment test runs only while the level flag is false, the fragment is still present
        // and it actually moved. A hit there spends the fragment and skips the tick limit and
        // drag.
        if (!this.m_9236_().f_46443_ && !this.m_213877_() && this.m_20182_().m_82557_(oldPos) > 1.0E-7D
                && MtsProjectileCompat.attackMultipartShrapnel(this, oldPos, this.m_20182_(), calculateMtsDamage())) {
            this.spawnHitEffects();
            this.m_146870_();
            return;
        }
        if (this.f_19797_ > 60) {
            this.m_146870_();
        }
        Vec3 v = this.m_20184_();
        // Drag: each tick the velocity is multiplied by 0.992, so after 60 ticks about 62%
        // remains.
        this.m_20334_(v.f_82479_ * 0.992, v.f_82480_ * 0.992, v.f_82481_ * 0.992);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity hitEntity = result.m_82443_();
        // Vehicles in the mts builder family get the segment attack along one step of motion
        // instead of vanilla damage. The method returns here even when that attack reports no hit,
        // which leaves the fragment alive.
        if (isMtsVehicle(hitEntity)) {
            Vec3 start = this.m_20182_();
            Vec3 end = start.m_82549_(this.m_20184_());
            if (MtsProjectileCompat.attackMultipartShrapnel(this, start, end, calculateMtsDamage())) {
                this.spawnHitEffects();
                this.m_146870_();
            }
            return;
        }
        if (isProtectedVehicle(hitEntity)) {
            this.m_146870_();
            return;
        }

        // Shrapnel does not hurt its owner or the owner's teammates while they stand inside any base
        Entity owner = this.m_19749_();
        if (hitEntity instanceof ServerPlayer tgtPlayer) {
            boolean isFriendly = false;
            if (tgtPlayer == owner) {
                isFriendly = true;
            } else if (owner instanceof ServerPlayer ownerPlayer) {
                FLPVTeam tTeam = FLPVTeams.teamOf(tgtPlayer);
                FLPVTeam oTeam = FLPVTeams.teamOf(ownerPlayer);
                // Players count as teammates only when the target's team is playable and is the
                // same object as the owner's.
                if (tTeam.isPlayable() && tTeam == oTeam) isFriendly = true;
            }
            if (isFriendly) {
                double px = tgtPlayer.m_20185_();
                double pz = tgtPlayer.m_20189_();
                boolean inBase = false;
                for (MapBase base : FLPVBases.all()) {
                    // Base bounds are inclusive on both ends and only x and z are compared, so
                    // height does not matter.
                    if (px >= base.minX() && px <= base.maxX() && pz >= base.minZ() && pz <= base.maxZ()) {
                        inBase = true;
                        break;
                    }
                }
                if (inBase) {
                    this.m_146870_();
                    return;
                }
            }
        }
        // Shielding is tested from the start point when one is set, otherwise from the current
        // position; a shielded target takes no damage.
        if (MtsProjectileCompat.isExplosionShieldedByVehicle(startPos != null ? startPos : this.m_20182_(), hitEntity)) {
            this.m_146870_();
            return;
        }

        super.m_5790_(result);
        // f_19802_ is set to 0 just before the damage call. Damage comes from calculateDamage at
        // impact, so falloff uses the impact distance.
        hitEntity.f_19802_ = 0;
        hitEntity.m_6469_(this.m_269291_().m_269390_(this, null), calculateDamage());
        this.spawnHitEffects();
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            BlockPos pos = result.m_82425_();
            BlockState state = serverLevel.m_8055_(pos);
            // Blocks tagged as glass or glass panes are removed by the fragment; other blocks stay
            // intact.
            if (state.m_204336_(Tags.Blocks.GLASS) || state.m_204336_(Tags.Blocks.GLASS_PANES)) {
                serverLevel.m_46796_(2001, pos, Block.m_49956_(state));
                serverLevel.m_46953_(pos, false, this);
            }
            // Hit sound only after the first few ticks, with a 2% chance
            if (this.f_19797_ > 3 && serverLevel.f_46441_.m_188501_() < 0.02F) {
                float volume = 0.15F + serverLevel.f_46441_.m_188501_() * 0.15F;
                float pitch = 0.85F + serverLevel.f_46441_.m_188501_() * 0.30F;
                serverLevel.m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        (SoundEvent) Explosives.SHRAPNEL_HIT.get(),
                        SoundSource.NEUTRAL, volume, pitch);
            }
        }
        this.m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Excluding mts vehicles here keeps vanilla collision from handling them, so they are
        // reached through the swept-segment attack in m_8119_.
        return !isMtsVehicle(entity) && super.m_5603_(entity);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet is used so clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private float calculateMtsDamage() {
        // Vehicle damage is 8% of the entity damage, kept between 0.1 and 1.25. For example, 3.0
        // gives 0.24, and 1.0 gives 0.08, which is raised to 0.1.
        return Mth.m_14036_(calculateDamage() * MTS_DAMAGE_SCALE, MTS_MIN_DAMAGE, MTS_MAX_DAMAGE);
    }

    private void spawnHitEffects() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            if (this.f_19797_ > 3 && serverLevel.f_46441_.m_188501_() < 0.02F) {
                float volume = 0.15F + serverLevel.f_46441_.m_188501_() * 0.15F;
                float pitch = 0.85F + serverLevel.f_46441_.m_188501_() * 0.30F;
                serverLevel.m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        (SoundEvent) Explosives.SHRAPNEL_HIT.get(),
                        SoundSource.NEUTRAL, volume, pitch);
            }
        }
    }

    private boolean isMtsVehicle(Entity entity) {
        // An entity counts only when its registered type id has namespace mts and a path starting
        // with builder_; a null entity fails.
        ResourceLocation id = entity != null ? ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) : null;
        return id != null && id.m_135827_().equals("mts") && id.m_135815_().startsWith("builder_");
    }

    private boolean isProtectedVehicle(Entity entity) {
        if (entity == null) return false;
        try {
            Class<?> clazz = entity.getClass();
            // Walks the class and its superclasses up to Object and matches when any lowercased
            // class name holds both marker words. Any exception counts as no match.
            while (clazz != null && clazz != Object.class) {
                String name = clazz.getName().toLowerCase(Locale.ROOT);
                if (name.contains("superbwarfare") && name.contains("vehicle")) return true;
                clazz = clazz.getSuperclass();
            }
        } catch (Exception ignored) {}
        return false;
    }

}
