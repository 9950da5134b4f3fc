/*
 * When a powered vehicle is destroyed, the riders of the vehicle and of each of its parts are
 * pulled off before the original destroy logic runs. Each rider is flung upward with a random
 * velocity and hit with 10000 armor- and cooldown-ignoring damage. The controller gets a damage
 * with a null attacker, while passengers get one credited to the controller when there is one.
 * After every server tick of a vehicle with no health left, the wreck is removed once its
 * out-of-health counter passes the fixed limit. This mixin advances that counter itself only when
 * the configured despawn time is zero or less.
 */
package com.eltavel.mixin;

import java.util.ArrayList;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.AEntityVehicleE_Powered;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.systems.ConfigSystem;
import minecrafttransportsimulator.systems.LanguageSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Throws riders out of destroyed MTS vehicles and removes dead vehicle wrecks after a fixed time.
 */
@Mixin(value = AEntityVehicleE_Powered.class, remap = false)
public abstract class AEntityVehicleE_PoweredMixin {
    /**
     * 120 seconds at 20 ticks per second, which is 2400 ticks.
     */
    private static final int FLPV_DEAD_VEHICLE_DESPAWN_TICKS = 120 * 20;

    @Inject(method = "destroy", at = @At("HEAD"))
    private void onDestroy(BoundingBox box, CallbackInfo ci) {
        AEntityVehicleE_Powered vehicle = (AEntityVehicleE_Powered) (Object) this;
        // The controller is read once, before any removeRider call below, and this same value is
        // used to pick the damage for every rider.
        IWrapperEntity controller = vehicle.getController();
        Damage controllerCrashDamage = new Damage(10000D, null, vehicle, null, LanguageSystem.DEATH_CRASH_NULL)
                .ignoreArmor()
                .ignoreCooldown();
        LanguageSystem.LanguageEntry language = controller != null
                ? LanguageSystem.DEATH_CRASH_PLAYER
                : LanguageSystem.DEATH_CRASH_NULL;
        // Passengers are credited to the controller with the player crash message when one exists.
        // Otherwise they get the null crash message, like the controller's own damage.
        Damage passengerCrashDamage = new Damage(10000D, null, vehicle, controller, language)
                .ignoreArmor()
                .ignoreCooldown();

        if (vehicle.rider != null) {
            // The rider is kept in a local so it can still be flung and damaged after removeRider.
            IWrapperEntity currentRider = vehicle.rider;
            try {
                // Errors from removal are swallowed so the rider is still thrown and damaged and
                // the original destroy still runs.
                vehicle.removeRider();
            } catch (Throwable ignored) {
            }
            if (currentRider != null) {
                try {
                    // X and Z fall in [-0.75, 0.75) and Y in [0.5, 1.3), so every rider goes up
                    // and scatters sideways.
                    currentRider.setVelocity(new Point3D(
                            (Math.random() - 0.5) * 1.5,
                            0.5 + Math.random() * 0.8,
                            (Math.random() - 0.5) * 1.5));
                    if (currentRider.equals(controller)) {
                        currentRider.attack(controllerCrashDamage);
                    } else {
                        currentRider.attack(passengerCrashDamage);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        if (vehicle.allParts != null) {
            // Iterating over a copy keeps the loop valid if removing a rider changes allParts.
            for (APart part : new ArrayList<>(vehicle.allParts)) {
                if (part != null && part.rider != null) {
                    IWrapperEntity currentRider = part.rider;
                    try {
                        part.removeRider();
                    } catch (Throwable ignored) {
                    }
                    if (currentRider != null) {
                        try {
                            currentRider.setVelocity(new Point3D(
                                    (Math.random() - 0.5) * 1.5,
                                    0.5 + Math.random() * 0.8,
                                    (Math.random() - 0.5) * 1.5));
                            if (currentRider.equals(controller)) {
                                currentRider.attack(controllerCrashDamage);
                            } else {
                                currentRider.attack(passengerCrashDamage);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    @Inject(method = "update", at = @At("TAIL"))
    private void onUpdateTail(CallbackInfo ci) {
        AEntityVehicleE_Powered vehicle = (AEntityVehicleE_Powered) (Object) this;
        // Only server-side vehicles with no health left go on to the despawn check.
        if (!vehicle.outOfHealth || vehicle.world.isClient()) {
            return;
        }
        if (ConfigSystem.settings.general.vehicleDeathDespawnTime.value <= 0) {
            // With the configured despawn disabled, count the dead time here instead.
            vehicle.ticksOutOfHealth = Math.max(1, vehicle.ticksOutOfHealth + 1);
        }
        // Worked example with the configured despawn off: the counter goes 1, 2, and so on, and
        // the wreck is removed on the tick it reaches 2401. With a positive configured time this
        // method does not advance the counter, but it still removes the wreck once the counter
        // exceeds 2400.
        if (vehicle.ticksOutOfHealth > FLPV_DEAD_VEHICLE_DESPAWN_TICKS) {
            vehicle.remove();
        }
    }
}
