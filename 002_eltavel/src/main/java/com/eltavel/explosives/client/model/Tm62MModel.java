/*
 * Returns fixed tm-62m geometry and texture paths for every Tm62MEntity; these are the same files
 * MineItemModel uses for Tm62MItem and for unmatched mine items.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.entity.Tm62MEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Tm62MModel extends GeoModel<Tm62MEntity> {

    @Override
    public ResourceLocation getModelResource(Tm62MEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "geo/tm-62m.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Tm62MEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "textures/tm-62m.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Tm62MEntity object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "animations/grenade.animation.json");
    }
}
