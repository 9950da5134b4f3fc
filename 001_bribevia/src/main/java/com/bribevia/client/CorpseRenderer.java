/*
 * Draws a corpse as a player model lying flat, skinned from the owner's UUID and name. Two player
 * models, wide and slim, are built once. Each render swaps the renderer's model field to the one
 * matching the UUID and then delegates to the living-entity renderer. The pose is tipped 90
 * degrees about the X axis and lowered.
 */
package com.bribevia.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.bribevia.entity.CorpseEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class CorpseRenderer extends LivingEntityRenderer<CorpseEntity, PlayerModel<CorpseEntity>> {

    private final PlayerModel<CorpseEntity> wideModel;
    private final PlayerModel<CorpseEntity> slimModel;

    public CorpseRenderer(EntityRendererProvider.Context context) {
        // The base renderer starts with the wide (non-slim) model and a shadow radius of 0.5.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public ResourceLocation m_5478_(CorpseEntity entity) {
        UUID uuid = entity.getPlayerUUID();
        // With no owner UUID the default skin is used; otherwise the skin manager resolves a skin
        // from a profile built from the UUID and name.
        if (uuid == null) {
            return DefaultPlayerSkin.m_118626_();
        }
        GameProfile profile = new GameProfile(uuid, entity.getPlayerName());
        return Minecraft.m_91087_().m_91109_().m_240306_(profile);
    }

    private boolean isSlimSkin(CorpseEntity entity) {
        UUID uuid = entity.getPlayerUUID();
        if (uuid == null) {
            return false;
        }
        // Slim arms are chosen only when the UUID's default skin model name is "slim"; a null UUID
        // always gets the wide model.
        return "slim".equals(DefaultPlayerSkin.m_118629_(uuid));
    }

    @Override
    public void m_7392_(CorpseEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        PlayerModel<CorpseEntity> activeModel = isSlimSkin(entity) ? slimModel : wideModel;

        // The model field is reassigned before every draw, so each corpse gets the model matching
        // its own UUID even though the two instances are shared.
        this.f_115290_ = activeModel;

        activeModel.f_103378_.f_104207_ = true;
        activeModel.f_103374_.f_104207_ = true;
        activeModel.f_103375_.f_104207_ = true;
        activeModel.f_103376_.f_104207_ = true;
        activeModel.f_103377_.f_104207_ = true;
        activeModel.f_102809_.f_104207_ = true;

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7523_(CorpseEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // Applied after the standard rotations, so the 90-degree tilt about X and the 0.9 shift
        // act in the rotated frame and lay the body flat.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        poseStack.m_85837_(0.0, -0.9, 0.0);
    }

    @Override
    protected boolean m_6512_(CorpseEntity entity) {
        // No floating nameplate is drawn; the HUD overlay shows the owner's name instead.
        return false;
    }
}
