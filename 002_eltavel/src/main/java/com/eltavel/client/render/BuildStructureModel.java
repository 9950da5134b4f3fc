/*
 * Maps a BuildStructureAnimatable to GeckoLib resources in the flpv namespace, using its stored
 * model and texture paths unchanged.
 */
package com.eltavel.client.render;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class BuildStructureModel extends GeoModel<BuildStructureAnimatable> {
    @Override
    public ResourceLocation getModelResource(BuildStructureAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("flpv", animatable.geoPath());
    }

    @Override
    public ResourceLocation getTextureResource(BuildStructureAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("flpv", animatable.texturePath());
    }

    @Override
    public ResourceLocation getAnimationResource(BuildStructureAnimatable animatable) {
        // No animation file is given, which fits an animatable that registers no controllers.
        return null;
    }
}
