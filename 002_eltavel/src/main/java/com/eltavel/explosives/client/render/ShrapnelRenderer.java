/*
 * Draws ShrapnelEntity as a thrown item via ThrownItemRenderer, wrapping the inherited drawing in
 * a pose-stack section that applies 0.5 on all three axes.
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.entity.ShrapnelEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public class ShrapnelRenderer extends ThrownItemRenderer<ShrapnelEntity> {

    public ShrapnelRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ShrapnelEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // This call pairs with m_85849_ after super, so the 0.5 factor stays confined to this
        // entity; dropping either side leaves the stack unbalanced for later renders.
        poseStack.m_85836_();
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        poseStack.m_85849_();
    }
}
