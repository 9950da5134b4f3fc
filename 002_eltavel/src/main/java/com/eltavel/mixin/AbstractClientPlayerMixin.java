/*
 * Three client player getters look up the player's uniform name by UUID before vanilla resolves
 * them. A non-empty name replaces the skin with a texture in the flpv namespace, hides the cape
 * and forces the default model, while a null or empty name leaves every vanilla result alone. Each
 * injection lists both the mapped and the SRG method name with remapping off, so it matches
 * whichever name is present at runtime.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVClientData;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides Minecraft's skin, cape, and model resolution to assign custom uniform
 * textures from the assets/flpv/textures/entity directory on-the-fly.
 */
@Mixin(AbstractClientPlayer.class)
public class AbstractClientPlayerMixin {

    @Inject(method = {"getSkinTextureLocation", "m_108560_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetSkinTextureLocation(CallbackInfoReturnable<ResourceLocation> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        UUID uuid = player.m_20148_();
        String assignedUniform = FLPVClientData.getUniform(uuid);
        if (assignedUniform != null && !assignedUniform.isEmpty()) {
            // For example, uniform "soldier" resolves to flpv:textures/entity/soldier.png.
            cir.setReturnValue(ResourceLocation.fromNamespaceAndPath(
                "flpv", 
                "textures/entity/" + assignedUniform + ".png"
            ));
        }
    }

    @Inject(method = {"getCloakTextureLocation", "m_108561_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetCloakTextureLocation(CallbackInfoReturnable<ResourceLocation> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        UUID uuid = player.m_20148_();
        String assignedUniform = FLPVClientData.getUniform(uuid);
        if (assignedUniform != null && !assignedUniform.isEmpty()) {
            // Returning null as the cape location means no cape is drawn over the uniform.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = {"getModelName", "m_108562_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetModelName(CallbackInfoReturnable<String> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
        UUID uuid = player.m_20148_();
        String assignedUniform = FLPVClientData.getUniform(uuid);
        if (assignedUniform != null && !assignedUniform.isEmpty()) {
            // Return "default" (4px wide arm model) instead of "slim" (3px wide arm model)
            cir.setReturnValue("default");
        }
    }
}
