/*
 * Draws GrenadeEntity through GeckoLib with a GrenadeModel and zero f_114477_, and turns the model
 * by the entity's m_146908_ value before drawing. Its m_5523_ override decides visibility from a
 * distance cutoff, then the f_19811_ flag, then a frustum test on an adjusted box.
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.GrenadeModel;
import com.eltavel.explosives.entity.GrenadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Визуал гранаты
 */
public class GrenadeRenderer extends GeoEntityRenderer<GrenadeEntity> {

    public GrenadeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GrenadeModel());
        this.f_114477_ = 0.0f; // Тень
    }

    @Override
    public boolean m_5523_(GrenadeEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // The distance check comes first, so past the 262144.0 cutoff the grenade is dropped even
        // if f_19811_ is set, and only nearer grenades reach the frustum test.
        double distance = livingEntity.m_20275_(camX, camY, camZ);

        if (distance > 262144.0D) {
            return false;
        }

        if (livingEntity.f_19811_) {
            return true;
        }

        AABB boundingBox = livingEntity.m_6921_().m_82400_(24.0D);

        return camera.m_113029_(boundingBox);
    }

    @Override
    public void preRender(PoseStack poseStack, GrenadeEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {

        // The turn is applied to poseStack before super.preRender, so it affects everything the
        // superclass draws for this entity.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(animatable.m_146908_()));

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
