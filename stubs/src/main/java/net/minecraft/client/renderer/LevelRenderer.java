// Stand-in for Minecraft's LevelRenderer: light lookup and line-box helpers; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** Full sky and block light. */
    public static int m_109541_(Level level, BlockPos pos) {
        return 15728880;
    }

    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
    }

    public static void m_269208_(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
    }
}
