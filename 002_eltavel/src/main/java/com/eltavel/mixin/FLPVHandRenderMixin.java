/*
 * Adjusts first-person hand rendering with three injections on ItemInHandRenderer. Before each
 * bare-arm draw the render state is reset, and the arm is skipped when that hand holds the FLPV
 * shovel. Hand rendering as a whole is cancelled while either FLPVBuildMode or
 * FLPVVehicleSpawnMode is active. Otherwise the render state, including blending, is reset before
 * hand rendering and reset again, without blending, after it. The two mode flags are read fresh on
 * every frame.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVBuildMode;
import com.eltavel.client.FLPVVehicleSpawnMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Controls first-person hand rendering: hides the arm for the shovel, hides hands
 * in build and vehicle spawn mode, and resets the render state around hand rendering.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class FLPVHandRenderMixin {

    /**
     * Hide the player's bare arm whenever the hand drawn holds the shovel.
     */
    @Inject(method = {"renderPlayerArm", "m_109346_"}, at = @At("HEAD"),
            cancellable = true, remap = false)
    private void flpv$hideVanillaArmForShovel(com.mojang.blaze3d.vertex.PoseStack poseStack,
                                              net.minecraft.client.renderer.MultiBufferSource buffer,
                                              int light,
                                              float equippedProgress,
                                              float swingProgress,
                                              net.minecraft.world.entity.HumanoidArm arm,
                                              CallbackInfo ci) {
        // The reset runs before the player check and before any cancel, so the state is reset even
        // when the arm ends up hidden or no player exists.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableCull();

        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, the method returns without cancelling and the arm draws normally.
        if (player == null) return;
        // The arm being drawn is mapped to a hand by comparing it with the player's main arm. A
        // left-handed player drawing the LEFT arm gets MAIN_HAND.
        net.minecraft.world.InteractionHand hand =
                arm == player.m_5737_()
                        ? net.minecraft.world.InteractionHand.MAIN_HAND
                        : net.minecraft.world.InteractionHand.OFF_HAND;
        // Only that hand's stack is checked, so a shovel in the other hand does not hide this arm.
        if (player.m_21120_(hand).m_150930_(com.eltavel.item.FLPVItems.SHOVEL.get())) {
            ci.cancel();
        }
    }

    /**
     * Hide vanilla hand rendering while in build mode or vehicle spawn mode.
     */
    @Inject(method = {"renderHandsWithItems", "m_109314_"}, at = @At("HEAD"),
            cancellable = true, remap = false)
    private void flpv$hideInBuildMode(float partialTicks, com.mojang.blaze3d.vertex.PoseStack poseStack,
                                      net.minecraft.client.renderer.MultiBufferSource.BufferSource buffer,
                                      net.minecraft.client.player.LocalPlayer player, int combinedLight,
                                      CallbackInfo ci) {
        if (FLPVBuildMode.active || FLPVVehicleSpawnMode.active) {
            // A HEAD cancel returns before the method body runs, so the TAIL reset below does not
            // run in these modes either.
            ci.cancel();
        } else {
            // Normal mode: restore the vanilla baseline render state before hand rendering.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);  // GL_LEQUAL
            com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
            com.mojang.blaze3d.systems.RenderSystem.enableCull();
            // Blending is set only in this pre-render reset. The TAIL reset leaves blend state as
            // hand rendering left it.
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        }
    }

    /**
     * After hand rendering, force the vanilla baseline render state again so
     * whatever renders next starts from a clean state.
     */
    @Inject(method = {"renderHandsWithItems", "m_109314_"}, at = @At("TAIL"),
            remap = false)
    private void flpv$afterRenderHands(float partialTicks,
                                        com.mojang.blaze3d.vertex.PoseStack poseStack,
                                        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffer,
                                        net.minecraft.client.player.LocalPlayer player, int combinedLight,
                                        CallbackInfo ci) {
        // Runs only when hand rendering was not cancelled. It repeats the baseline color, depth
        // and cull state, so whatever renders next does not inherit changes made while drawing the
        // hands.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthFunc(515);
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableCull();
    }
}
