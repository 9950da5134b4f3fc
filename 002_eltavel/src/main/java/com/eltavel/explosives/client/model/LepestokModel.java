/*
 * Gives GeckoLib fixed lepestok geometry and texture paths for every LepestokEntity, so the
 * instance is never read, and it borrows the grenade animation file.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.entity.LepestokEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LepestokModel extends GeoModel<LepestokEntity> {

    @Override
    public ResourceLocation getModelResource(LepestokEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "geo/lepestok.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LepestokEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "textures/lepestok.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LepestokEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "animations/grenade.animation.json");
    }
}
