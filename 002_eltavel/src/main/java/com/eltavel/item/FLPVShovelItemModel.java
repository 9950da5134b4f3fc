/*
 * Fixed GeckoLib resources for the shovel itself: geometry and texture under the flpv namespace,
 * and no animation file because the item registers no controllers.
 */
package com.eltavel.item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class FLPVShovelItemModel extends GeoModel<FLPVShovelItem> {
	@Override
	public ResourceLocation getModelResource(FLPVShovelItem animatable) {
		return ResourceLocation.fromNamespaceAndPath("flpv", "geo/shovel.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(FLPVShovelItem animatable) {
		return ResourceLocation.fromNamespaceAndPath("flpv", "textures/item/shovel.png");
	}

	@Override
	public ResourceLocation getAnimationResource(FLPVShovelItem animatable) {
		return null;
	}
}
