/*
 * Returns fixed pmn-2 geometry and texture paths for every Pmn1Entity, matching what MineItemModel
 * picks for Pmn1Item, and uses the grenade animation file.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.entity.Pmn1Entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Pmn1Model extends GeoModel<Pmn1Entity> {

    @Override
    public ResourceLocation getModelResource(Pmn1Entity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "geo/pmn-2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Pmn1Entity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "textures/pmn-2.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Pmn1Entity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "animations/grenade.animation.json");
    }
}
