/*
 * Hides a gun part mounted on a player gun entity by forcing disableRendering to return true
 * before the original method runs. This happens when the player is missing, invalid or spectating,
 * or holds anything but an ItemPartGun with this part's definition, or when the entity's active
 * gun is another part. Otherwise the original method decides.
 */
package com.eltavel.mixin;

import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityPlayerGun;
import minecrafttransportsimulator.items.components.AItemBase;
import minecrafttransportsimulator.items.instances.ItemPartGun;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = APart.class, remap = false)
public abstract class APartMixin {
    @Shadow
    public AEntityF_Multipart<?> entityOn;

    /**
     * Setting a return value on this cancellable HEAD injection skips the original method. Leaving
     * it unset lets the original run.
     */
    @Inject(method = "disableRendering", at = @At("HEAD"), cancellable = true)
    private void onDisableRendering(CallbackInfoReturnable<Boolean> cir) {
        if (this.entityOn instanceof EntityPlayerGun playerGun) {
            if (playerGun.player == null || !playerGun.player.isValid() || playerGun.player.isSpectator()) {
                // Если игрока нет, он недействителен или наблюдатель, призрак оружия невидим
                cir.setReturnValue(true);
            } else {
                AItemBase heldItem = playerGun.player.getHeldItem();
                // Definitions are compared by reference with != rather than equals. The cast
                // through Object gives access to APart fields from the mixin class.
                if (!(heldItem instanceof ItemPartGun heldGun) || heldGun.definition != ((APart) (Object) this).definition) {
                    // Если в руках не эта пушка, отключаем рендер
                    cir.setReturnValue(true);
                } else if (playerGun.activeGun != (Object) this) {
                    // Если мы держим другую пушку, отключаем рендер дубликата
                    cir.setReturnValue(true);
                }
            }
        }
    }
}
