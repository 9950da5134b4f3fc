package com.eltavel.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib item renderer tied to the shovel model. In first person it also draws the hands model,
 * since the bare arm is hidden while the shovel is held.
 */
public class FLPVShovelItemRenderer extends GeoItemRenderer<FLPVShovelItem> {
    /**
     * Built once per shovel renderer and reused on every draw.
     */
    private final GeoItemRenderer<FLPVShovelItem> hands = new GeoItemRenderer<>(new FLPVShovelHandsModel());

    public FLPVShovelItemRenderer() {
        super(new FLPVShovelItemModel());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                          MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The shovel is drawn first. The hands then get the same pose stack, light and overlay, so
        // they follow the shovel's transform.
        super.m_108829_(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        // Every other display context draws only the shovel.
        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            hands.m_108829_(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }
}
