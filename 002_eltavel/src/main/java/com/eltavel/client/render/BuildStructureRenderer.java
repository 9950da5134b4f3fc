/*
 * Draws build structure models through one shared LitBuildStructureRenderer, handling
 * per-structure placement, mirroring and fade alpha. The public overloads take an FLPVStructures
 * entry, apply its offsets on the pose stack and fetch a cached animatable. The private overloads
 * pick the render type and set the forced alpha around the draw. renderWorld wraps the draw in the
 * renderer's begin and end world lighting calls when a level is present, and the planning table is
 * drawn from a fixed animatable that is tied to no structure entry.
 */
package com.eltavel.client.render;

import com.eltavel.data.FLPVStructures;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class BuildStructureRenderer {

    public static final BuildStructureAnimatable PLANNING_TABLE =
        new BuildStructureAnimatable(
            "geo/structures/planning_table.geo.json",
            "textures/structures/planning_table.png"
        );

    /**
     * Every call shares this one renderer, so its forced alpha and world lighting state are
     * global, and each change to them is paired with a reset in a finally block.
     */
    private static final LitBuildStructureRenderer RENDERER =
        new LitBuildStructureRenderer(new BuildStructureModel());

    /**
     * The array is indexed by enum ordinal and filled lazily by animatableFor, and its length is
     * fixed when the class loads.
     */
    private static final BuildStructureAnimatable[] STRUCTURES =
        new BuildStructureAnimatable[FLPVStructures.values().length];

    private BuildStructureRenderer() {}

    public static void render(FLPVStructures structure,
                              PoseStack poseStack,
                              MultiBufferSource bufferSource,
                              int packedLight) {
        // Alpha 1 keeps the cutout render type chosen below.
        render(structure, poseStack, bufferSource, packedLight, 1f);
    }

    public static void render(FLPVStructures structure,
                              PoseStack poseStack,
                              MultiBufferSource bufferSource,
                              int packedLight,
                              float alpha) {
        // Structures without a geo model draw nothing and leave the pose stack untouched.
        if (!structure.hasGeoModel()) return;

        // The push here is matched by the pop at the end, so the offset and the mirror do not leak
        // into the caller's pose.
        poseStack.m_85836_();
        // Estos modelos se dibujan espejados en X.
        if (structure == FLPVStructures.AMMO
                || structure == FLPVStructures.RADIO
                || structure == FLPVStructures.RADIO_RELAY_STATION
                || structure == FLPVStructures.MAINTENANCE
                || structure == FLPVStructures.MAIN_TENT_STRUCTURE) {
            // Because X is scaled by -1 after this translation, the extra 1 brings the model back
            // to the same block: with X offset o, local X 0 to 1 maps to o+1 down to o.
            poseStack.m_85837_(structure.modelXOffset() + 1.0, 0.0, structure.modelZOffset());
            poseStack.m_85841_(-1.0f, 1.0f, 1.0f);
        } else {
            poseStack.m_85837_(structure.modelXOffset(), 0.0, structure.modelZOffset());
        }
        render(animatableFor(structure), poseStack, bufferSource, packedLight, alpha);
        poseStack.m_85849_();
    }

    public static void renderWorld(FLPVStructures structure,
                                   PoseStack poseStack,
                                   MultiBufferSource bufferSource,
                                   Level level,
                                   double x,
                                   double y,
                                   double z,
                                   float yRot) {
        renderWorld(structure, poseStack, bufferSource, level, x, y, z, yRot, 1f);
    }

    public static void renderWorld(FLPVStructures structure,
                                   PoseStack poseStack,
                                   MultiBufferSource bufferSource,
                                   Level level,
                                   double x,
                                   double y,
                                   double z,
                                   float yRot,
                                   float alpha) {
        // 15728880 = luz maxima (cielo y bloque a 15).
        if (level == null) {
            // Without a level the draw skips the lighting hooks entirely.
            render(structure, poseStack, bufferSource, 15728880, alpha);
            return;
        }

        // Lighting receives the current pose matrix, the world position and the yaw, and the
        // finally block makes sure endWorldLighting runs even if the draw throws.
        RENDERER.beginWorldLighting(level, poseStack.m_85850_().m_252922_(), x, y, z, yRot);
        try {
            render(structure, poseStack, bufferSource, 15728880, alpha);
        } finally {
            RENDERER.endWorldLighting();
        }
    }

    public static void renderPlanningTable(PoseStack poseStack,
                                           MultiBufferSource bufferSource,
                                           int packedLight) {
        // This goes straight to the animatable overload, so no hasGeoModel check, offset or
        // mirroring applies to the planning table.
        render(PLANNING_TABLE, poseStack, bufferSource, packedLight);
    }

    private static BuildStructureAnimatable animatableFor(FLPVStructures structure) {
        // The lookup is by ordinal, so each enum constant has its own slot, and the animatable is
        // created on first use.
        int idx = structure.ordinal();
        BuildStructureAnimatable animatable = STRUCTURES[idx];
        if (animatable == null) {
            // Se crea una sola vez por estructura y se reutiliza.
            animatable = BuildStructureAnimatable.forStructure(structure);
            STRUCTURES[idx] = animatable;
        }
        return animatable;
    }

    private static void render(BuildStructureAnimatable animatable,
                               PoseStack poseStack,
                               MultiBufferSource bufferSource,
                               int packedLight) {
        render(animatable, poseStack, bufferSource, packedLight, 1f);
    }

    private static void render(BuildStructureAnimatable animatable,
                               PoseStack poseStack,
                               MultiBufferSource bufferSource,
                               int packedLight,
                               float alpha) {
        // The texture is resolved in the flpv namespace the same way BuildStructureModel does it,
        // so the render type matches the model's texture.
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("flpv", animatable.texturePath());
        // Translucido solo cuando hay fade real; si no, cutout sin culling.
        RenderType renderType = alpha < 0.999f
                ? RenderType.m_110473_(texture)
                : RenderType.m_110458_(texture);
        // The buffer is fetched for the chosen type, and that type and buffer go to the renderer
        // together; with the 0.999 threshold, alpha 0.9995 still draws as cutout and 0.5 draws as
        // translucent.
        VertexConsumer buffer = bufferSource.m_6299_(renderType);
        // The forced alpha applies only to this draw and is reset to 1 in finally, so a later
        // unfaded call is not left faded, even after an exception.
        RENDERER.setForcedAlpha(alpha);
        try {
            RENDERER.render(poseStack, animatable, bufferSource, renderType, buffer, packedLight);
        } finally {
            RENDERER.setForcedAlpha(1f);
        }
    }
}
