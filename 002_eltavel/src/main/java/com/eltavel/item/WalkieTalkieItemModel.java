/*
 * Points GeckoLib at the walkie-talkie's fixed geometry and texture in the flpv namespace. Every
 * instance gets the same resources, and the null animation resource means no animation file is
 * loaded for it.
 */
package com.eltavel.item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WalkieTalkieItemModel extends GeoModel<WalkieTalkieItem> {
    
    @Override
    public ResourceLocation getModelResource(WalkieTalkieItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("flpv", "geo/walkietalkie.geo.json");
    }
    
    @Override
    public ResourceLocation getTextureResource(WalkieTalkieItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("flpv", "textures/item/walkietalkie.png");
    }
    
    @Override
    public ResourceLocation getAnimationResource(WalkieTalkieItem animatable) {
        return null; // No animations
    }
}
