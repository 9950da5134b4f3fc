/*
 * Replaces the size an entity reports when its runtime class name exactly matches the one string
 * checked, whatever the pose.
 */
package com.eltavel.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class CorpseDimensionsMixin {

    /**
     * Runs at return, so the original dimensions are computed first and then swapped for those
     * built by EntityDimensions.m_20395_(1.2F, 0.333F); subclasses with other names keep their own
     * size.
     */
    @Inject(method = {"getDimensions", "m_6972_"}, at = @At("RETURN"), cancellable = true, remap = false)
    private void onGetDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        if (this.getClass().getName().equals("com.bribevia.entity.CorpseEntity")) {
            cir.setReturnValue(EntityDimensions.m_20395_(1.2F, 0.333F));
        }
    }
}
