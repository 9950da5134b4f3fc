/*
 * Resolves GeckoLib geometry and texture paths for grenade items from each item's m_5524_ string,
 * while every grenade shares one animation file.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.item.GrenadeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public class GrenadeItemModel extends DefaultedItemGeoModel<GrenadeItem> {
    public GrenadeItemModel() {
        // The "rgo" base goes to the superclass, but the model and texture overrides below build
        // their own paths.
        super(ResourceLocation.fromNamespaceAndPath("explosives", "rgo"));
    }

    /**
     * String.replace changes every match, so "item.explosives.f_1" becomes "f-1" and gives
     * "geo/f-1.geo.json".
     */
    private static String normalized(String id) {
        return id.replace("item.explosives.", "").replace("_", "-");
    }

    @Override
    public ResourceLocation getModelResource(GrenadeItem object) {
        String name = normalized(object.m_5524_());
        return ResourceLocation.fromNamespaceAndPath("explosives", "geo/" + name + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GrenadeItem object) {
        String name = normalized(object.m_5524_());
        return ResourceLocation.fromNamespaceAndPath("explosives", "textures/" + name + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(GrenadeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "animations/grenade.animation.json");
    }
}
