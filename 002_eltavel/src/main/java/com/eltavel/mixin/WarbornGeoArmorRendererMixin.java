/*
 * Stops armor renderers from the warborn renderer package from drawing a piece of armor when an
 * outside culling check says the wearer should not be shown. The injection runs at the head of the
 * render method named m_7695_ on every GeoArmorRenderer. It asks callShouldRender, which finds the
 * static shouldRender method by reflection on first use and keeps it in a static field shared by
 * all renderers. Any reflection failure switches culling off for good, so all armor then renders
 * normally.
 */
package com.eltavel.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

@Mixin(value = GeoArmorRenderer.class, remap = false)
public abstract class WarbornGeoArmorRendererMixin {

    /**
     * Null until the first successful lookup; after that every call reuses it, so the class is
     * loaded and the method found only once.
     */
    private static Method shouldRenderMethod = null;
    /**
     * Once set it is never cleared, so after one failure every later call returns true at once
     * without trying reflection again.
     */
    private static boolean reflectionFailed = false;

    private static boolean callShouldRender(LivingEntity entity) {
        if (reflectionFailed) {
            return true;
        }
        try {
            if (shouldRenderMethod == null) {
                // Loads the culling class by name through the class loader that loaded Minecraft,
                // and runs its static initialisers.
                Class<?> cullingClass = Class.forName(
                        "com.eltavel.client.WarbornArmorCulling",
                        true,
                        Minecraft.class.getClassLoader()
                );

                shouldRenderMethod =
                        cullingClass.getMethod("shouldRender", LivingEntity.class);
            }

            // The null target means shouldRender is called as a static method.
            Object result = shouldRenderMethod.invoke(null, entity);

            // The unboxing happens inside the try, so a null or non-Boolean result also ends in
            // the catch block below.
            return (Boolean) result;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any error, including a missing class or method, logs the trace once and falls back
            // to rendering, so armor is never hidden by a broken check.
            reflectionFailed = true;
            return true;
        }
    }

    @Shadow
    public abstract Entity getCurrentEntity();

    @Inject(
            method = "m_7695_",
            at = @At("HEAD"),
            cancellable = true
    )
    private void skipHiddenWarbornGeoArmor(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha,
            CallbackInfo ci
    ) {
        // The mixin touches every GeoArmorRenderer subclass; the runtime class name limits culling
        // to renderers in the warborn package and leaves all others untouched.
        if (!this.getClass().getName().startsWith("com.raiiiden.warborn.client.renderer.armor.")) {
            return;
        }

        Entity entity = this.getCurrentEntity();

        // A null entity or a non-living one fails the pattern match and renders as usual.
        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        // Cancelling at the head skips the whole original render call for this piece.
        if (!callShouldRender(living)) {
            ci.cancel();
        }
    }
}
