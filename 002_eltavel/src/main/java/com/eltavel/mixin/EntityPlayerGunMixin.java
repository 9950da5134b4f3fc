/*
 * Removes the player gun entity's active gun part at the start of each update when the player is
 * missing, invalid or spectating, or when the held item no longer matches the gun's definition.
 */
package com.eltavel.mixin;

import minecrafttransportsimulator.entities.instances.EntityPlayerGun;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.items.components.AItemBase;
import minecrafttransportsimulator.items.instances.ItemPartGun;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityPlayerGun.class, remap = false)
public abstract class EntityPlayerGunMixin {
    @Shadow
    public PartGun activeGun;

    /**
     * This injection is not cancellable, so the original update still runs after the early return.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void onUpdateHead(CallbackInfo ci) {
        EntityPlayerGun self = (EntityPlayerGun) (Object) this;
        if (self.player == null || !self.player.isValid() || self.player.isSpectator()) {
            if (activeGun != null) {
                // The field is cleared after removal so that later ticks and APartMixin's
                // activeGun check no longer see the removed part.
                self.removePart(activeGun, true, true);
                activeGun = null;
            }
            return;
        }
        // With no active gun there is nothing to check against the held item.
        if (activeGun != null) {
            AItemBase heldItem = self.player.getHeldItem();
            if (!(heldItem instanceof ItemPartGun heldGun) || heldGun.definition != activeGun.definition) {
                self.removePart(activeGun, true, true);
                activeGun = null;
            }
        }
    }
}
