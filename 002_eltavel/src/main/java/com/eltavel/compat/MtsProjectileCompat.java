/*
 * Connects TaCZ bullets, grenade blasts and mine blasts to MTS multipart vehicles, so that damage
 * reaches vehicles, their parts and their ground devices. Each public entry point first checks
 * that the "mts" mod is loaded. Most of them catch every Throwable and answer false or null, so a
 * failure inside the vehicle code never reaches the caller. A hit is found in one of two ways: a
 * segment is cast with WrapperWorld.getMultipartEntityIntersect, or boxes are tested for overlap.
 * The hit is then moved from a part to its master multipart and damaged with attackProjectile or
 * attack, while ground-device parts are flattened instead. Reflective fields are looked up lazily,
 * once, and cached in static state, and checkVehicleDestruction compares a vehicle's out-of-health
 * state before and after each attack.
 */
package com.eltavel.compat;

import com.eltavel.server.FLPVLevels;
import com.eltavel.server.combat.MtsCombatSnapshotService;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.InterfaceInterface;
import mcinterface1201.WrapperEntity;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.BoundingBoxHitResult;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.EntityInteractResult;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartGroundDevice;
import minecrafttransportsimulator.entities.instances.PartGroundDeviceFake;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.systems.LanguageSystem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static helpers; the private constructor stops anyone creating an instance.
 */
public final class MtsProjectileCompat {
    /**
     * Half-size of the cube around a mine's start point in which addNearbyMineVehicles looks for
     * vehicles, for explosive mines only.
     */
    private static final double MINE_VEHICLE_SEARCH_RADIUS = 2.75D;
    /**
     * Cached reflective handle for the bullet's private "explosion" boolean. It stays null when
     * the lookup fails, and isExplosiveTaczBullet then treats every bullet as non-explosive.
     */
    private static Field taczBulletExplosionField;
    /**
     * Cached reflective handle for the bullet's "pierce" int. When it is null,
     * forceTaczBulletToStop does nothing.
     */
    private static Field taczBulletPierceField;
    /**
     * Cached handle for the "masterPart" field of a fake ground device. When it is null,
     * getRealGroundDevice returns the fake part itself.
     */
    private static Field fakeGroundDeviceMasterField;
    /**
     * Set to true before the lookup runs, so a field that is missing is searched for only once and
     * never retried.
     */
    private static boolean taczBulletFieldsResolved;
    /**
     * Same one-shot rule as taczBulletFieldsResolved, applied to the fake ground device lookup.
     */
    private static boolean fakeGroundDeviceFieldResolved;

    private MtsProjectileCompat() {
    }

    /**
     * Wraps the Minecraft entity and hands it to the IWrapperEntity overload. Any exception thrown
     * while wrapping counts as not riding.
     */
    public static boolean isRidingLiveMtsVehicle(Entity entity) {
        if (!ModList.get().isLoaded("mts") || entity == null) {
            return false;
        }

        try {
            return isRidingLiveMtsVehicle(WrapperEntity.getWrapperFor(entity));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Absorbs damage only when the source carries the DamageTypeTags.f_268415_ tag and the entity
     * rides a vehicle that still has health. Both conditions must hold.
     */
    public static boolean shouldAbsorbExplosionDamage(Entity entity, DamageSource source) {
        if (!ModList.get().isLoaded("mts") || entity == null || source == null) {
            return false;
        }

        return source.m_269533_(DamageTypeTags.f_268415_) && isRidingLiveMtsVehicle(entity);
    }
    
    /**
     * Casts a segment from the explosion to the entity's eye point and reports a shield as soon as
     * the segment meets any armored collision box of the ridden vehicle. Boxes without armor never
     * block. Any exception, or a vehicle that is missing or destroyed, means no shield.
     */
    public static boolean isExplosionShieldedByVehicle(Vec3 explosionPosVec, Entity entity) {
        if (!ModList.get().isLoaded("mts") || entity == null || explosionPosVec == null) {
            return false;
        }

        try {
            WrapperEntity wrapper = WrapperEntity.getWrapperFor(entity);
            AEntityB_Existing riding = wrapper.getEntityRiding();
            
            EntityVehicleF_Physics vehicle = null;
            if (riding instanceof APart part) {
                // For a rider seated on a part, vehicleOn is used first. The master entity is the
                // fallback, and only when it is a physics vehicle.
                vehicle = part.vehicleOn != null ? part.vehicleOn : (part.masterEntity instanceof EntityVehicleF_Physics v ? v : null);
            } else if (riding instanceof EntityVehicleF_Physics v) {
                vehicle = v;
            }
            
            // A wrecked vehicle gives no protection, even though its boxes are still there.
            if (vehicle == null || vehicle.outOfHealth) {
                return false;
            }

            Point3D start = new Point3D(explosionPosVec.f_82479_, explosionPosVec.f_82480_, explosionPosVec.f_82481_);
            Vec3 entityEyePos = entity.m_146892_();
            Point3D end = new Point3D(entityEyePos.f_82479_, entityEyePos.f_82480_, entityEyePos.f_82481_);

            // Shielded when an armored box lies between the explosion and the entity's eyes.
            for (BoundingBox box : vehicle.allCollisionBoxes) {
                // A box counts as armored when either armorThickness or heatArmorThickness is
                // positive, the same test that isArmoredBox uses.
                if (box.groupDef != null && (box.groupDef.armorThickness > 0 || box.groupDef.heatArmorThickness > 0)) {
                    BoundingBoxHitResult hitResult = box.getIntersection(start, end);
                    if (hitResult != null) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Finds the vehicle in the same way as isExplosionShieldedByVehicle. "Live" means the vehicle
     * exists and is not outOfHealth.
     */
    public static boolean isRidingLiveMtsVehicle(IWrapperEntity entity) {
        if (!ModList.get().isLoaded("mts") || entity == null) {
            return false;
        }

        try {
            AEntityB_Existing riding = entity.getEntityRiding();
            EntityVehicleF_Physics vehicle = null;
            if (riding instanceof APart part) {
                vehicle = part.vehicleOn != null ? part.vehicleOn : (part.masterEntity instanceof EntityVehicleF_Physics v ? v : null);
            } else if (riding instanceof EntityVehicleF_Physics v) {
                vehicle = v;
            }
            return vehicle != null && !vehicle.outOfHealth;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Gives TaCZ the first vehicle hit along the bullet segment, as an EntityResult with the hit
     * point, or null when nothing is hit. Null is also returned when the mod is absent and on any
     * exception.
     */
    public static EntityKineticBullet.EntityResult findMultipartHit(Projectile projectile, Vec3 startVec, Vec3 endVec) {
        if (!ModList.get().isLoaded("mts")) {
            return null;
        }

        try {
            // A stored hit from MtsCombatSnapshotService takes priority over a fresh query of the
            // world.
            MtsCombatSnapshotService.SnapshotHit snapshotHit = MtsCombatSnapshotService.findTaczHit(projectile, startVec, endVec);
            if (snapshotHit != null) {
                return new EntityKineticBullet.EntityResult(snapshotHit.externalEntity(), snapshotHit.hitPosition(), false);
            }

            WrapperWorld world = WrapperWorld.getWrapperFor(projectile.m_9236_());
            if (world == null) {
                return null;
            }

            // The vehicle the shooter rides is left out of the search, so bullets fired from
            // inside a vehicle do not strike that vehicle.
            AEntityF_Multipart<?> ignoredMultipart = getIgnoredMultipart(projectile.m_19749_());
            Point3D start = new Point3D(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
            Point3D end = new Point3D(endVec.f_82479_, endVec.f_82480_, endVec.f_82481_);
            // Only collision groups of type ATTACK or BULLET can stop the segment.
            EntityInteractResult hit = world.getMultipartEntityIntersect(start, end, ignoredMultipart, new JSONCollisionGroup.CollisionType[]{JSONCollisionGroup.CollisionType.ATTACK, JSONCollisionGroup.CollisionType.BULLET});
            if (hit == null) {
                return null;
            }

            // A hit on a part is moved to its master entity, so TaCZ always receives the vehicle's
            // external entity.
            AEntityF_Multipart<?> hitMultipart = hit.entity instanceof APart part ? part.masterEntity : (AEntityF_Multipart<?>) hit.entity;
            Entity external = InterfaceInterface.toExternal(hitMultipart);
            // A missing external entity, or one for which m_6084_ is false, is reported as no hit.
            if (external == null || !external.m_6084_()) {
                return null;
            }

            Vec3 hitPos = new Vec3(hit.position.x, hit.position.y, hit.position.z);
            return new EntityKineticBullet.EntityResult(external, hitPos, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Takes over TaCZ's pre-hurt event when a bullet strikes an MTS vehicle. It damages the
     * vehicle with MTS's own logic, stops the bullet, cancels the event and returns true. On the
     * client side, and for explosive bullets, it returns false so that TaCZ handles the hit
     * normally.
     */
    public static boolean handleTaczGunHit(EntityHurtByGunEvent.Pre event) {
        if (!ModList.get().isLoaded("mts") || event.getLogicalSide().isClient()) {
            return false;
        }

        if (!(event.getBullet() instanceof Projectile projectile) || isExplosiveTaczBullet(projectile)) {
            return false;
        }

        Entity hurtEntity = event.getHurtEntity();
        // Only the exact "builder_existing" entity type qualifies; other MTS builder types are
        // left alone.
        if (!(hurtEntity instanceof BuilderEntityExisting) || !isMtsVehicleBuilderEntity(hurtEntity)) {
            return false;
        }

        try {
            AEntityB_Existing internalEntity = InterfaceInterface.toInternal((BuilderEntityExisting) hurtEntity);
            if (!(internalEntity instanceof AEntityF_Multipart<?>)) {
                return false;
            }

            AEntityF_Multipart<?> multipart = (AEntityF_Multipart<?>) internalEntity;
            // A part is swapped for its master, so damage always goes through the whole multipart.
            if (internalEntity instanceof APart part) {
                multipart = part.masterEntity;
            }

            Vec3 startVec = projectile.m_20182_();
            // The segment runs from the projectile's m_20182_ point to that point plus m_20184_,
            // and is used only when no stored hit boxes exist.
            Vec3 endVec = startVec.m_82549_(projectile.m_20184_());
            Point3D start = new Point3D(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
            Point3D end = new Point3D(endVec.f_82479_, endVec.f_82480_, endVec.f_82481_);

            // Boxes stored for this projectile and multipart are preferred. Only when that returns
            // null are the boxes recomputed with getHitBoxes along the segment.
            Collection<BoundingBoxHitResult> hitBoxes = MtsCombatSnapshotService.consumeTaczHit(projectile, multipart);
            if (hitBoxes == null) {
                hitBoxes = multipart.getHitBoxes(start, end, new BoundingBox(start, end), true);
            }
            if (hitBoxes == null || hitBoxes.isEmpty()) {
                return false;
            }

            // Damage is credited to the event's attacker. If there is none, it goes to the
            // projectile's m_19749_ entity, and if that is null too, nobody is credited.
            WrapperEntity responsible = event.getAttacker() != null ? WrapperEntity.getWrapperFor(event.getAttacker()) : projectile.m_19749_() != null ? WrapperEntity.getWrapperFor(projectile.m_19749_()) : null;
            
            // Only the first hit box is checked. If it belongs to a ground device, the whole hit
            // goes to that device and the hull takes no damage.
            if (handleGroundDeviceHit(multipart, hitBoxes.iterator().next(), event.getBaseAmount())) {
                // The bullet is stopped and the event cancelled, so TaCZ does not apply its own
                // damage as well.
                forceTaczBulletToStop(projectile);
                event.setCanceled(true);
                return true;
            }

            // The death message key is the player variant when someone is credited and the null
            // variant otherwise; the cooldown is ignored so every hit counts.
            Damage damage = new Damage(event.getBaseAmount(), null, null, responsible, responsible != null ? LanguageSystem.DEATH_BULLET_PLAYER : LanguageSystem.DEATH_BULLET_NULL).ignoreCooldown();

            // Recorded before the attack, so checkVehicleDestruction sees only a change from alive
            // to destroyed.
            boolean wasDestroyed = multipart instanceof EntityVehicleF_Physics v && v.outOfHealth;
            multipart.attackProjectile(damage, null, hitBoxes);
            
            if (multipart instanceof EntityVehicleF_Physics v) {
                checkVehicleDestruction(v, event.getAttacker(), wasDestroyed);
            }

            forceTaczBulletToStop(projectile);
            event.setCanceled(true);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true whenever the hit box belongs to a ground device, whatever damage results; any
     * other part returns false so the caller damages the hull instead.
     */
    private static boolean handleGroundDeviceHit(AEntityF_Multipart<?> multipart, BoundingBoxHitResult hitBox, float damageAmount) {
        APart hitPart = multipart.getPartWithBox(hitBox.box);
        if (!(hitPart instanceof PartGroundDevice)) {
            return false;
        }

        PartGroundDevice groundDevice = getRealGroundDevice((PartGroundDevice) hitPart);

        double actualDamage = damageAmount;
        // A multiplier of 0 is treated as leaving the damage unchanged. For example, 10 base
        // damage with a multiplier of 1.5 becomes 15.
        if (hitBox.box.groupDef != null && hitBox.box.groupDef.damageMultiplier != 0) {
            actualDamage *= hitBox.box.groupDef.damageMultiplier;
        }
        
        if (hitBox.box.groupDef != null && hitBox.box.groupDef.health != 0) {
            // The variable index counts from 1 over the definition's collision groups. A group
            // that is not found gives indexOf -1, so the index becomes 0.
            int index = groundDevice.definition.collisionGroups.indexOf(hitBox.box.groupDef) + 1;
            // Read before damageCollisionBox, so adding the new damage predicts the total. For
            // example, with health 20, current damage 12 and a new 10, the sum 22 is at least 20
            // and the device goes flat.
            double currentDamage = groundDevice.getOrCreateVariable("collision_" + index + "_damage").currentValue;
            
            groundDevice.damageCollisionBox(hitBox.box, actualDamage);
            
            if (currentDamage + actualDamage >= hitBox.box.groupDef.health) {
                groundDevice.setFlatState(true);
            }
        } else {
            // Without per-group health, the damage falls on the part's own health through
            // damagePartOnly.
            damagePartOnly(groundDevice, actualDamage);
        }

        return true;
    }

    /**
     * A part with no positive maximum health, or one already out of health, is not damaged
     * further. If it is a ground device, it is simply flattened.
     */
    private static void damagePartOnly(APart part, double damageAmount) {
        int maxHealth = part.definition.general.health;
        if (maxHealth <= 0 || part.outOfHealth) {
            if (part instanceof PartGroundDevice) {
                ((PartGroundDevice) part).setFlatState(true);
            }
            return;
        }

        // Damage is capped at the maximum health. For example, with a maximum of 50, current
        // damage 45 and a new 10, the stored value is 50 and a ground device goes flat.
        double currentDamage = Math.min(maxHealth, part.damageVar.currentValue + damageAmount);
        part.damageVar.setTo(currentDamage, true);

        if (currentDamage >= maxHealth && part instanceof PartGroundDevice) {
            ((PartGroundDevice) part).setFlatState(true);
        }
    }

    /**
     * Sends damage aimed at a fake ground device to the part stored in its masterPart field. It
     * falls back to the fake itself when the field is missing, unreadable or not a
     * PartGroundDevice.
     */
    private static PartGroundDevice getRealGroundDevice(PartGroundDevice groundDevice) {
        if (!(groundDevice instanceof PartGroundDeviceFake)) {
            return groundDevice;
        }

        resolveFakeGroundDeviceField();
        if (fakeGroundDeviceMasterField == null) {
            return groundDevice;
        }

        try {
            Object masterPart = fakeGroundDeviceMasterField.get(groundDevice);
            return masterPart instanceof PartGroundDevice ? (PartGroundDevice) masterPart : groundDevice;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return groundDevice;
        }
    }
    
    /**
     * Shrapnel passes explosive false, stopAtArmor true and groundDevicesOnly true. Boxes that are
     * not ground devices are skipped before the armor test, so only an armored ground-device box
     * stops the scan, and the only effect is flattening.
     */
    public static boolean attackMultipartShrapnel(Projectile projectile, Vec3 startVec, Vec3 endVec, float damageAmount) {
        return attackMultipartProjectile(projectile, projectile.m_19749_(), startVec, endVec, damageAmount, false, true, true);
    }

    /**
     * A grenade blast covers a cube whose half-size is radius, centered on the position. For every
     * vehicle whose encompassing box and at least one collision box overlap that cube, it flattens
     * nearby ground devices and then applies capped explosive damage. It returns true when any
     * vehicle was damaged or had a device flattened.
     */
    public static boolean attackMultipartGrenadeBlast(Entity source, Entity owner, Vec3 positionVec, double radius, float vehicleDamageAmount) {
        if (!ModList.get().isLoaded("mts")) {
            return false;
        }

        try {
            WrapperWorld world = WrapperWorld.getWrapperFor(source.m_9236_());
            if (world == null) {
                return false;
            }

            Point3D position = new Point3D(positionVec.f_82479_, positionVec.f_82480_, positionVec.f_82481_);
            BoundingBox blastBox = new BoundingBox(position, radius, radius, radius);
            boolean attacked = false;
            WrapperEntity responsible = owner != null ? WrapperEntity.getWrapperFor(owner) : null;

            for (EntityVehicleF_Physics vehicle : world.getEntitiesOfType(EntityVehicleF_Physics.class)) {
                if (!vehicle.encompassingBox.intersects(blastBox)) {
                    continue;
                }

                boolean hitVehicle = false;
                for (BoundingBox collisionBox : vehicle.allCollisionBoxes) {
                    if (collisionBox.intersects(blastBox)) {
                        hitVehicle = true;
                        break;
                    }
                }

                if (!hitVehicle) {
                    continue;
                }

                boolean damagedGroundDevice = false;
                if (vehicle.allParts != null) {
                    for (APart part : vehicle.allParts) {
                        // Distance is measured to each part's position, not to its boxes, so a
                        // large part whose centre lies outside the radius is not flattened.
                        if (part.position.isDistanceToCloserThan(position, radius)) {
                            if (flattenGroundDevice(part)) {
                                damagedGroundDevice = true;
                            }
                        }
                    }
                }

                // Damage is capped so the vehicle keeps at least 30 health.
                int maxHealth = vehicle.definition.general.health;
                // The cap keeps the vehicle at 30 health or more. For example, with a maximum of
                // 200 and 150 damage taken, 20 more is allowed, so 50 is cut to 20. At 175 damage
                // taken the limit is 0 and no attack happens.
                double maxAllowedDamage = Math.max(0.0D, maxHealth - 30.0D - vehicle.damageVar.currentValue);
                if (maxAllowedDamage > 0.0D) {
                    double damageToApply = Math.min(vehicleDamageAmount, maxAllowedDamage);
                    Damage vehicleDamage = new Damage(damageToApply, null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
                    // Both flags are set so that the hit is treated as explosive even where
                    // explosive damage is otherwise ignored.
                    vehicleDamage.setExplosive().bypassIgnoredExplosiveDamage();
                    
                    boolean wasDestroyed = vehicle.outOfHealth;
                    vehicle.attack(vehicleDamage);
                    checkVehicleDestruction(vehicle, owner, wasDestroyed);
                    attacked = true;
                } else if (damagedGroundDevice) {
                    attacked = true;
                }
            }

            return attacked;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Entry point for explosive mines: every box is eligible and the explosive handling applies.
     */
    public static boolean attackMultipartMineBlast(Entity source, Entity owner, Vec3 startVec, Vec3[] endVecs, float damageAmount) {
        return attackMultipartMineBlast(source, owner, startVec, endVecs, damageAmount, false, true);
    }

    /**
     * Entry point for mines that only affect ground devices: rays count only tire boxes, and
     * damage goes through the non-explosive path.
     */
    public static boolean attackMultipartGroundDeviceMineBlast(Entity source, Entity owner, Vec3 startVec, Vec3[] endVecs, float damageAmount) {
        return attackMultipartMineBlast(source, owner, startVec, endVecs, damageAmount, true, false);
    }

    /**
     * Casts a ray from start to each end point and groups the hit boxes by master multipart in
     * identity maps keyed by box, so several rays hitting one box count once. Fallback searches
     * follow, and then damage is applied. It returns true whenever a target was found, even when
     * the level's f_46443_ flag blocks the damage step.
     */
    private static boolean attackMultipartMineBlast(Entity source, Entity owner, Vec3 startVec, Vec3[] endVecs, float damageAmount, boolean groundDevicesOnly, boolean explosive) {
        if (!ModList.get().isLoaded("mts")) {
            return false;
        }

        try {
            WrapperWorld world = WrapperWorld.getWrapperFor(source.m_9236_());
            if (world == null) {
                return false;
            }

            Point3D start = new Point3D(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
            Map<AEntityF_Multipart<?>, Map<BoundingBox, BoundingBoxHitResult>> hitsByMultipart = new IdentityHashMap<>();

            for (Vec3 endVec : endVecs) {
                Point3D end = new Point3D(endVec.f_82479_, endVec.f_82480_, endVec.f_82481_);
                EntityInteractResult hit = world.getMultipartEntityIntersect(start, end, null, new JSONCollisionGroup.CollisionType[]{JSONCollisionGroup.CollisionType.ATTACK, JSONCollisionGroup.CollisionType.BULLET});
                if (hit == null) {
                    continue;
                }

                AEntityF_Multipart<?> hitMultipart = hit.entity instanceof APart part ? part.masterEntity : (AEntityF_Multipart<?>) hit.entity;
                // The intersection is recomputed against the hit box alone; if it comes back null,
                // that ray is dropped.
                BoundingBoxHitResult hitBox = hit.box.getIntersection(start, end);
                if (hitBox == null || groundDevicesOnly && !isGroundDeviceBox(hitMultipart, hitBox.box)) {
                    continue;
                }

                // putIfAbsent keeps the first ray's hit result for each box.
                hitsByMultipart.computeIfAbsent(hitMultipart, ignored -> new IdentityHashMap<>()).putIfAbsent(hitBox.box, hitBox);
            }

            if (explosive) {
                // Explosive mines also collect nearby vehicles even when rays already hit
                // something, so a vehicle standing over the mine is not missed between rays.
                addNearbyMineVehicles(hitsByMultipart, world, start, MINE_VEHICLE_SEARCH_RADIUS);
            }

            // The fallbacks run only when nothing was collected.
            if (hitsByMultipart.isEmpty()) {
                if (groundDevicesOnly) {
                    // For ground-device mines, any tire whose position lies within 1.5 of start is
                    // added, using the part's bounding box and the mine's start as the hit point.
                    double searchRadius = 1.50D;
                    BoundingBox searchBox = new BoundingBox(start, searchRadius, searchRadius, searchRadius);
                    for (EntityVehicleF_Physics vehicle : world.getEntitiesOfType(EntityVehicleF_Physics.class)) {
                        if (vehicle.encompassingBox.intersects(searchBox)) {
                            for (APart part : vehicle.allParts) {
                                if (part instanceof PartGroundDevice && part.position.isDistanceToCloserThan(start, searchRadius)) {
                                    BoundingBoxHitResult dummyHit = new BoundingBoxHitResult(part.boundingBox, start, null);
                                    hitsByMultipart.computeIfAbsent(vehicle, ignored -> new IdentityHashMap<>()).putIfAbsent(part.boundingBox, dummyHit);
                                }
                            }
                        }
                    }
                } else if (explosive) {
                    addNearbyMineVehicles(hitsByMultipart, world, start, MINE_VEHICLE_SEARCH_RADIUS);
                }
            }

            if (hitsByMultipart.isEmpty()) {
                return false;
            }

            // Damage is applied only when the level's f_46443_ flag is false; the method still
            // returns true in the other case.
            if (!source.m_9236_().f_46443_) {
                WrapperEntity responsible = owner != null ? WrapperEntity.getWrapperFor(owner) : null;
                for (Map.Entry<AEntityF_Multipart<?>, Map<BoundingBox, BoundingBoxHitResult>> hitEntry : hitsByMultipart.entrySet()) {
                    AEntityF_Multipart<?> hitMultipart = hitEntry.getKey();
                    int maxHealth = hitMultipart.definition.general.health;
                    if (explosive) {
                        // Light targets are totalled outright, whichever boxes the rays hit.
                        if (isLightMineTarget(hitMultipart)) {
                            boolean wasDestroyed = hitMultipart instanceof EntityVehicleF_Physics v && v.outOfHealth;
                            totalVehicle(hitMultipart, responsible);
                            if (hitMultipart instanceof EntityVehicleF_Physics v) {
                                checkVehicleDestruction(v, owner, wasDestroyed);
                            }
                            continue;
                        }

                        for (BoundingBoxHitResult hitBox : hitEntry.getValue().values()) {
                            // A box belonging to a part hits only that part. Tires are flattened,
                            // and other parts take the full explosive amount without any cap.
                            APart hitPart = hitMultipart.getPartWithBox(hitBox.box);
                            if (hitPart != null) {
                                if (hitPart instanceof PartGroundDevice) {
                                    flattenGroundDevice(hitPart);
                                } else {
                                    Damage partDamage = new Damage(damageAmount, null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
                                    partDamage.setExplosive().bypassIgnoredExplosiveDamage();
                                    hitPart.attack(partDamage);
                                }
                            } else {
                                // Hull damage is capped so the vehicle keeps at least 40 health.
                                double currentDamage = hitMultipart.damageVar.currentValue;
                                // The cap keeps the hull at 40 health or more. For example, with a
                                // maximum of 300 and 250 damage taken, 10 is allowed, so 30 is cut
                                // to 10. A zero or negative limit skips the hull hit.
                                double maxAllowedDamage = maxHealth - 40.0D - currentDamage;
                                if (maxAllowedDamage > 0.0D) {
                                    double damageToApply = Math.min(damageAmount, maxAllowedDamage);
                                    Damage vehicleDamage = new Damage(damageToApply, null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
                                    vehicleDamage.setExplosive().bypassIgnoredExplosiveDamage();
                                    boolean wasDestroyed = hitMultipart instanceof EntityVehicleF_Physics v && v.outOfHealth;
                                    hitMultipart.attack(vehicleDamage);
                                    if (hitMultipart instanceof EntityVehicleF_Physics v) {
                                        checkVehicleDestruction(v, owner, wasDestroyed);
                                    }
                                }
                            }
                        }

                        // After the per-box damage, every ground device whose position lies within
                        // 4.5 of the mine is flattened, even if no ray reached it.
                        if (hitMultipart.allParts != null) {
                            for (APart part : hitMultipart.allParts) {
                                if (part.position.isDistanceToCloserThan(start, 4.5D)) {
                                    flattenGroundDevice(part);
                                }
                            }
                        }
                        continue;
                    }

                    // Non-explosive path: tires are flattened, and every other box is damaged
                    // separately through attackProjectile with plain, non-explosive damage.
                    for (BoundingBoxHitResult hitBox : hitEntry.getValue().values()) {
                        APart hitPart = hitMultipart.getPartWithBox(hitBox.box);
                        if (hitPart instanceof PartGroundDevice) {
                            flattenGroundDevice(hitPart);
                            continue;
                        }

                        Damage damage = new Damage(damageAmount, null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
                        boolean wasDestroyed = hitMultipart instanceof EntityVehicleF_Physics v && v.outOfHealth;
                        hitMultipart.attackProjectile(damage, null, Collections.singletonList(hitBox));
                        if (hitMultipart instanceof EntityVehicleF_Physics v) {
                            checkVehicleDestruction(v, owner, wasDestroyed);
                        }
                    }
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Adds at most one dummy hit per vehicle, the first collision box that overlaps the search
     * cube. A light target with no overlapping collision box is still added through its
     * encompassing box, so it can be totalled.
     */
    private static void addNearbyMineVehicles(Map<AEntityF_Multipart<?>, Map<BoundingBox, BoundingBoxHitResult>> hitsByMultipart, WrapperWorld world, Point3D start, double radius) {
        BoundingBox searchBox = new BoundingBox(start, radius, radius, radius);
        for (EntityVehicleF_Physics vehicle : world.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!vehicle.encompassingBox.intersects(searchBox)) {
                continue;
            }
            boolean foundBox = false;
            for (BoundingBox collisionBox : vehicle.allCollisionBoxes) {
                if (collisionBox.intersects(searchBox)) {
                    BoundingBoxHitResult dummyHit = new BoundingBoxHitResult(collisionBox, start, null);
                    hitsByMultipart.computeIfAbsent(vehicle, ignored -> new IdentityHashMap<>()).putIfAbsent(collisionBox, dummyHit);
                    foundBox = true;
                    break;
                }
            }
            if (!foundBox && isLightMineTarget(vehicle)) {
                BoundingBoxHitResult dummyHit = new BoundingBoxHitResult(vehicle.encompassingBox, start, null);
                hitsByMultipart.computeIfAbsent(vehicle, ignored -> new IdentityHashMap<>()).putIfAbsent(vehicle.encompassingBox, dummyHit);
            }
        }
    }

    /**
     * A target is light when its health is positive and either below 310, or its system name
     * contains "tigr" or "tiger" in any letter case. For example, 250 health is light, 400 health
     * with a system name containing "tiger" is light, and 0 health is never light.
     */
    private static boolean isLightMineTarget(AEntityF_Multipart<?> multipart) {
        int maxHealth = multipart.definition.general.health;
        String systemName = multipart.definition.systemName != null ? multipart.definition.systemName.toLowerCase() : "";
        return maxHealth > 0 && (maxHealth < 310 || systemName.contains("tigr") || systemName.contains("tiger"));
    }

    /**
     * Deals the larger of 10000 and maximum health plus 100; for example, a maximum of 12000 gives
     * 12100. If the attack does not leave the damage value at exactly the maximum, the value is
     * set to the maximum directly.
     */
    private static void totalVehicle(AEntityF_Multipart<?> multipart, WrapperEntity responsible) {
        int maxHealth = multipart.definition.general.health;
        if (maxHealth <= 0) {
            return;
        }
        Damage damage = new Damage(Math.max(10_000.0D, maxHealth + 100.0D), null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
        damage.setExplosive().bypassIgnoredExplosiveDamage();
        multipart.attack(damage);
        if (multipart.damageVar.currentValue != maxHealth) {
            multipart.damageVar.setTo(maxHealth, true);
        }
    }

    /**
     * Turns the AABB from minimum and maximum corners into a centre and half-extents, because
     * BoundingBox takes that form. For example, x from 0 to 4 gives centre 2 and radius 2. It
     * returns true as soon as any collision box of any vehicle overlaps the trigger box.
     */
    public static boolean hasMtsVehicleInBox(Entity source, AABB box) {
        if (!ModList.get().isLoaded("mts")) return false;
        try {
            WrapperWorld world = WrapperWorld.getWrapperFor(source.m_9236_());
            if (world == null) return false;
            
            Point3D center = new Point3D((box.f_82288_ + box.f_82291_) / 2.0, (box.f_82289_ + box.f_82292_) / 2.0, (box.f_82290_ + box.f_82293_) / 2.0);
            double widthRadius = (box.f_82291_ - box.f_82288_) / 2.0;
            double heightRadius = (box.f_82292_ - box.f_82289_) / 2.0;
            double depthRadius = (box.f_82293_ - box.f_82290_) / 2.0;
            BoundingBox triggerBox = new BoundingBox(center, widthRadius, heightRadius, depthRadius);

            for (EntityVehicleF_Physics vehicle : world.getEntitiesOfType(EntityVehicleF_Physics.class)) {
                if (!vehicle.encompassingBox.intersects(triggerBox)) continue;
                for (BoundingBox collisionBox : vehicle.allCollisionBoxes) {
                    if (collisionBox.intersects(triggerBox)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Same conversion and scan as hasMtsVehicleInBox, but only collision boxes that belong to a
     * ground-device part count.
     */
    public static boolean hasMtsGroundDeviceInBox(Entity source, AABB box) {
        if (!ModList.get().isLoaded("mts")) return false;
        try {
            WrapperWorld world = WrapperWorld.getWrapperFor(source.m_9236_());
            if (world == null) return false;
            
            Point3D center = new Point3D((box.f_82288_ + box.f_82291_) / 2.0, (box.f_82289_ + box.f_82292_) / 2.0, (box.f_82290_ + box.f_82293_) / 2.0);
            double widthRadius = (box.f_82291_ - box.f_82288_) / 2.0;
            double heightRadius = (box.f_82292_ - box.f_82289_) / 2.0;
            double depthRadius = (box.f_82293_ - box.f_82290_) / 2.0;
            BoundingBox triggerBox = new BoundingBox(center, widthRadius, heightRadius, depthRadius);

            for (EntityVehicleF_Physics vehicle : world.getEntitiesOfType(EntityVehicleF_Physics.class)) {
                if (!vehicle.encompassingBox.intersects(triggerBox)) continue;
                for (BoundingBox collisionBox : vehicle.allCollisionBoxes) {
                    if (!collisionBox.intersects(triggerBox)) continue;
                    if (isGroundDeviceBox(vehicle, collisionBox)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns true at the first ray whose hit box belongs to a ground device. Unlike the mine
     * blast, it uses the returned box directly and does not recompute the intersection.
     */
    public static boolean hasMtsGroundDeviceHit(Entity source, Vec3 startVec, Vec3[] endVecs) {
        if (!ModList.get().isLoaded("mts")) return false;
        try {
            WrapperWorld world = WrapperWorld.getWrapperFor(source.m_9236_());
            if (world == null) return false;

            Point3D start = new Point3D(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
            for (Vec3 endVec : endVecs) {
                Point3D end = new Point3D(endVec.f_82479_, endVec.f_82480_, endVec.f_82481_);
                EntityInteractResult hit = world.getMultipartEntityIntersect(start, end, null, new JSONCollisionGroup.CollisionType[]{JSONCollisionGroup.CollisionType.ATTACK, JSONCollisionGroup.CollisionType.BULLET});
                if (hit == null) continue;

                AEntityF_Multipart<?> hitMultipart = hit.entity instanceof APart part ? part.masterEntity : (AEntityF_Multipart<?>) hit.entity;
                if (isGroundDeviceBox(hitMultipart, hit.box)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Accepts any MTS entity type whose registry path begins with "builder_", a wider test than
     * isMtsVehicleBuilderEntity, which requires "builder_existing" exactly.
     */
    public static boolean isMtsBuilderEntity(Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && id.m_135827_().equals("mts") && id.m_135815_().startsWith("builder_");
    }

    /**
     * Delegates with groundDevicesOnly false, so every box along the segment is eligible.
     */
    private static boolean attackMultipartProjectile(Entity source, Entity owner, Vec3 startVec, Vec3 endVec, float damageAmount, boolean explosive, boolean stopAtArmor) {
        return attackMultipartProjectile(source, owner, startVec, endVec, damageAmount, explosive, stopAtArmor, false);
    }

    /**
     * Casts one segment and takes the first multipart it hits, leaving out the owner's own
     * vehicle. It then gathers every box of that multipart along the segment, filters them and
     * damages the rest in one attackProjectile call. It returns true when at least one box
     * survives the filters, even when the level flag prevents the damage.
     */
    private static boolean attackMultipartProjectile(Entity source, Entity owner, Vec3 startVec, Vec3 endVec, float damageAmount, boolean explosive, boolean stopAtArmor, boolean groundDevicesOnly) {
        if (!ModList.get().isLoaded("mts")) {
            return false;
        }

        try {
            Level level = source.m_9236_();
            WrapperWorld world = WrapperWorld.getWrapperFor(level);
            if (world == null) {
                return false;
            }

            Point3D start = new Point3D(startVec.f_82479_, startVec.f_82480_, startVec.f_82481_);
            Point3D end = new Point3D(endVec.f_82479_, endVec.f_82480_, endVec.f_82481_);
            AEntityF_Multipart<?> ignoredMultipart = getIgnoredMultipart(owner);
            EntityInteractResult hit = world.getMultipartEntityIntersect(start, end, ignoredMultipart, new JSONCollisionGroup.CollisionType[]{JSONCollisionGroup.CollisionType.ATTACK, JSONCollisionGroup.CollisionType.BULLET});
            if (hit == null) {
                return false;
            }

            AEntityF_Multipart<?> hitMultipart = hit.entity instanceof APart part ? part.masterEntity : (AEntityF_Multipart<?>) hit.entity;
            Collection<BoundingBoxHitResult> hitBoxes = hitMultipart.getHitBoxes(start, end, new BoundingBox(start, end), true);
            if (hitBoxes == null || hitBoxes.isEmpty()) {
                return false;
            }

            List<BoundingBoxHitResult> damageableBoxes = new ArrayList<>();
            // With stopAtArmor, boxes after the first armored box, in the collection's iteration
            // order, are dropped and the armored box itself is excluded too.
            for (BoundingBoxHitResult hitBox : hitBoxes) {
                if (groundDevicesOnly && !isGroundDeviceBox(hitMultipart, hitBox.box)) {
                    continue;
                }
                if (stopAtArmor && isArmoredBox(hitBox.box)) {
                    break;
                }
                damageableBoxes.add(hitBox);
            }

            if (damageableBoxes.isEmpty()) {
                return false;
            }

            if (groundDevicesOnly) {
                if (!level.f_46443_) {
                    for (BoundingBoxHitResult hitBox : damageableBoxes) {
                        // getPartWithBox may return null or a part that is not a ground device;
                        // flattenGroundDevice then does nothing.
                        flattenGroundDevice(hitMultipart.getPartWithBox(hitBox.box));
                    }
                }
                return true;
            }

            if (!level.f_46443_) {
                WrapperEntity responsible = owner != null ? WrapperEntity.getWrapperFor(owner) : null;
                Damage damage = new Damage(damageAmount, null, null, responsible, LanguageSystem.DEATH_EXPLOSION_NULL).ignoreCooldown();
                if (explosive) {
                    damage.setExplosive().bypassIgnoredExplosiveDamage();
                }
                // Recorded before the attack, so the destruction reward is given only when this
                // hit causes the change.
                boolean wasDestroyed = hitMultipart instanceof EntityVehicleF_Physics v && v.outOfHealth;
                hitMultipart.attackProjectile(damage, null, damageableBoxes);
                if (hitMultipart instanceof EntityVehicleF_Physics v) {
                    checkVehicleDestruction(v, owner, wasDestroyed);
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the multipart the owner rides, moved from a part to its master, or null when there
     * is no owner or the owner rides nothing relevant.
     */
    private static AEntityF_Multipart<?> getIgnoredMultipart(Entity owner) {
        if (owner == null) {
            return null;
        }

        AEntityB_Existing riding = WrapperEntity.getWrapperFor(owner).getEntityRiding();
        if (riding instanceof APart part) {
            return part.masterEntity;
        }
        if (riding instanceof AEntityF_Multipart) {
            return (AEntityF_Multipart<?>) riding;
        }
        return null;
    }

    private static boolean isArmoredBox(BoundingBox box) {
        return box.groupDef != null && (box.groupDef.armorThickness > 0 || box.groupDef.heatArmorThickness > 0);
    }

    private static boolean isGroundDeviceBox(AEntityF_Multipart<?> multipart, BoundingBox box) {
        return multipart.getPartWithBox(box) instanceof PartGroundDevice;
    }

    /**
     * Returns true only when the part is a ground device and was set flat; null and other parts
     * return false.
     */
    private static boolean flattenGroundDevice(APart part) {
        if (part instanceof PartGroundDevice groundDevice) {
            groundDevice.setFlatState(true);
            return true;
        }
        return false;
    }

    private static boolean isMtsVehicleBuilderEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        var id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && id.m_135827_().equals("mts") && id.m_135815_().equals("builder_existing");
    }

    /**
     * Reads the private "explosion" flag by reflection. Entities that are not TaCZ bullets, a
     * field that is missing, or a failed read all count as not explosive.
     */
    private static boolean isExplosiveTaczBullet(Entity entity) {
        if (!(entity instanceof EntityKineticBullet)) {
            return false;
        }

        resolveTaczBulletFields();
        if (taczBulletExplosionField == null) {
            return false;
        }

        try {
            return taczBulletExplosionField.getBoolean(entity);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Writes 1 into the bullet's "pierce" field. Non-bullets, a missing field and failed writes
     * are silently ignored.
     */
    private static void forceTaczBulletToStop(Entity entity) {
        if (!(entity instanceof EntityKineticBullet)) {
            return;
        }

        resolveTaczBulletFields();
        if (taczBulletPierceField == null) {
            return;
        }

        try {
            taczBulletPierceField.setInt(entity, 1);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
        }
    }

    /**
     * Marks the lookup as done before trying it, so a failed lookup is never repeated. Each field
     * that fails to resolve is left null on its own.
     */
    private static void resolveTaczBulletFields() {
        if (taczBulletFieldsResolved) {
            return;
        }

        taczBulletFieldsResolved = true;
        try {
            taczBulletExplosionField = EntityKineticBullet.class.getDeclaredField("explosion");
            taczBulletExplosionField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
            taczBulletExplosionField = null;
        }

        try {
            taczBulletPierceField = EntityKineticBullet.class.getDeclaredField("pierce");
            taczBulletPierceField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
            taczBulletPierceField = null;
        }
    }

    /**
     * One-shot lookup of the fake ground device's "masterPart" field, following the same rule as
     * resolveTaczBulletFields.
     */
    private static void resolveFakeGroundDeviceField() {
        if (fakeGroundDeviceFieldResolved) {
            return;
        }

        fakeGroundDeviceFieldResolved = true;
        try {
            fakeGroundDeviceMasterField = PartGroundDeviceFake.class.getDeclaredField("masterPart");
            fakeGroundDeviceMasterField.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
            fakeGroundDeviceMasterField = null;
        }
    }
    
    /**
     * Calls FLPVLevels.addLevel with 25, a fixed label and the attacker's m_20148_ value, only
     * when the vehicle has just become outOfHealth and the attacker is a ServerPlayer. A vehicle
     * that was already destroyed before the hit gives nothing, so further hits on a wreck earn no
     * reward.
     */
    private static void checkVehicleDestruction(EntityVehicleF_Physics vehicle, Entity attacker, boolean wasDestroyedBefore) {
        if (vehicle != null && vehicle.outOfHealth && !wasDestroyedBefore && attacker instanceof ServerPlayer) {
            FLPVLevels.addLevel(attacker.m_20148_(), 25, "Уничтожение Техники");
        }
    }
}
