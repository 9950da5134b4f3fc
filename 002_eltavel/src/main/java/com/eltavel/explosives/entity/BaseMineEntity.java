/*
 * Abstract base for placed mines. It keeps three synced values (owner UUID, armed and buried) and
 * saves them under the Owner, Armed and IsBuried tags. Each tick an unburied mine falls and slides
 * with friction while a buried one is held still. On the server, an armed mine on the ground scans
 * for living entities and calls the subclass's detonate() for the first one that shouldTrigger
 * accepts. beginDetonation gives detonate() a once-only server-side gate that also disarms the
 * mine.
 */
package com.eltavel.explosives.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class BaseMineEntity extends Entity implements GeoEntity, OwnableEntity, IDefusableMine {

    protected static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(BaseMineEntity.class, EntityDataSerializers.f_135041_);

    protected static final EntityDataAccessor<Boolean> ARMED =
            SynchedEntityData.m_135353_(BaseMineEntity.class, EntityDataSerializers.f_135035_);

    protected static final EntityDataAccessor<Boolean> IS_BURIED =
            SynchedEntityData.m_135353_(BaseMineEntity.class, EntityDataSerializers.f_135035_);

    // 3 second * 20 ticks
    public static final int DEFAULT_DEFUSE_PROGRESS = 60;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected int fuseTime = 0;
    /**
     * Set only by beginDetonation and not saved, so a freshly loaded entity starts with it false.
     */
    private boolean detonating = false;

    public BaseMineEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        // These are also the values m_7378_ leaves in place when tags are missing: no owner,
        // armed, not buried.
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(ARMED, true);
        this.f_19804_.m_135372_(IS_BURIED, false);
    }

    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128403_("Owner")) {
            this.setOwnerUUID(compound.m_128342_("Owner"));
        }
        if (compound.m_128441_("Armed")) {
            this.f_19804_.m_135381_(ARMED, compound.m_128471_("Armed"));
        }
        if (compound.m_128441_("IsBuried")) {
            this.f_19804_.m_135381_(IS_BURIED, compound.m_128471_("IsBuried"));
        }
    }

    protected void m_7380_(CompoundTag compound) {
        // Owner is written only when set, so a mine without one saves no Owner tag and loads back
        // with an empty UUID.
        if (this.m_21805_() != null) {
            compound.m_128362_("Owner", this.m_21805_());
        }
        compound.m_128379_("Armed", this.f_19804_.m_135370_(ARMED));
        compound.m_128379_("IsBuried", this.f_19804_.m_135370_(IS_BURIED));
    }

    @Nullable
    public UUID m_21805_() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(uuid));
    }

    @Nullable
    public LivingEntity m_269323_() {
        // Returns null when no UUID is stored, when m_46003_ finds nothing, or when the lookup
        // throws IllegalArgumentException.
        try {
            UUID uuid = this.m_21805_();
            return uuid == null ? null : this.m_9236_().m_46003_(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.isBuried()) {
            // Unless m_20068_ is true, a downward 0.04 is added to the motion each tick before the
            // move.
            if (!this.m_20068_()) {
                this.m_20256_(this.m_20184_().m_82520_(0, -0.04, 0));
            }
            this.m_6478_(MoverType.SELF, this.m_20184_());

            float friction = 0.98F;
            if (this.m_20096_()) {
                BlockPos pos = this.m_20099_();
                // On the ground, horizontal motion is scaled by the block's friction times 0.98,
                // so a friction of 0.6 gives 0.588; in the air the factor is plain 0.98, and
                // vertical motion is scaled by 0.98 in both cases.
                friction = this.m_9236_().m_8055_(pos).getFriction(this.m_9236_(), pos, this) * 0.98F;
                this.m_20256_(this.m_20184_().m_82542_(friction, 0.98D, friction));

                if (this.m_20184_().m_82556_() < 0.001D) {
                    this.m_20256_(Vec3.f_82478_);
                }
            } else {
                this.m_20256_(this.m_20184_().m_82542_(friction, 0.98D, friction));
            }
        } else {
            // Buried mines skip m_6478_ and hold Vec3.f_82478_ each tick, so they do not move
            // themselves here.
            this.m_20256_(Vec3.f_82478_);
        }

        // Scanning needs all three conditions (server side, armed and on the ground), so a mine
        // that is still falling or was disarmed by beginDetonation does not scan.
        if (!this.m_9236_().f_46443_ && this.isArmed() && this.m_20096_()) {
            checkCollisions();
        }

        this.m_6210_();
    }

    protected void checkCollisions() {
        // The filter already limits targets to LivingEntity instances that pass m_6087_ and fail
        // m_5833_, so the base shouldTrigger accepts all of them; subclasses can override it to
        // narrow the set.
        List<Entity> targets = this.m_9236_().m_6249_(this, this.m_20191_().m_82377_(0.2, 0.5, 0.2),
                entity -> !entity.m_5833_() && entity.m_6087_() && (entity instanceof LivingEntity));

        if (!targets.isEmpty()) {
            for (Entity target : targets) {
                if (shouldTrigger(target)) {
                    // The break makes a scan call detonate at most once, even when several targets
                    // stand on the mine.
                    detonate();
                    break;
                }
            }
        }
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_) {
            // Once detonating, every hit is reported as handled, so hits that arrive during
            // detonation cannot start it again.
            if (detonating) {
                return true;
            }

            Entity direct = source.m_7640_();
            Entity trueSource = source.m_7639_();

            // Order matters here: an armed mine hit where the direct entity differs from the true
            // source, as with a projectile, detonates before the creative check is reached.
            if (this.isArmed() && direct != null && direct != trueSource) {
                detonate();
                return true;
            }

            // A Player whose m_7500_ is true, hitting with the f_268464_ damage type, removes the
            // mine through m_146870_ without calling detonate and without dropping an item,
            // whether the mine is armed or not.
            if (trueSource instanceof Player && ((Player) trueSource).m_7500_()
                    && source.m_276093_(DamageTypes.f_268464_)) {
                this.m_146870_();
                return true;
            }

            if (this.isArmed()) {
                detonate();
                return true;
            }
        }

        // Unarmed mines outside the f_268464_ case, and all client-side hits, fall through to the
        // superclass.
        return super.m_6469_(source, amount);
    }

    protected boolean shouldTrigger(Entity entity) {
        return entity instanceof LivingEntity;
    }

    public boolean isArmed() {
        return this.f_19804_.m_135370_(ARMED);
    }

    public void setArmed(boolean armed) {
        this.f_19804_.m_135381_(ARMED, armed);
    }

    protected boolean beginDetonation() {
        // Returns true only once per entity. Later calls see detonating set and return false, as
        // do client-side calls and calls after m_6084_ turns false, so detonate() can use the
        // result to exit early.
        if (this.m_9236_().f_46443_ || this.detonating || !this.m_6084_()) {
            return false;
        }
        this.detonating = true;
        this.setArmed(false);
        return true;
    }

    public abstract void detonate();

    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {}

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public void defuse() {
        if (!this.m_9236_().f_46443_) {
            this.m_146870_();
            ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), getDefusedItem());
            this.m_9236_().m_7967_(item);
        }
    }

    @Override
    public boolean canBeDefused() {
        return this.m_20096_() && this.f_19797_ >= 20;
    }

    @Override
    public int getDefuseProgress() {
        return DEFAULT_DEFUSE_PROGRESS;
    }

    @Override
    public abstract ItemStack getDefusedItem();

    @Override
    public boolean isBuried() {
        return this.f_19804_.m_135370_(IS_BURIED);
    }

    @Override
    public void setBuried(boolean buried) {
        this.f_19804_.m_135381_(IS_BURIED, buried);
    }

    @Override
    public @NotNull EntityDimensions m_6972_(@NotNull Pose pPose) {
        if (this.isBuried()) {
            // Buried mines report the superclass dimensions passed through m_20388_(0.3f).
            return super.m_6972_(pPose).m_20388_(0.3f);
        }
        return super.m_6972_(pPose);
    }
}
