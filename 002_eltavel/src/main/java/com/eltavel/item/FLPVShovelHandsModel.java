/*
 * Supplies geometry and texture for the shovel's arm rendering, chosen on each call from the local
 * client player. The arm geometry is slim or default according to the player's model name, and the
 * texture is the player's own skin. With no local player it falls back to the default geometry and
 * the default skin.
 */
package com.eltavel.item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class FLPVShovelHandsModel extends GeoModel<FLPVShovelItem> {
	@Override
	public ResourceLocation getModelResource(FLPVShovelItem animatable) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		String model = player == null ? "default" : player.m_108564_();
		return ResourceLocation.fromNamespaceAndPath("flpv", "slim".equals(model) ? "geo/shovel_hands_slim.geo.json" : "geo/shovel_hands.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(FLPVShovelItem animatable) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player != null) return player.m_108560_();
		return DefaultPlayerSkin.m_118626_();
	}

	@Override
	public ResourceLocation getAnimationResource(FLPVShovelItem animatable) {
		// No animation file
		return null;
	}
}
