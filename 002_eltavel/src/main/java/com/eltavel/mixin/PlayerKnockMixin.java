/*
 * Gives knocked-down players a lying posture by injecting into Entity. For a Player, both
 * injections look up the knocked flag through reflection, using FLPVClientData.isKnocked when the
 * level's m_5776_ is true and FLPVServerEvents.isPlayerKnocked otherwise, and any failure counts
 * as not knocked. When knocked, getPose answers SWIMMING and every box passed to setBoundingBox is
 * replaced by a low box laid along the facing direction. Other entities pass through untouched.
 */
package com.eltavel.mixin;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class PlayerKnockMixin {

    @Inject(method = {"getPose", "m_20089_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetPose(CallbackInfoReturnable<Pose> cir) {
        // The mixin targets every Entity, so the cast through Object is needed to test for and
        // reach Player.
        if ((Object) this instanceof Player) {
            Player player = (Player) (Object) this;
            boolean isKnocked = false;
            if (player.m_9236_().m_5776_()) {
                try {
                    Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                    java.lang.reflect.Method method = clientDataClass.getMethod("isKnocked", java.util.UUID.class);
                    // A missing class or method, an invoke error, or a null result failing to
                    // unbox is swallowed and leaves isKnocked false.
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {}
            } else {
                try {
                    Class<?> serverEventsClass = Class.forName("com.eltavel.server.FLPVServerEvents");
                    java.lang.reflect.Method method = serverEventsClass.getMethod("isPlayerKnocked", java.util.UUID.class);
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {}
            }
            if (isKnocked) {
                // Setting the return value cancels getPose, so callers see SWIMMING whatever pose
                // is stored.
                cir.setReturnValue(Pose.SWIMMING);
            }
        }
    }

    /**
     * Rewrites the incoming AABB argument at the head, so setBoundingBox goes on with the box
     * returned here.
     */
    @org.spongepowered.asm.mixin.injection.ModifyVariable(method = {"setBoundingBox", "m_20011_"}, at = @At("HEAD"), argsOnly = true, remap = false)
    private AABB onSetBoundingBox(AABB aabb) {
        if ((Object) this instanceof Player) {
            Player player = (Player) (Object) this;
            boolean isKnocked = false;
            if (player.m_9236_().m_5776_()) {
                try {
                    Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                    java.lang.reflect.Method method = clientDataClass.getMethod("isKnocked", java.util.UUID.class);
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {}
            } else {
                try {
                    Class<?> serverEventsClass = Class.forName("com.eltavel.server.FLPVServerEvents");
                    java.lang.reflect.Method method = serverEventsClass.getMethod("isPlayerKnocked", java.util.UUID.class);
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {}
            }
            if (isKnocked) {
                // Lying box along the facing direction:
                // from 0.2 blocks ahead to 1.2 blocks behind the player, 0.6 blocks high.
                double x = player.m_20185_();
                double y = player.m_20186_();
                double z = player.m_20189_();
                
                float yaw = player.m_146908_();
                // 0.017453292 is pi/180, the degrees-to-radians factor.
                float yawRad = yaw * 0.017453292F;
                
                // Offset 0.2 blocks ahead of the player
                double forwardX = -Math.sin(yawRad) * 0.2;
                // At yaw 0, forward is (0, 0.2) and backward is (0, -1.2), so the box spans z-1.55
                // to z+0.55 and x-0.35 to x+0.35.
                double forwardZ = Math.cos(yawRad) * 0.2;
                
                // Offset 1.2 blocks behind the player
                double backwardX = Math.sin(yawRad) * 1.2;
                double backwardZ = -Math.cos(yawRad) * 1.2;
                
                // Point 1: ahead of the player
                double x1 = x + forwardX;
                double z1 = z + forwardZ;
                // Point 2: behind the player
                double x2 = x + backwardX;
                double z2 = z + backwardZ;
                
                // Axis-aligned box enclosing both points with a 0.35 block lateral margin
                double minX = Math.min(x1, x2) - 0.35;
                // The box stays axis-aligned, so at yaw 45 the 1.4-block length projects to about
                // 0.99 on both X and Z, and each side becomes about 1.69 wide.
                double maxX = Math.max(x1, x2) + 0.35;
                double minZ = Math.min(z1, z2) - 0.35;
                double maxZ = Math.max(z1, z2) + 0.35;
                
                // When knocked, the given aabb is ignored and the box is rebuilt from the current
                // position on each call.
                double minY = y; // local player's foot / base coordinate
                double maxY = y + 0.6; // extends upward 0.6 blocks
                
                return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
            }
        }
        // Non-players and players who are not knocked keep the box they were given.
        return aabb;
    }
}
