// Stand-in for Minecraft's EntityRenderDispatcher: camera distance and orientation; drawing does nothing.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private boolean shouldRenderShadow = true;

    public Quaternionf m_253208_() {
        return Minecraft.m_91087_().f_91063_.m_109153_().m_253121_();
    }

    public double m_114471_(Entity entity) {
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        return entity.m_20275_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
    }

    /**
     * Always full light; Minecraft reads the level's light at the entity.
     */
    public int m_114394_(Entity entity, float partialTick) {
        return 15728880;
    }

    public void m_114468_(boolean renderShadow) {
        this.shouldRenderShadow = renderShadow;
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
