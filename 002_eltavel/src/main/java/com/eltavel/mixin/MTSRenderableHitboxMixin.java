/*
 * Routes render's call to renderBoundingBoxes through shouldRenderHitboxes. When m_91299_ is true,
 * boxes are drawn only near the local player.
 */
package com.eltavel.mixin;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.TransformationMatrix;
import minecrafttransportsimulator.entities.components.AEntityC_Renderable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AEntityC_Renderable.class, remap = false)
public class MTSRenderableHitboxMixin {
    /**
     * Eight blocks, squared so the distance test needs no square root.
     */
    private static final double REDUCED_DEBUG_HITBOX_RANGE_SQ = 8.0 * 8.0;

    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lminecrafttransportsimulator/entities/components/AEntityC_Renderable;renderBoundingBoxes(Lminecrafttransportsimulator/baseclasses/TransformationMatrix;)V"))
    private void renderNearbyReducedDebugHitboxes(AEntityC_Renderable entity, TransformationMatrix transform) {
        if (shouldRenderHitboxes(entity)) {
            entity.renderBoundingBoxes(transform);
        }
    }

    private boolean shouldRenderHitboxes(AEntityC_Renderable entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a Minecraft instance or with m_91299_ false every box renders; with m_91299_
        // true but no local player, none does.
        if (minecraft == null || !minecraft.m_91299_()) {
            return true;
        }

        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return false;
        }

        BoundingBox box = entity.boundingBox;
        // Per-axis gap from the player to the box edge, clamped to 0 inside it: 10 from centre
        // with radius 3 gives 7, and gaps 7, 0, 4 sum to 65, over 64, so that box is hidden.
        double dx = Math.max(Math.abs(player.m_20185_() - box.globalCenter.x) - box.widthRadius, 0.0);
        double dy = Math.max(Math.abs(player.m_20186_() - box.globalCenter.y) - box.heightRadius, 0.0);
        double dz = Math.max(Math.abs(player.m_20189_() - box.globalCenter.z) - box.depthRadius, 0.0);
        return dx * dx + dy * dy + dz * dz <= REDUCED_DEBUG_HITBOX_RANGE_SQ;
    }
}
