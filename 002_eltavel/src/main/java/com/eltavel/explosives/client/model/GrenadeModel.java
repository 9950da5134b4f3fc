/*
 * Builds GeckoLib geometry and texture paths for thrown grenade entities from the string that
 * m_41778_ returns on the entity's m_7846_ result.
 */
package com.eltavel.explosives.client.model;

import com.eltavel.explosives.entity.GrenadeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GrenadeModel extends GeoModel<GrenadeEntity> {

    @Override
    public ResourceLocation getModelResource(GrenadeEntity object) {
        // The prefix is dropped and underscores become hyphens, so "item.explosives.rgo_a" gives
        // "geo/rgo-a.geo.json"; the texture path below repeats this derivation.
        String name = object.m_7846_().m_41778_()
                .replace("item.explosives.", "")
                .replace("_", "-");
        return ResourceLocation.fromNamespaceAndPath("explosives",
                "geo/" + name + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GrenadeEntity object) {
        String name = object.m_7846_().m_41778_()
                .replace("item.explosives.", "")
                .replace("_", "-");
        return ResourceLocation.fromNamespaceAndPath("explosives",
                "textures/" + name + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(GrenadeEntity object) {
        // Every grenade entity uses the same animation file.
        return ResourceLocation.fromNamespaceAndPath("explosives",
                "animations/grenade.animation.json");
    }
}
