// Stand-in for Minecraft's EntityRenderer: the render entry points; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return entity.f_19811_ || frustum.m_113029_(entity.m_6921_().m_82400_(0.5D));
    }

    /**
     * Draws nothing here; Minecraft's may draw the name tag.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    public abstract ResourceLocation m_5478_(T entity);

    protected boolean m_6512_(T entity) {
        return false;
    }
}
