/*
 * Maps mine items to GeckoLib geometry and texture paths by their concrete class, with
 * getResourceName supplying the shared base name and the grenade animation used for all of them.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.item.BaseMineItem;
import com.eltavel.explosives.item.LepestokItem;
import com.eltavel.explosives.item.Pmn1Item;
import com.eltavel.explosives.item.Tm62MItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MineItemModel extends GeoModel<BaseMineItem> {

    @Override
    public ResourceLocation getModelResource(BaseMineItem object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "geo/" + getResourceName(object) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BaseMineItem object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "textures/" + getResourceName(object) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(BaseMineItem object) {
        return ResourceLocation.fromNamespaceAndPath("explosives", "animations/grenade.animation.json");
    }

    /**
     * Pmn1Item resolves to the "pmn-2" files, and any BaseMineItem subclass not matched here falls
     * back to the tm-62m assets.
     */
    private static String getResourceName(BaseMineItem item) {
        if (item instanceof Tm62MItem) {
            return "tm-62m";
        } else if (item instanceof Pmn1Item) {
            return "pmn-2";
        } else if (item instanceof LepestokItem) {
            return "lepestok";
        }
        return "tm-62m";
    }
}
