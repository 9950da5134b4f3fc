/*
 * Overrides where the camera sits while build mode or vehicle spawn mode is active. At the end of
 * Camera.setup the camera takes the entity's rotation at the current partial tick and a position
 * interpolated by the active mode. Build mode is checked first, so it wins when both flags are
 * set. With neither flag set, vanilla placement is kept.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVBuildMode;
import com.eltavel.client.FLPVVehicleSpawnMode;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class FLPVBuildCameraMixin {

    /**
     * The shadows call the camera's own position and rotation methods; the aliases let them bind
     * under either method name.
     */
    @Shadow(remap = false, aliases = "m_90584_") protected abstract void setPosition(double x, double y, double z);
    @Shadow(remap = false, aliases = "m_90572_") protected abstract void setRotation(float yaw, float pitch);

    /**
     * After vanilla Camera.setup has positioned the camera, move it to the
     * build mode or vehicle spawn mode camera position, keeping the entity's view rotation.
     */
    @Inject(method = { "setup", "m_90575_" }, at = @At("TAIL"), remap = false)
    private void flpv$buildCam(BlockGetter level, Entity entity,
                                boolean detached, boolean thirdPersonReverse,
                                float partialTick, CallbackInfo ci) {
        if (FLPVBuildMode.active) {
            setRotation(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
            // The same partialTick goes into each axis, so the camera follows the mode's
            // interpolation in step with the frame.
            setPosition(FLPVBuildMode.lerpCamX(partialTick),
                        FLPVBuildMode.lerpCamY(partialTick),
                        FLPVBuildMode.lerpCamZ(partialTick));
        } else if (FLPVVehicleSpawnMode.active) {
            setRotation(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
            setPosition(FLPVVehicleSpawnMode.lerpCamX(partialTick),
                        FLPVVehicleSpawnMode.lerpCamY(partialTick),
                        FLPVVehicleSpawnMode.lerpCamZ(partialTick));
        }
    }
}
