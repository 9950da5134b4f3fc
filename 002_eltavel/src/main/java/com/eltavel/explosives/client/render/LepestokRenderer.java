/*
 * Draws LepestokEntity through GeckoLib with a LepestokModel and zero f_114477_. Visibility
 * follows the same steps and numbers as GrenadeRenderer: false beyond the 262144.0 cutoff from
 * m_20275_, true when f_19811_ is set, otherwise a frustum test on the m_6921_ box after
 * m_82400_(24.0D).
 */
package com.eltavel.explosives.client.render;

import com.eltavel.explosives.client.model.LepestokModel;
import com.eltavel.explosives.entity.LepestokEntity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LepestokRenderer extends GeoEntityRenderer<LepestokEntity> {

    public LepestokRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new LepestokModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(LepestokEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        double distance = livingEntity.m_20275_(camX, camY, camZ);

        if (distance > 262144.0D) {
            return false;
        }

        if (livingEntity.f_19811_) return true;

        AABB boundingBox = livingEntity.m_6921_().m_82400_(24.0D);
        return camera.m_113029_(boundingBox);
    }
}
