/*
 * Draws Pmn1Entity through GeckoLib with a Pmn1Model and zero f_114477_, and culls it with the
 * same rule as the other mine renderers.
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.Pmn1Model;
import com.eltavel.explosives.entity.Pmn1Entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Визуал ПМН-1
 */
public class Pmn1Renderer extends GeoEntityRenderer<Pmn1Entity> {

    public Pmn1Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new Pmn1Model());
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(Pmn1Entity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Anything past 262144.0 from m_20275_ is skipped outright; nearer entities show when
        // f_19811_ is set or when the m_6921_ box after m_82400_(24.0D) passes the frustum test.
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
}
