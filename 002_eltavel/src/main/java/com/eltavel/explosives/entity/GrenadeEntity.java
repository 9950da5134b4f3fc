/*
 * Simulates a thrown fragmentation grenade on the server. It slows while on the ground, bounces
 * off blocks and entities, and counts down a synced fuse. It detonates when the fuse runs out or,
 * when the impact flag is set, on its first hit. Detonation damages each entity with line of sight
 * to a point just above the grenade, skipping protected vehicles and sparing the thrower and
 * teammates who stand inside a base. It then passes vehicle damage to the MTS compatibility layer,
 * sends visuals to nearby clients, triggers suppression and scatters shrapnel projectiles.
 * setConfiguration overrides the defaults, which are read at detonation and kept across save and
 * load.
 */
package com.eltavel.explosives.entity;

import com.eltavel.compat.MtsProjectileCompat;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.explosives.Explosives;
import com.eltavel.explosives.network.ExplosivesChannel;
import com.eltavel.explosives.network.GrenadeExplosionS2CPacket;
import com.eltavel.server.FLPVBases;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVTeams;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GrenadeEntity extends ThrowableItemProjectile implements GeoEntity {
    /**
     * Fixed radius and damage passed to the MTS multipart blast, separate from the configurable
     * blastMaxRadius used for ordinary entities.
     */
    private static final double MTS_BLAST_RADIUS = 4.0;
    private static final float MTS_VEHICLE_DAMAGE = 18.0F;

    /**
     * Fuse countdown, kept in synced entity data alongside the impact flag, while the blast and
     * shrapnel settings live in plain fields.
     */
    private static final EntityDataAccessor<Integer> FUSE =
            SynchedEntityData.m_135353_(GrenadeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_IMPACT =
            SynchedEntityData.m_135353_(GrenadeEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private int shrapnelCount = 50;
    private float shrapnelDamage = 10.0F;
    private double shrapnelRange = 20.0;
    private float shrapnelSpeedCap = 2.8F;

    /**
     * Game time of the last block-hit sound, used to space repeated bounce sounds at least 3 units
     * apart.
     */
    private long lastBounceSoundGameTime = 0;
    private float blastLethalRadius = 3.5F; 
    private float blastMaxRadius = 15.0F;   

    private boolean popSoundPlayed = false;

    public GrenadeEntity(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public GrenadeEntity(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    public GrenadeEntity(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
        // Randomize rotation on spawn
        this.m_146922_(level.f_46441_.m_188501_() * 360.0F);
    }

    @Override
    protected Item m_7881_() {
        return Explosives.RGD_5.get();
    }

    /**
     * FUSE and IS_IMPACT go through synced data; the rest are plain fields read on the server when
     * explode and spawnShrapnel run.
     */
    public void setConfiguration(int fuse, boolean isImpact, int shrapnelCount, float shrapnelDamage, double shrapnelRange, float blastLethalRadius, float blastMaxRadius, float shrapnelSpeedCap) {
        this.f_19804_.m_135381_(FUSE, fuse);
        this.f_19804_.m_135381_(IS_IMPACT, isImpact);
        this.shrapnelCount = shrapnelCount;
        this.shrapnelDamage = shrapnelDamage;
        this.shrapnelRange = shrapnelRange;
        this.blastLethalRadius = blastLethalRadius;
        this.blastMaxRadius = blastMaxRadius;
        this.shrapnelSpeedCap = shrapnelSpeedCap;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // With 60 as the default and the tick below reading the value before decrementing it, the
        // grenade explodes on the 61st tick after spawning.
        this.f_19804_.m_135372_(FUSE, 60); // 3 seconds default
        this.f_19804_.m_135372_(IS_IMPACT, false);
    }

    @Override
    public void m_8119_() {
        // The superclass tick runs first, so friction and the fuse act on the velocity and
        // position it has just produced.
        super.m_8119_();
        
        // Apply ground friction to stop rolling
        if (this.m_20096_()) {
            Vec3 vel = this.m_20184_();
            // Friction keeps 82% of the horizontal speed on each grounded tick and leaves vertical
            // motion alone.
            this.m_20256_(vel.m_82542_(0.82, 1.0, 0.82));
            
            // If the lateral speed is very low, stop it completely
            if (vel.m_165925_() < 0.001) {
                this.m_20334_(0, vel.f_82480_, 0);
            }
        }
        
        if (!this.m_9236_().f_46443_) {
            // popSoundPlayed is saved to NBT, so a reloaded grenade does not play the throw sound
            // again.
            if (!popSoundPlayed && this.f_19797_ >= 5) {
                // "Pop" sound when grenade leaves the thrower's hand
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        Explosives.THROW_POP.get(), SoundSource.NEUTRAL, 1.8f, 1.0f);
                popSoundPlayed = true;
            }

            int fuse = this.f_19804_.m_135370_(FUSE);
            this.f_19804_.m_135381_(FUSE, fuse - 1);
            // fuse holds the value from before the decrement, so explosion happens once the stored
            // fuse has already reached zero or below.
            if (fuse <= 0) {
                this.explode();
            }
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        // Bounce handling runs before the impact check, so an impact grenade detonates at the
        // position and velocity the bounce leaves behind.
        HitResult.Type type = hitResult.m_6662_();
        if (type == HitResult.Type.ENTITY) {
            this.m_5790_((EntityHitResult)hitResult);
        } else if (type == HitResult.Type.BLOCK) {
            this.m_8060_((BlockHitResult)hitResult);
        }

        if (!this.m_9236_().f_46443_ && this.f_19804_.m_135370_(IS_IMPACT)) {
            this.explode();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hitResult) {
        double speedSqr = this.m_20184_().m_82556_();
        // A squared speed of 0.01 is a speed of 0.1; slower hits stop the grenade dead instead of
        // bouncing.
        if (speedSqr > 0.01) {
            Vec3 normal = Vec3.m_82528_(hitResult.m_82434_().m_122436_());
            // Nudge slightly away from the hit face before bouncing
            this.m_146884_(this.m_20182_().m_82549_(normal.m_82490_(0.05)));
            bounce(hitResult.m_82434_());
        } else {
            // Zero out velocity when moving too slowly
            this.m_20256_(Vec3.f_82478_);
        }

        // Cooldown-limited block hit sound, scaled by impact speed
        Level level = this.m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            BlockPos pos = hitResult.m_82425_();
            BlockState state = serverLevel.m_8055_(pos);
            SoundType soundType = state.m_60827_();
            SoundEvent soundEvent = soundType.m_56778_();

            // Speed is read after bounce has damped it, so the sound reflects the rebound rather
            // than the incoming speed.
            float speed = (float) this.m_20184_().m_82553_();
            long gameTime = serverLevel.m_46467_();

            if (speed > 0.08F && gameTime - lastBounceSoundGameTime >= 3L) {
                // Volume grows with speed and is clamped to 0.2–1.0 before the block's sound
                // volume is applied; at speed 0.3 it is 0.2 + 0.51 = 0.71.
                float volume = Mth.m_14036_(0.2F + speed * 1.7F, 0.2F, 1.0F) * soundType.m_56773_();
                float pitch = Mth.m_14036_(0.9F + serverLevel.f_46441_.m_188501_() * 0.2F, 0.8F, 1.3F) * soundType.m_56774_();

                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), soundEvent, SoundSource.BLOCKS, volume, pitch);
                lastBounceSoundGameTime = gameTime;
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        Entity entity = hitResult.m_82443_();
        // Hits on the thrower or on the entity the grenade is riding are ignored and do not bounce
        // it.
        if (entity != this.m_19749_() && entity != this.m_20202_()) {
            // Bounces off the axis that dominates the velocity, taking the opposite of the nearest
            // direction as the face, then cuts the horizontal speed to a quarter.
            Direction direction = Direction.m_122366_(this.m_20184_().m_7096_(), this.m_20184_().m_7098_(), this.m_20184_().m_7094_()).m_122424_();
            this.bounce(direction);
            this.m_20256_(this.m_20184_().m_82542_(0.25, 1.0, 0.25));
        }
    }

    /**
     * Reverses the velocity component along the face axis at 30% and halves the other two.
     * Example: (0.4, -0.6, 0) hitting a floor becomes (0.2, 0.18, 0).
     */
    private void bounce(Direction direction) {
        Vec3 movement = this.m_20184_();
        Direction.Axis axis = direction.m_122434_();

        if (axis == Direction.Axis.X) {
            this.m_20334_(movement.f_82479_ * -0.3, movement.f_82480_ * 0.5, movement.f_82481_ * 0.5);
        } else if (axis == Direction.Axis.Y) {
            this.m_20334_(movement.f_82479_ * 0.5, movement.f_82480_ * -0.3, movement.f_82481_ * 0.5);
        } else if (axis == Direction.Axis.Z) {
            this.m_20334_(movement.f_82479_ * 0.5, movement.f_82480_ * 0.5, movement.f_82481_ * -0.3);
        }
    }

    /**
     * Explosion logic runs only on the server; on every path the grenade is removed at the end.
     */
    private void explode() {
        Level level = this.m_9236_();
        if (!level.f_46443_) {
            Vec3 pos = this.m_20182_();

            if (level instanceof ServerLevel serverLevel) {

                // Custom explosion logic with base protection for self and teammates

                Entity attacker = this.m_19749_() != null ? this.m_19749_() : this;
                // Damage inside the lethal radius is at least 120 and grows with that radius; with
                // the default 3.5 it is 210.
                float baseDamage = Math.max(120.0F, blastLethalRadius * 60.0F);
                float maxRadius = blastMaxRadius;
                float lethalRadius = blastLethalRadius;
                
                // The search box is the grenade's box inflated by maxRadius; the exact spherical
                // distance check happens per entity below.
                AABB explosionArea = this.m_20191_().m_82400_(maxRadius);
                List<Entity> entities = level.m_45933_(this, explosionArea);

                // Explosion center slightly above the grenade
                Vec3 explosionOrigin = pos.m_82520_(0, 0.5, 0);

                for (Entity entity : entities) {
                    // Entities for which this check returns true are skipped before any team or
                    // distance work.
                    if (entity.m_6128_()) continue;
                    if (isProtectedVehicle(entity)) continue;
                    
                    // Team protection check
                    if (entity instanceof ServerPlayer target) {
                        boolean isSelf = target == this.m_19749_();
                        boolean isTeammate = false;
                        
                        if (this.m_19749_() instanceof ServerPlayer shooter) {
                            FLPVTeam tTeam = FLPVTeams.teamOf(target);
                            FLPVTeam sTeam = FLPVTeams.teamOf(shooter);
                            // Teammates count only when the target's team is playable and the same
                            // team object as the shooter's.
                            if (tTeam.isPlayable() && tTeam == sTeam) {
                                isTeammate = true;
                            }
                        }
                        
                        if (isSelf || isTeammate) {
                            // No self/teammate damage while the target stands inside any base
                            double px = target.m_20185_();
                            double pz = target.m_20189_();
                            boolean insideBase = false;
                            for (MapBase b : FLPVBases.all()) {
                                // Bases are tested as X/Z rectangles with inclusive bounds; height
                                // is ignored. A self or teammate target outside every base is
                                // still damaged.
                                if (px >= b.minX() && px <= b.maxX() && pz >= b.minZ() && pz <= b.maxZ()) {
                                    insideBase = true;
                                    break;
                                }
                            }
                            if (insideBase) continue;
                        }
                    }

                    Vec3 center = entity.m_20191_().m_82399_();
                    // Distance is measured from the raised origin to the target's bounding-box
                    // centre, not its feet.
                    double dist = center.m_82554_(explosionOrigin);
                    if (dist > maxRadius) continue; // early-out before ray-tracing
                    if (MtsProjectileCompat.isExplosionShieldedByVehicle(explosionOrigin, entity)) continue;

                    // Line-of-sight check (ray-trace to feet, center and eye positions)
                    boolean visible = false;
                    Vec3[] targetPoints;
                    // Living targets get three sample points, at the feet, centre and eyes, so
                    // partial cover still lets the blast through if any point is in clear view;
                    // other entities use only their centre.
                    if (entity instanceof LivingEntity living) {
                        targetPoints = new Vec3[] {
                            living.m_20182_().m_82520_(0, 0.1, 0),
                            center,
                            living.m_20182_().m_82520_(0, living.m_20192_(), 0)
                        };
                    } else {
                        targetPoints = new Vec3[] { center };
                    }
                    
                    for (Vec3 target : targetPoints) {
                        ClipContext clipContext = new ClipContext(explosionOrigin, target,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
                        // Only block colliders stop the ray; fluids and other entities do not
                        // block it.
                        if (level.m_45547_(clipContext).m_6662_() == HitResult.Type.MISS) {
                            visible = true;
                            break;
                        }
                    }

                    if (visible) {
                        float damage = 0.0f;
                        if (dist <= lethalRadius) {
                            damage = baseDamage;
                        } else {
                            // Linear damage drop-off from lethalRadius to maxRadius
                            float falloff = (float)((dist - lethalRadius) / (maxRadius - lethalRadius));
                            damage = baseDamage * (1.0f - falloff);
                        }

                        if (damage > 0) {
                            // Resetting this counter lets the blast land even if the target was
                            // hurt moments earlier, for instance by another grenade in the same
                            // tick.
                            entity.f_19802_ = 0;
                            // The first damage source carries the grenade and its attacker; if the
                            // target rejects it, the same damage is retried with a source that has
                            // neither.
                            boolean hurt = entity.m_6469_(level.m_269111_().m_269036_(this, attacker), damage);
                            if (!hurt) {
                                entity.m_6469_(level.m_269111_().m_269264_(), damage);
                            }
                        }
                    }
                }

                // MTS multipart vehicles are handled here with their own fixed radius and damage,
                // since the entity loop skips protected vehicles.
                MtsProjectileCompat.attackMultipartGrenadeBlast(this, this.m_19749_(), explosionOrigin,
                        MTS_BLAST_RADIUS, MTS_VEHICLE_DAMAGE);

                // Sync explosion visuals to nearby clients
                ExplosivesChannel.CHANNEL.send(
                    PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(pos.f_82479_, pos.f_82480_, pos.f_82481_, 320.0, level.m_46472_())),
                    new GrenadeExplosionS2CPacket(pos.f_82479_, pos.f_82480_, pos.f_82481_, getExplosionProfile())
                );

                // Trigger explosion suppression effects around the blast
                FLPVServerEvents.triggerExplosionSuppression(serverLevel, explosionOrigin, maxRadius * 2.5, 4.0f);
            }

            // Shrapnel is spawned only on the server, after the direct blast damage, from the
            // grenade's current position.
            spawnShrapnel();
        }
        this.m_146870_();
    }

    /**
     * Maps the carried item to a profile byte for the client packet: 2 or 1 for the listed models,
     * 0 for any other item, including the default RGD_5.
     */
    private byte getExplosionProfile() {
        Item item = this.m_7846_().m_41720_();
        if (item == Explosives.RGO.get() || item == Explosives.L109A2.get() || item == Explosives.F_1.get()) {
            return 2;
        }
        if (item == Explosives.RGN.get() || item == Explosives.M67.get() || item == Explosives.DM51A3.get()) {
            return 1;
        }
        return 0;
    }

    private void spawnShrapnel() {
        Level level = this.m_9236_();
        Vec3 origin = this.m_20182_();
        // A fresh java.util.Random is used for shrapnel directions instead of the level's random
        // source.
        Random random = new Random();

        if (level instanceof ServerLevel serverLevel) {
            if (Explosives.debugMode)
                serverLevel.m_8767_(ParticleTypes.f_123813_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0, 0, 0, 0);
        }

        for (int i = 0; i < shrapnelCount; i++) {
            // Uniform random direction on a sphere
            double u = random.nextDouble();
            double v = random.nextDouble();
            // Theta is a uniform longitude and phi = acos(2v - 1) makes cos(phi) uniform, so
            // directions cover the sphere evenly without clustering at the poles. Example: u =
            // 0.25, v = 0.5 gives theta = π/2, phi = π/2, direction (0, 1, 0).
            double theta = 2 * Math.PI * u;
            double phi = Math.acos(2 * v - 1);
            
            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.sin(phi) * Math.sin(theta);
            double dz = Math.cos(phi);

            // Shrapnel starts 0.5 above the grenade, matching the blast origin used for
            // line-of-sight checks.
            ShrapnelEntity shrapnel = new ShrapnelEntity(Explosives.SHRAPNEL_ENTITY.get(), this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), level);
            Entity owner = this.m_19749_();
            if (owner instanceof LivingEntity living) {
                shrapnel.m_5602_(living);
            }
            shrapnel.setDamage(shrapnelDamage);
            shrapnel.setMaxRange(shrapnelRange);
            // The start position is the grenade's origin without the 0.5 lift, so range is
            // measured from there.
            shrapnel.setStartPos(origin);
            
            // Launch with configured speed cap (default 2.8F)
            float base = Math.max(0.4F, shrapnelSpeedCap);
            shrapnel.m_6686_(dx, dy, dz, base, 5.0F);

            level.m_7967_(shrapnel);

            // Visual tracer particles (if in debug mode)
            if (level instanceof ServerLevel serverLevel) {
                if (Explosives.debugMode) {
                    // With a count of 0 the direction is sent as particle velocity, so each tracer
                    // shows where one shrapnel piece was aimed.
                    serverLevel.m_8767_(ParticleTypes.f_123797_, origin.f_82479_, origin.f_82480_ + 0.5, origin.f_82481_,
                            0, dx, dy, dz, 0.5);
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Every configurable value is saved so a reloaded grenade keeps its fuse, mode and blast
        // and shrapnel settings.
        compound.m_128405_("Fuse", this.f_19804_.m_135370_(FUSE));
        compound.m_128379_("IsImpact", this.f_19804_.m_135370_(IS_IMPACT));
        compound.m_128405_("ShrapnelCount", shrapnelCount);
        compound.m_128350_("ShrapnelDamage", shrapnelDamage);
        compound.m_128347_("ShrapnelRange", shrapnelRange);
        compound.m_128350_("ShrapnelSpeedCap", shrapnelSpeedCap);
        compound.m_128350_("BlastLethal", blastLethalRadius);
        compound.m_128350_("BlastMax", blastMaxRadius);
        compound.m_128379_("PopSoundPlayed", popSoundPlayed);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Each key is read only if present; a tag missing a key leaves that field at its default.
        if (compound.m_128441_("Fuse")) this.f_19804_.m_135381_(FUSE, compound.m_128451_("Fuse"));
        if (compound.m_128441_("IsImpact")) this.f_19804_.m_135381_(IS_IMPACT, compound.m_128471_("IsImpact"));
        if (compound.m_128441_("ShrapnelCount")) this.shrapnelCount = compound.m_128451_("ShrapnelCount");
        if (compound.m_128441_("ShrapnelDamage")) this.shrapnelDamage = compound.m_128457_("ShrapnelDamage");
        if (compound.m_128441_("ShrapnelRange")) this.shrapnelRange = compound.m_128459_("ShrapnelRange");
        if (compound.m_128441_("ShrapnelSpeedCap")) this.shrapnelSpeedCap = compound.m_128457_("ShrapnelSpeedCap");
        if (compound.m_128441_("BlastLethal")) this.blastLethalRadius = compound.m_128457_("BlastLethal");
        if (compound.m_128441_("BlastMax")) this.blastMaxRadius = compound.m_128457_("BlastMax");
        if (compound.m_128441_("PopSoundPlayed")) this.popSoundPlayed = compound.m_128471_("PopSoundPlayed");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so the client creates this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Exempts two kinds of vehicle from direct blast damage: MTS builder entities, found by
     * registry namespace and path prefix, and any entity whose class or superclass name contains
     * both listed substrings, matched case-insensitively.
     */
    private boolean isProtectedVehicle(Entity entity) {
        if (entity == null) return false;
        
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // 1. Protection for MTS builder entities
        if (rl != null && rl.m_135827_().equals("mts") && rl.m_135815_().startsWith("builder_")) {
            return true;
        }
        
        // 2. Skip SuperbWarfare vehicles, detected by class name in the class hierarchy
        try {
            Class<?> cls = entity.getClass();
            while (cls != null && cls != Object.class) {
                String className = cls.getName().toLowerCase(Locale.ROOT);
                if (className.contains("superbwarfare") && className.contains("vehicle")) {
                    return true;
                }
                cls = cls.getSuperclass();
            }
        } catch (Exception ignored) {
            // Treat lookup failures as not protected
        }
        
        return false;
    }
}
