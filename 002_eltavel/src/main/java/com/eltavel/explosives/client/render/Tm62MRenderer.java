/*
 * Draws Tm62MEntity through GeckoLib with a Tm62MModel and zero f_114477_. Its m_5523_ returns
 * false beyond the 262144.0 cutoff and true whenever f_19811_ is set. Otherwise it asks the
 * frustum about the m_6921_ box after m_82400_(24.0D), the same rule Pmn1Renderer and
 * LepestokRenderer use.
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.Tm62MModel;
import com.eltavel.explosives.entity.Tm62MEntity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class Tm62MRenderer extends GeoEntityRenderer<Tm62MEntity> {

    public Tm62MRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new Tm62MModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(Tm62MEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        double distance = livingEntity.m_20275_(camX, camY, camZ);

        if (distance > 262144.0D) {
            return false;
        }

        if (livingEntity.f_19811_) return true;

        AABB boundingBox = livingEntity.m_6921_().m_82400_(24.0D);
        return camera.m_113029_(boundingBox);
    }
}
