/*
 * Draws debug outlines of structure collision boxes within 96 blocks horizontally of the local
 * player. The boxes come from StructureCollisionWorld, split into movement boxes drawn green and
 * projectile boxes drawn red. Drawing is turned on and off through a static flag that render
 * checks on every call.
 */
package com.eltavel.client.render;

import com.eltavel.data.StructureCollisionWorld;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StructureHitboxDebugRenderer {

    private static final double RENDER_RADIUS = 96.0;

    /**
     * Volatile so that a toggle made from another thread is seen by the render call without extra
     * locking.
     */
    private static volatile boolean enabled;

    private StructureHitboxDebugRenderer() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void render(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 camera) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn until both the client level and the player exist, so the calls below
        // can read them without null checks.
        if (!enabled || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        // The area is a horizontal square centred on the player, and its vertical extent comes
        // from two height bounds of the level.
        AABB area = new AABB(
                mc.f_91074_.m_20185_() - RENDER_RADIUS,
                mc.f_91073_.m_141937_(),
                mc.f_91074_.m_20189_() - RENDER_RADIUS,
                mc.f_91074_.m_20185_() + RENDER_RADIUS,
                mc.f_91073_.m_151558_(),
                mc.f_91074_.m_20189_() + RENDER_RADIUS);
        List<AABB> movementBoxes = StructureCollisionWorld.debugMovementBoxes(mc.f_91073_, area);
        List<AABB> projectileBoxes = StructureCollisionWorld.debugProjectileBoxes(mc.f_91073_, area);
        if (movementBoxes.isEmpty() && projectileBoxes.isEmpty()) {
            return;
        }

        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        for (AABB worldBox : movementBoxes) {
            // Movement boxes are grown by 0.001 and projectile boxes by 0.002, so coinciding
            // outlines stay apart and do not flicker against block faces. Subtracting the camera
            // position converts world coordinates into the camera-relative space the pose expects.
            AABB box = worldBox
                    .m_82400_(0.001)
                    .m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            LevelRenderer.m_109646_(pose, lines, box, 0.15f, 1.0f, 0.25f, 0.95f);
        }
        for (AABB worldBox : projectileBoxes) {
            AABB box = worldBox
                    .m_82400_(0.002)
                    .m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            LevelRenderer.m_109646_(pose, lines, box, 1.0f, 0.18f, 0.08f, 0.98f);
        }
        // Finishes the same lines render type once all outlines are queued.
        buffers.m_109912_(RenderType.m_110504_());
    }
}
