/*
 * Cancels TaCZ's headshot hitbox rendering at the start of onRenderEntity whenever the client's
 * m_91299_ check returns true. Otherwise the original handler runs.
 */
package com.eltavel.mixin;

import com.tacz.guns.client.event.RenderHeadShotAABB;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderHeadShotAABB.class, remap = false)
public class TaczRenderHeadShotAABBMixin {
    @Inject(method = "onRenderEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableReducedDebugHeadshotHitbox(RenderLivingEvent.Post<?, ?> event, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The null check means the render is left alone when no client instance is available.
        if (minecraft != null && minecraft.m_91299_()) {
            ci.cancel();
        }
    }
}
