/*
 * Post-processes TaCZ's entity path searches. When findEntityOnPath and findEntitiesOnPath return,
 * it removes hits on entities that MtsProjectileCompat reports as riding a live MTS vehicle. It
 * then merges in the MTS multipart hit for the same segment, keeping the nearest hit by squared
 * distance from startVec. In getHitResult, a player found knocked through reflection gets a
 * bounding-box hit, with headshots judged by how far forward along their facing the hit lands.
 */
package com.eltavel.mixin;

import com.eltavel.compat.MtsProjectileCompat;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to improve EntityUtil path searches by including MTS projectile results
 * and to adjust hits on knocked players.
 */
@Mixin(value = EntityUtil.class, remap = false)
public class TaczEntityUtilMixin {

    @Inject(method = "findEntityOnPath", remap = false, at = @At(value = "RETURN"), cancellable = true)
    private static void addMtsMultipartHit(Projectile bulletEntity, Vec3 startVec, Vec3 endVec, CallbackInfoReturnable<EntityKineticBullet.EntityResult> cir) {
        EntityKineticBullet.EntityResult result = cir.getReturnValue();

        // The rider's own hit is dropped, so only the multipart hit checked next can stand for
        // that vehicle.
        if (result != null && MtsProjectileCompat.isRidingLiveMtsVehicle(result.getEntity())) {
            result = null;
        }

        EntityKineticBullet.EntityResult mtsResult = MtsProjectileCompat.findMultipartHit(bulletEntity, startVec, endVec);
        // The MTS hit wins when nothing else was hit or when it is strictly closer. On a tie the
        // existing result stays.
        if (mtsResult != null && (result == null || distanceToSqr(startVec, mtsResult) < distanceToSqr(startVec, result))) {
            cir.setReturnValue(mtsResult);
            return;
        }

        // This is a reference comparison, true only when the rider check cleared the result, so
        // the method then returns null.
        if (result != cir.getReturnValue()) {
            cir.setReturnValue(result);
        }
    }

    @Inject(method = "findEntitiesOnPath", remap = false, at = @At(value = "RETURN"), cancellable = true)
    private static void addMtsMultipartHits(Projectile bulletEntity, Vec3 startVec, Vec3 endVec, CallbackInfoReturnable<List<EntityKineticBullet.EntityResult>> cir) {
        List<EntityKineticBullet.EntityResult> results = cir.getReturnValue();
        // The list is copied so removeIf, set and sort never touch the list TaCZ returned, and a
        // null return becomes an empty list.
        if (results == null) results = new ArrayList<>();
        else results = new ArrayList<>(results);

        results.removeIf(res -> MtsProjectileCompat.isRidingLiveMtsVehicle(res.getEntity()));

        EntityKineticBullet.EntityResult mtsResult = MtsProjectileCompat.findMultipartHit(bulletEntity, startVec, endVec);
        if (mtsResult != null) {
            Entity mtsEntity = mtsResult.getEntity();

            // Each entity keeps at most one entry. If the MTS entity already has a result, the one
            // with the closer hit position is kept.
            boolean exists = false;
            for (int i = 0; i < results.size(); i++) {
                EntityKineticBullet.EntityResult res = results.get(i);
                if (res.getEntity() == mtsEntity) {
                    exists = true;

                    if (distanceToSqr(startVec, mtsResult) < distanceToSqr(startVec, res)) {
                        results.set(i, mtsResult);
                    }
                    break;
                }
            }

            if (!exists) {
                results.add(mtsResult);
            }
        }

        // Sorted ascending, so the nearest hit comes first.
        results.sort(Comparator.comparingDouble(res -> distanceToSqr(startVec, res)));
        cir.setReturnValue(results);
    }

    private static double distanceToSqr(Vec3 startVec, EntityKineticBullet.EntityResult result) {
        return startVec.m_82557_(result.getHitPos());
    }

    @Inject(method = "getHitResult", at = @At("TAIL"), cancellable = true, remap = false)
    private static void onGetHitResult(Projectile bulletEntity, Entity entity, Vec3 startVec, Vec3 endVec, CallbackInfoReturnable<EntityKineticBullet.EntityResult> cir) {
        // Only players are adjusted. Every other entity keeps TaCZ's result.
        if (!(entity instanceof Player player)) return;

        boolean isKnocked = false;
        // The m_5776_ branch picks FLPVClientData.isKnocked, and the other branch picks
        // FLPVServerEvents.isPlayerKnocked, both looked up by name. Any reflection failure leaves
        // isKnocked false, so the original result stands.
        if (player.m_9236_().m_5776_()) {
            try {
                Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                Method isKnockedMethod = clientDataClass.getMethod("isKnocked", UUID.class);
                isKnocked = (Boolean) isKnockedMethod.invoke(null, player.m_20148_());
            } catch (Exception ignored) {}
        } else {
            try {
                Class<?> serverEventsClass = Class.forName("com.eltavel.server.FLPVServerEvents");
                Method isPlayerKnockedMethod = serverEventsClass.getMethod("isPlayerKnocked", UUID.class);
                isKnocked = (Boolean) isPlayerKnockedMethod.invoke(null, player.m_20148_());
            } catch (Exception ignored) {}
        }
        if (!isKnocked) return;

        AABB box = player.m_20191_();
        Vec3 hitPos = null;
        // When the segment misses the bounding box, the result becomes null and the bullet passes
        // this knocked player.
        var optional = box.m_82371_(startVec, endVec);
        if (optional.isPresent()) hitPos = optional.get();
        else {
             cir.setReturnValue(null);
             return;
        }

        // A knocked player lies along their facing; hits far enough forward count as headshots
        Vec3 relativeHit = hitPos.m_82546_(player.m_20182_());
        float yaw = player.m_146908_();
        float rad = yaw * ((float)Math.PI / 180F);
        // This is a horizontal facing vector of length 1.4 built from yaw. Yaw 0 gives (0, 1.4)
        // and yaw 90 gives (-1.4, 0), and magSq is 1.96 for any yaw.
        double vX = -Math.sin(rad) * 1.4;
        double vZ = Math.cos(rad) * 1.4;
        double magSq = vX * vX + vZ * vZ;

        boolean isHead = false;
        if (magSq > 0.01) {
             double dot = relativeHit.f_82479_ * vX + relativeHit.f_82481_ * vZ;
             // ratio is the hit's forward offset in units of 1.4 blocks, so 0.75 means 1.05 blocks
             // ahead. Example: at yaw 0, an offset of z = 1.2 gives dot 1.68 and ratio 1.68 / 1.96
             // ≈ 0.857, which counts as a headshot. Height is ignored.
             double ratio = dot / magSq;
             if (ratio >= 0.75) isHead = true;
        }

        cir.setReturnValue(new EntityKineticBullet.EntityResult(player, hitPos, isHead));
    }
}
