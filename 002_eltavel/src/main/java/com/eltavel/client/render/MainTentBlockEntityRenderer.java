package com.eltavel.client.render;

import com.eltavel.block.MainTentBlock;
import com.eltavel.block.entity.MainTentBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/**
 * Draws the planning table for the invisible main tent block, turned to the block's facing.
 */
public class MainTentBlockEntityRenderer implements BlockEntityRenderer<MainTentBlockEntity> {

    public MainTentBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(MainTentBlockEntity tent, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The block state must have FACING, or reading it throws.
        Direction facing = tent.m_58900_().m_61143_(MainTentBlock.FACING);
        // The push is paired with the pop below, so the rotation does not leak into later
        // rendering.
        poseStack.m_85836_();
        // Rotate about the block centre, then put the model back at the block corner.
        poseStack.m_85837_(0.5, 0.0, 0.5);
        // The angle is negated so the model turns the way the block faces.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        poseStack.m_85837_(-0.5, 0.0, -0.5);
        BuildStructureRenderer.renderPlanningTable(poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
