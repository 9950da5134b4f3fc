/*
 * Before a bullet-hit packet is handled, damages FLPVBuild structures at the hit position. The
 * Level comes from the MTS world wrapper, and the amount comes from the firing gun's last loaded
 * bullet.
 */
package com.eltavel.mixin;

import com.eltavel.server.FLPVBuild;

import java.lang.reflect.Field;
import java.util.UUID;

import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.packets.instances.PacketEntityBulletHitGeneric;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PacketEntityBulletHitGeneric.class, remap = false)
public abstract class MTSPacketEntityBulletHitGenericMixin {
    @Shadow
    @Final
    private UUID gunID;

    @Shadow
    @Final
    private Point3D position;

    @Inject(method = "handle", at = @At("HEAD"))
    private void damageFlpvBuildStructure(AWrapperWorld world, CallbackInfo ci) {
        Level level = extractLevel(world);
        // Nothing happens when the wrapper yields no Level, when that level's f_46443_ is true, or
        // when the packet carries no position.
        if (level == null || level.f_46443_ || position == null) {
            return;
        }

        PartGun gun = world.getBulletGun(gunID);
        FLPVBuild.damageStructureAt(level, new Vec3(position.x, position.y, position.z), bulletDamage(gun));
    }

    /**
     * Gives 60 when the gun, its last bullet, the definition or its bullet is null, or when
     * reading them throws; otherwise the damage has a floor of 20, so 5 becomes 20 and 75 stays
     * 75.
     */
    private static double bulletDamage(PartGun gun) {
        try {
            if (gun == null
                    || gun.lastLoadedBullet == null
                    || gun.lastLoadedBullet.definition == null
                    || gun.lastLoadedBullet.definition.bullet == null) {
                return 60.0;
            }
            return Math.max(20.0, gun.lastLoadedBullet.definition.bullet.damage);
        } catch (Throwable ignored) {
            return 60.0;
        }
    }

    private static Level extractLevel(AWrapperWorld world) {
        if (!(world instanceof WrapperWorld wrapperWorld)) {
            return null;
        }
        try {
            // setAccessible lets the declared world field be read from outside WrapperWorld; a
            // reflective failure or a non-Level value yields null, which skips the damage.
            Field field = WrapperWorld.class.getDeclaredField("world");
            field.setAccessible(true);
            Object value = field.get(wrapperWorld);
            return value instanceof Level level ? level : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
