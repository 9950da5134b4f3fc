/*
 * Intercepts MTS `setRider` before it runs and makes it return false when the incoming rider is
 * knocked, so the seat stays empty. Knocked status is looked up by the rider's UUID through
 * reflection. On the client it asks the client data class, and on the server it asks the server
 * events class.
 */
package com.eltavel.mixin;

import java.lang.reflect.Method;
import java.util.UUID;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents FLPV knocked players from mounting MTS entities.
 */
@Mixin(value = AEntityB_Existing.class, remap = false)
public abstract class AEntityB_ExistingMixin {

    @Inject(method = "setRider", at = @At("HEAD"), cancellable = true)
    private void onSetRider(IWrapperEntity newRider, boolean facesForwards, CallbackInfoReturnable<Boolean> cir) {
        // A null rider is passed straight through to the original method untouched.
        if (newRider != null) {
            boolean isClient = ((AEntityB_Existing) (Object) this).world.isClient();
            boolean isKnocked = false;

            if (isClient) {
                // Because the class and method are found by name at call time, any failure in the
                // lookup or the call leaves isKnocked false, and the mount goes ahead as normal.
                try {
                    Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                    Method method = clientDataClass.getMethod("isKnocked", UUID.class);
                    isKnocked = (boolean) method.invoke(null, newRider.getID());
                } catch (Exception ignored) {}
            } else {
                try {
                    Class<?> serverEventsClass = Class.forName("com.eltavel.server.FLPVServerEvents");
                    Method method = serverEventsClass.getMethod("isPlayerKnocked", UUID.class);
                    isKnocked = (boolean) method.invoke(null, newRider.getID());
                } catch (Exception ignored) {}
            }

            if (isKnocked) {
                // Setting a return value cancels the original method, so the caller sees false.
                // When the rider is not knocked, the original method runs unchanged.
                cir.setReturnValue(false);
            }
        }
    }
}
