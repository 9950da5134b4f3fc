package com.eltavel.mixin;

import com.eltavel.compat.MtsProjectileCompat;

import minecrafttransportsimulator.baseclasses.Damage;
import minecrafttransportsimulator.baseclasses.Explosion;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Prevents MTS explosions from damaging riders through the MTS attack() method.
 * When a rider is seated in a surviving MTS vehicle, explosions will NOT deal
 * direct damage to the rider (the vehicle absorbs the blast wave).
 */
@Mixin(value = Explosion.class, remap = false)
public class MTSExplosionMixin {

    /**
     * Only the attack call inside doEntityDamage is replaced; other explosion effects still run.
     */
    @Redirect(method = "doEntityDamage", at = @At(value = "INVOKE",
            target = "Lminecrafttransportsimulator/mcinterface/IWrapperEntity;attack(Lminecrafttransportsimulator/baseclasses/Damage;)V"))
    private void absorbRiderDamageWhileVehicleLives(IWrapperEntity entity, Damage damage) {
        // Riders of a live MTS vehicle take no direct explosion damage; everyone else is attacked
        // as before.
        if (!MtsProjectileCompat.isRidingLiveMtsVehicle(entity)) {
            entity.attack(damage);
        }
    }
}
