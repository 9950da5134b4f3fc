/*
 * Client-side hold-to-open prompt for completed maintenance and helipad structures. On each call,
 * tick() picks the structure whose interaction centre lies closest to the player's view ray and
 * counts ticks while H is held. After 18 ticks it sends a terminal request to the server and
 * latches until H is released. renderWorld draws a camera-facing panel at that target, with a bar
 * that fills as progress grows. All state is static and shared by tick, renderWorld, progress and
 * capturesMenuKey; reset clears all of it.
 */
package com.eltavel.client;

import com.eltavel.data.FLPVStructures;
import com.eltavel.data.MaintenanceTerminalGeometry;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVVehicleTerminalRequestPacket;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class FLPVMaintenanceTerminalClient {
    /**
     * progress() divides by this, so 9 held ticks show a half-filled bar.
     */
    private static final int HOLD_TICKS = 18;
    private static FLPVClientData.PlacedStructure target;
    private static int holdTicks;
    /**
     * Set once a request is sent and cleared only when tick sees H up, so one continuous hold
     * opens the terminal once.
     */
    private static boolean suppressMenuUntilRelease;

    private FLPVMaintenanceTerminalClient() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Any blocking condition (no player or level, build or spawn mode, an open screen, a dead,
        // spectating or knocked player) drops the target and progress but leaves the release latch
        // as it is.
        if (mc.f_91074_ == null || mc.f_91073_ == null || FLPVBuildMode.active || FLPVVehicleSpawnMode.active || mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_() || FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) {
            clearTarget();
            return;
        }
        // 72 is the GLFW key code for H
        boolean hDown = InputConstants.m_84830_(mc.m_91268_().m_85439_(), 72);
        // While latched nothing is targeted, yet capturesMenuKey still returns true through the
        // latch.
        if (suppressMenuUntilRelease) {
            if (!hDown) {
                suppressMenuUntilRelease = false;
            }
            target = null;
            holdTicks = 0;
            return;
        }
        FLPVClientData.PlacedStructure found = findLookedAt(mc);
        // Looking at a different structure, or at none, restarts progress, while the same id keeps
        // the count.
        if (found == null || target == null || found.id() != target.id()) {
            target = found;
            holdTicks = 0;
        }
        if (target == null) {
            return;
        }
        if (hDown) {
            holdTicks = Math.min(HOLD_TICKS, holdTicks + 1);
            if (holdTicks >= HOLD_TICKS) {
                // The target is copied before it is cleared, because the packet needs its id after
                // the latch and sync flag are set.
                FLPVClientData.PlacedStructure opening = target;
                holdTicks = 0;
                target = null;
                suppressMenuUntilRelease = true;
                FLPVVehicleSpawnMode.waitingForTerminalSync = true;
                FLPVNetwork.CHANNEL.sendToServer(new FLPVVehicleTerminalRequestPacket(opening.id()));
            }
        } else {
            // Releasing early resets progress to zero rather than pausing it.
            holdTicks = 0;
        }
    }

    public static boolean capturesMenuKey() {
        return target != null || suppressMenuUntilRelease || FLPVVehicleSpawnMode.active;
    }

    public static void renderWorld(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, Vec3 cameraPosition) {
        if (target == null || FLPVVehicleSpawnMode.active || FLPVBuildMode.active) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        Vec3 center = MaintenanceTerminalGeometry.interactionCenter(target.x(), target.y(), target.z(), target.rotationQuarter());
        Font font = mc.f_91062_;
        poseStack.m_85836_();
        // Moves to the centre relative to the camera and turns the panel to face the viewer. The
        // negative scale flips x and y for text, so the 224-unit-wide panel spans about 1.8
        // blocks.
        poseStack.m_85837_(center.f_82479_ - cameraPosition.f_82479_, center.f_82480_ - cameraPosition.f_82480_, center.f_82481_ - cameraPosition.f_82481_);
        poseStack.m_252781_(mc.m_91290_().m_253208_());
        poseStack.m_85841_(-0.008F, -0.008F, 0.008F);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer backgrounds = bufferSource.m_6299_(RenderType.m_269508_());
        // The main panel spans -112..112 by -17..17; the next quad is the key box at 82..106 by
        // -12..12.
        quad(backgrounds, matrix, -112.0F, -17.0F, 112.0F, 17.0F, 0.045F, 0.049F, 0.055F, 0.72F);
        quad(backgrounds, matrix, 82.0F, -12.0F, 106.0F, 12.0F, 0.025F, 0.028F, 0.032F, 0.78F);
        float progress = progress();
        if (progress > 0.0F) {
            // The fill grows up from the box bottom at 12: at progress 0.5, fillTop is 12 - 12 =
            // 0, which covers the lower half.
            float fillTop = 12.0F - 24.0F * progress;
            quad(backgrounds, matrix, 82.0F, fillTop, 106.0F, 12.0F, 0.76F, 0.76F, 0.76F, 0.92F);
        }
        font.m_272077_(Component.m_237113_("Пункт техобслуживания"), -101.0F, -10.0F, 0xFFE7E7E7, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 15728880);
        font.m_272077_(Component.m_237113_("открыть транспорт"), -101.0F, 2.0F, 0xFFA9ADB2, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 15728880);
        font.m_272077_(Component.m_237113_("H"), 91.5F, -4.0F, 0xFFF4F4F4, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 15728880);
        // Pops the pose pushed before the translation, so callers get their stack back unchanged.
        poseStack.m_85849_();
    }

    public static void reset() {
        target = null;
        holdTicks = 0;
        suppressMenuUntilRelease = false;
    }

    private static float progress() {
        return Math.min(1.0F, holdTicks / (float) HOLD_TICKS);
    }

    private static FLPVClientData.PlacedStructure findLookedAt(Minecraft mc) {
        Vec3 eye = mc.f_91074_.m_20299_(1.0F);
        Vec3 view = mc.f_91074_.m_20252_(1.0F).m_82541_();
        // Midpoint of the player's height, used only for the range check.
        Vec3 body = mc.f_91074_.m_20182_().m_82520_(0.0D, mc.f_91074_.m_20206_() * 0.5D, 0.0D);
        FLPVClientData.PlacedStructure best = null;
        double bestAimDistance = Double.POSITIVE_INFINITY;
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            boolean isMaintenance = placed.structureOrdinal() == FLPVStructures.MAINTENANCE.ordinal();
            boolean isHelipad = placed.structureOrdinal() == FLPVStructures.HELIPAD.ordinal();
            if (!isMaintenance && !isHelipad || !placed.complete()) {
                continue;
            }
            Vec3 center = MaintenanceTerminalGeometry.interactionCenter(placed.x(), placed.y(), placed.z(), placed.rotationQuarter());
            // The squared distance limit of 64 keeps only centres within 8 blocks of the body.
            if (body.m_82557_(center) > 64.0D) {
                continue;
            }
            Vec3 delta = center.m_82546_(eye);
            double alongRay = delta.m_82526_(view);
            // Projection onto the unit view vector rejects centres behind the eye or more than 5
            // blocks ahead.
            if (alongRay < 0.0D || alongRay > 5.0D) {
                continue;
            }
            // squared distance of the terminal centre from the view ray
            double aimDistanceSq = delta.m_82556_() - alongRay * alongRay;
            // 0.9025 is 0.95 squared. With a squared delta length of 10 and alongRay 3, the miss
            // is 1, so the structure is rejected. Among hits the smallest miss wins, and on a tie
            // the earlier structure is kept.
            if (aimDistanceSq <= 0.9025D && aimDistanceSq < bestAimDistance) {
                best = placed;
                bestAimDistance = aimDistanceSq;
            }
        }
        return best;
    }

    /**
     * Unlike reset, this keeps suppressMenuUntilRelease.
     */
    private static void clearTarget() {
        target = null;
        holdTicks = 0;
    }

    /**
     * Emits four vertices, bottom-left, bottom-right, top-right, top-left, at depth 0.01 with one
     * fixed light value and a single colour.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, float left, float top, float right, float bottom, float red, float green, float blue, float alpha) {
        consumer.m_252986_(matrix, left, bottom, 0.01F).m_85950_(red, green, blue, alpha).m_85969_(15728880).m_5752_();
        consumer.m_252986_(matrix, right, bottom, 0.01F).m_85950_(red, green, blue, alpha).m_85969_(15728880).m_5752_();
        consumer.m_252986_(matrix, right, top, 0.01F).m_85950_(red, green, blue, alpha).m_85969_(15728880).m_5752_();
        consumer.m_252986_(matrix, left, top, 0.01F).m_85950_(red, green, blue, alpha).m_85969_(15728880).m_5752_();
    }
}
