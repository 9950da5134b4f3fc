/*
 * Before first-person camera setup, the shared lean offset MovementClientHandler.cameraProbeOffset
 * is shortened whenever a block stands in the lean direction. A ray is cast sideways from eye
 * height. On a hit, the offset is capped so the camera stops 0.5 blocks short of the block. Offset
 * units are normalised so that 1.0 equals 0.6 blocks, and the capped value is written back to the
 * static field for later readers.
 */
package com.eltavel.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.liko.tacz_mechanics.Config;
import ru.liko.tacz_mechanics.movement.PlayerState;
import ru.liko.tacz_mechanics.movement.client.MovementClientHandler;

@Mixin(Camera.class)
public abstract class CameraOffsetMixin {

    /**
     * Before Camera.setup() runs, shortens the sideways lean offset
     * so the camera stays clear of blocks in the lean direction.
     */
    @Inject(
        method = {"setup", "m_90575_"},
        at = @At("HEAD"),
        remap = false
    )
    private void onSetupHead(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Third-person cameras are left unchanged.
        if (detached) return;
        if (!(entity instanceof Player player)) return;

        // Any exception leaves the offset as it was. Since nothing here cancels, setup always runs
        // afterwards.
        try {
            float probeOffset = MovementClientHandler.cameraProbeOffset;
            // Zero means no lean, so there is nothing to cast.
            if (probeOffset == 0.0F) return;

            float absOffset = Math.abs(probeOffset);
            // An offset of ±1.0 gives a full lean of 0.6 blocks.
            double maxLeanDistance = absOffset * 0.6;
            
            // Calculate direct side direction from player's yaw
            float yaw = entity.m_146908_();
            double yawRad = Math.toRadians(yaw);
            // The sign of the offset picks the side. At yaw 0 with a positive offset the direction
            // is (-1, 0).
            double dirX = -Math.cos(yawRad) * Math.signum(probeOffset);
            double dirZ = -Math.sin(yawRad) * Math.signum(probeOffset);
            
            // Start from eye level
            double eyeY = player.m_20186_() + player.m_20192_();
            
            // Crawling is checked before sitting, and each state moves the ray start by its
            // configured Y offset.
            PlayerState state = MovementClientHandler.getStateForPlayer(player);
            if (state != null) {
                if (state.isCrawling()) {
                    eyeY += Config.Movement.crawlYOffset;
                } else if (state.isSitting()) {
                    eyeY += Config.Movement.sitYOffset;
                }
            }
            
            Vec3 start = new Vec3(player.m_20185_(), eyeY, player.m_20189_());
            
            // Raycast sideways 0.55 blocks past the maximum lean distance
            double rayDistance = maxLeanDistance + 0.55;
            Vec3 target = start.m_82520_(dirX * rayDistance, 0, dirZ * rayDistance);
            
            // The ray tests block collision shapes only, ignores fluids, and uses the player
            // entity as its context.
            ClipContext ctx = new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
            BlockHitResult hit = level.m_45547_(ctx);
            
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Obstacle detected horizontally. Keep the camera at least 0.5 blocks from the wall.
                double hitDist = hit.m_82450_().m_82554_(start);
                // Worked example: offset 1.0 gives a ray of 1.15 blocks. A hit at 0.8 allows 0.3
                // blocks, which becomes 0.5 in offset units. A hit closer than 0.5 blocks gives 0.
                double allowedDist = hitDist - 0.5;
                if (allowedDist < 0) allowedDist = 0;
                
                // Convert allowed distance back to normalized offset units (where 1.0 = 0.6 blocks)
                float maxAllowed = (float) ((allowedDist / 0.6) * Math.signum(probeOffset));
                
                // The cap only shrinks the offset and keeps its sign. It never lengthens the lean.
                if (Math.abs(maxAllowed) < absOffset) {
                    // Cap the global camera probe offset
                    MovementClientHandler.cameraProbeOffset = maxAllowed;
                }
            }
        } catch (Throwable ignored) {}
    }

}
