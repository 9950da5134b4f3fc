/*
 * Shows a floating progress panel over placed structures while the local player holds the shovel,
 * and turns a held left click into a dismantle request. tick is the per-tick entry point: it
 * checks player and mode state, picks the nearest unfinished structure as the build target, then
 * runs tickDismantling, which follows the view ray and builds up dismantle progress. renderWorld
 * reads the static target, dismantleTarget and dismantleProgress that those ticks wrote, so it
 * draws whatever the last tick left, and reset clears the same three fields.
 */
package com.eltavel.client;

import com.eltavel.data.FLPVStructures;
import com.eltavel.data.StructureCollisionGeometry;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVBuildDismantleRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class FLPVConstructionClient {
    /**
     * Reach in blocks; callers compare squared distances against REACH * REACH, that is 36.
     */
    private static final double REACH = 6.0D;
    /**
     * Nearest unfinished structure around the player, chosen by closeness rather than by view
     * direction; null when nothing qualifies or tick's checks failed.
     */
    private static FLPVClientData.PlacedStructure target;
    /**
     * Structure under the view ray that left-click progress applies to; it is public and mutable,
     * so any writer should also reset dismantleProgress.
     */
    public static FLPVClientData.PlacedStructure dismantleTarget = null;
    /**
     * Dismantle fraction in [0, 1]; it returns to 0 whenever the target changes, the button is
     * released or a request is sent.
     */
    public static float dismantleProgress = 0;

    private FLPVConstructionClient() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Any failed check (no player or level, a screen open, player state, build or
        // vehicle-spawn mode, knocked down, no shovel in either hand) clears all three fields, so
        // no panel lingers and partial progress does not carry into the next valid tick.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_() || FLPVBuildMode.active || FLPVVehicleSpawnMode.active || FLPVClientData.isKnocked(mc.f_91074_.m_20148_()) || !hasShovel(mc)) {
            target = null;
            dismantleTarget = null;
            dismantleProgress = 0;
            return;
        }
        // The build target is refreshed before dismantling runs, so renderWorld sees both from the
        // same tick.
        target = findLookedAt(mc);
        tickDismantling(mc);
    }

    public static void tickDismantling(Minecraft mc) {
        FLPVClientData.PlacedStructure look = findDismantleLookedAt(mc);
        if (look != null) {
            // Ids are compared rather than instances, so a new record for the same structure keeps
            // its progress, while switching to another structure starts again from zero.
            if (dismantleTarget == null || dismantleTarget.id() != look.id()) {
                dismantleTarget = look;
                dismantleProgress = 0;
            }
            
            // Check if LMB is held while looking at it and NOT in a screen
            boolean isHoldingLMB = mc.f_91066_.f_92096_.m_90857_() && mc.f_91080_ == null;
            if (isHoldingLMB) {
                // At 0.015 per tick, 66 ticks reach 0.99 and the 67th clamps to 1.0, roughly 3.3
                // seconds at 20 ticks per second.
                dismantleProgress = Math.min(1.0f, dismantleProgress + 0.015f); // ~67 ticks
                
                // Animate arm
                if (mc.f_91074_.f_19797_ % 5 == 0) {
                    mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
                }
                
                if (dismantleProgress >= 1.0f) {
                    FLPVNetwork.CHANNEL.sendToServer(new FLPVBuildDismantleRequestPacket(dismantleTarget.id()));
                    // Because progress restarts from zero, holding the button after a request
                    // sends another one 67 ticks later if the same structure is still hit.
                    dismantleProgress = 0; // reset after sending
                }
            } else {
                // Releasing the button drops all progress at once; there is no gradual decay.
                dismantleProgress = 0;
            }
        } else {
            dismantleTarget = null;
            dismantleProgress = 0;
        }
    }

    /**
     * Draws one panel for the current target in world space relative to cameraPosition. Every path
     * past the early returns pushes and later pops the pose once, so the stack stays balanced.
     */
    public static void renderWorld(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, Vec3 cameraPosition) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        FLPVClientData.PlacedStructure renderTarget = null;
        FLPVStructures[] structures = FLPVStructures.values();
        // The dismantle panel wins when progress has started, when the looked-at structure is
        // already complete, or when there is no build target; otherwise the build target's
        // construction panel shows. Example: looking at a complete structure with zero progress
        // gives the dismantle panel, while an unfinished one with zero progress gives the
        // construction panel of the nearest unfinished structure.
        boolean isDismantlingMode = (dismantleTarget != null && (dismantleProgress > 0 || dismantleTarget.complete() || target == null));
        renderTarget = isDismantlingMode ? dismantleTarget : target;

        if (renderTarget == null) return;
        // An out-of-range ordinal draws nothing instead of indexing past the enum values.
        if (renderTarget.structureOrdinal() < 0 || renderTarget.structureOrdinal() >= structures.length) return;
        AABB bounds = StructureCollisionGeometry.worldBoundsFor(
                structures[renderTarget.structureOrdinal()],
                renderTarget.x(),
                renderTarget.y(),
                renderTarget.z(),
                renderTarget.rotation()
        );
        // The panel sits 1.65 blocks above the structure's y, at the point of its bounds
        // horizontally nearest the player.
        Vec3 center = billboardCenter(bounds, player.m_20182_(), renderTarget.y() + 1.65D);
        poseStack.m_85836_();
        poseStack.m_85837_(center.f_82479_ - cameraPosition.f_82479_, center.f_82480_ - cameraPosition.f_82480_, center.f_82481_ - cameraPosition.f_82481_);
        poseStack.m_252781_(mc.m_91290_().m_253208_());
        // Negative x and y flip both axes, so y grows downward in panel units; at 0.008 per unit
        // the 232-unit-wide background is about 1.86 blocks wide and its 34-unit height about 0.27
        // blocks.
        poseStack.m_85841_(-0.008F, -0.008F, 0.008F);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_269508_());
        
        if (isDismantlingMode) {
            // Layout in panel units: background x -116..116 and y -17..17, bar slot x 84..110 and
            // y -12..12, labels at x -105, percentage centred on x 51.
            quad(buffer, matrix, -116, -17, 116, 17, 0.06F, 0.02F, 0.02F, 0.72F);
            quad(buffer, matrix, 84, -12, 110, 12, 0.04F, 0.015F, 0.015F, 0.8F);
            float clipped = dismantleProgress;
            if (clipped > 0) {
                // The fill grows from the slot's bottom edge at y 12 upward: progress 0.5 gives
                // limitY 0, filling the lower half, and 1.0 gives -12, the whole slot.
                float limitY = 12 - 24 * clipped;
                quad(buffer, matrix, 84, limitY, 110, 12, 0.93F, 0.26F, 0.26F, 0.9F);
            }
            Font font = mc.f_91062_;
            // SEE_THROUGH text and the 0xF000F0 light value, which every quad vertex also gets,
            // keep the labels visible through blocks and independent of world lighting.
            font.m_272077_(Component.m_237113_("ДЕМОНТАЖ"), -105, -10, 0xFFEF4444, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            font.m_272077_(Component.m_237113_("зажмите ЛКМ с лопатой"), -105, 2, 0xFFA9ADB2, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            // Math.round of a float yields an int, and min caps the label at 100%; for example
            // 0.666 becomes 67%.
            String pct = Math.min(100, Math.round(clipped * 100)) + "%";
            // Subtracting half the text width centres the percentage on x 51.
            font.m_272077_(Component.m_237113_(pct), 51 - font.m_92895_(pct) * 0.5F, -4, 0xFFF0EFF0, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            font.m_272077_(Component.m_237113_("ЛКМ"), 89, -4, 0xFFF4F4F4, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        } else {
            quad(buffer, matrix, -116, -17, 116, 17, 0.045F, 0.049F, 0.055F, 0.72F);
            quad(buffer, matrix, 84, -12, 110, 12, 0.025F, 0.028F, 0.032F, 0.8F);
            // Construction progress comes from the structure record and is clamped here, because
            // this class does not bound it the way it bounds dismantleProgress.
            float clipped = Math.max(0.0F, Math.min(1.0F, renderTarget.constructionProgress()));
            
            // The fill is drawn only while the player is using an item and that item is the
            // shovel, so an idle player sees the percentage above an empty slot.
            if (mc.f_91074_ != null && mc.f_91074_.m_6117_() && mc.f_91074_.m_21211_().m_150930_(FLPVItems.SHOVEL.get())) {
                float limitY = 12 - 24 * clipped;
                quad(buffer, matrix, 84, limitY, 110, 12, 0.76F, 0.76F, 0.76F, 0.9F);
            }
            Font font = mc.f_91062_;
            font.m_272077_(Component.m_237113_("СТРОИТЕЛЬСТВО"), -105, -10, 0xFFE7E7E7, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            font.m_272077_(Component.m_237113_("зажмите ПКМ с лопатой"), -105, 2, 0xFFA9ADB2, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            String pct = Math.min(100, Math.round(clipped * 100)) + "%";
            font.m_272077_(Component.m_237113_(pct), 51 - font.m_92895_(pct) * 0.5F, -4, 0xFFF0EFF0, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            font.m_272077_(Component.m_237113_("ПКМ"), 89, -4, 0xFFF4F4F4, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        }
        // Pops the pose pushed above; without it the translation would stay on the stack for later
        // world rendering.
        poseStack.m_85849_();
    }

    /**
     * Clears all tracked state, the same as when tick's checks fail.
     */
    public static void reset() {
        target = null;
        dismantleTarget = null;
        dismantleProgress = 0;
    }

    private static boolean hasShovel(Minecraft mc) {
        // A shovel in either the main hand or the off hand counts.
        return mc.f_91074_.m_21205_().m_150930_(FLPVItems.SHOVEL.get()) || mc.f_91074_.m_21206_().m_150930_(FLPVItems.SHOVEL.get());
    }

    /**
     * Returns the unfinished structure whose bounds, grown by 0.25 on each side, lie nearest to
     * the point from m_20182_ and within REACH; view direction plays no part. The comparison is
     * strict, so on equal distances the structure earlier in placedStructures wins. Complete
     * structures and bad ordinals are skipped.
     */
    private static FLPVClientData.PlacedStructure findLookedAt(Minecraft mc) {
        Vec3 eye = mc.f_91074_.m_20182_();
        double bestDistance = Double.POSITIVE_INFINITY;
        FLPVClientData.PlacedStructure best = null;
        FLPVStructures[] structures = FLPVStructures.values();
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            if (placed.complete() || placed.structureOrdinal() < 0 || placed.structureOrdinal() >= structures.length) {
                continue;
            }
            AABB bounds = StructureCollisionGeometry.worldBoundsFor(
                    structures[placed.structureOrdinal()],
                    placed.x(),
                    placed.y(),
                    placed.z(),
                    placed.rotation()
            ).m_82400_(0.25D);
            double dist = distanceToBoundsSqr(eye, bounds);
            if (dist <= REACH * REACH && dist < bestDistance) {
                bestDistance = dist;
                best = placed;
            }
        }
        return best;
    }

    /**
     * Tries the structure collision raycast first, which can return complete structures too. If
     * that misses, or its id matches no client record, it clips the same 6-block ray against the
     * grown bounds of unfinished structures only and keeps the one with the nearest clip point.
     */
    private static FLPVClientData.PlacedStructure findDismantleLookedAt(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        Vec3 eye = mc.f_91074_.m_20299_(1.0F);
        Vec3 end = eye.m_82549_(mc.f_91074_.m_20252_(1.0F).m_82490_(REACH));
        
        StructureCollisionWorld.StructureHit hit = StructureCollisionWorld.raycastMovement(mc.f_91073_, eye, end);
        if (hit != null) {
            for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
                if (placed.id() == hit.structureId()) {
                    return placed;
                }
            }
        }

        // Fallback: clip the view ray against the bounds of unfinished structures
        double bestDistanceSqr = Double.POSITIVE_INFINITY;
        FLPVClientData.PlacedStructure best = null;
        FLPVStructures[] structures = FLPVStructures.values();
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            if (placed.complete() || placed.structureOrdinal() < 0 || placed.structureOrdinal() >= structures.length) continue;
            AABB bounds = StructureCollisionGeometry.worldBoundsFor(structures[placed.structureOrdinal()], placed.x(), placed.y(), placed.z(), placed.rotation()).m_82400_(0.25D);
            Optional<Vec3> clip = bounds.m_82371_(eye, end);
            if (clip.isPresent()) {
                double dSq = eye.m_82557_(clip.get());
                if (dSq <= REACH * REACH && dSq < bestDistanceSqr) {
                    bestDistanceSqr = dSq;
                    best = placed;
                }
            }
        }
        return best;
    }

    /**
     * Squared distance from a point to a box: per axis, the gap to the nearer face when outside
     * and zero inside. Example: x 10 against box x 2..5 gives dx 5, and with y and z inside the
     * result is 25.
     */
    private static double distanceToBoundsSqr(Vec3 point, AABB box) {
        double dx = point.f_82479_ < box.f_82288_ ? box.f_82288_ - point.f_82479_ : point.f_82479_ > box.f_82291_ ? point.f_82479_ - box.f_82291_ : 0.0D;
        double dy = point.f_82480_ < box.f_82289_ ? box.f_82289_ - point.f_82480_ : point.f_82480_ > box.f_82292_ ? point.f_82480_ - box.f_82292_ : 0.0D;
        double dz = point.f_82481_ < box.f_82290_ ? box.f_82290_ - point.f_82481_ : point.f_82481_ > box.f_82293_ ? point.f_82481_ - box.f_82293_ : 0.0D;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Clamps the player's x and z into the box so the panel sits at the bounds point nearest the
     * player. If the player stands inside the footprint, that clamp would put the panel on the
     * player, so it moves to the nearest side instead. Example: box x 0..10, z 0..4, player at x
     * 3, z 1 gives gaps 3, 7, 1 and 3, so z becomes 0 and x stays 3. Ties are settled in the order
     * min x, max x, min z, max z.
     */
    private static Vec3 billboardCenter(AABB bounds, Vec3 eye, double y) {
        double x = Math.max(bounds.f_82288_, Math.min(bounds.f_82291_, eye.f_82479_));
        double z = Math.max(bounds.f_82290_, Math.min(bounds.f_82293_, eye.f_82481_));

        boolean playerInside = eye.f_82479_ >= bounds.f_82288_ && eye.f_82479_ <= bounds.f_82291_
                && eye.f_82481_ >= bounds.f_82290_ && eye.f_82481_ <= bounds.f_82293_;
        if (playerInside) {
            double toMinX = eye.f_82479_ - bounds.f_82288_;
            double toMaxX = bounds.f_82291_ - eye.f_82479_;
            double toMinZ = eye.f_82481_ - bounds.f_82290_;
            double toMaxZ = bounds.f_82293_ - eye.f_82481_;
            double nearest = Math.min(Math.min(toMinX, toMaxX), Math.min(toMinZ, toMaxZ));
            if (nearest == toMinX) {
                x = bounds.f_82288_;
            } else if (nearest == toMaxX) {
                x = bounds.f_82291_;
            } else if (nearest == toMinZ) {
                z = bounds.f_82290_;
            } else {
                z = bounds.f_82293_;
            }
        }
        return new Vec3(x, y, z);
    }

    private static void quad(VertexConsumer buffer, Matrix4f matrix, float x1, float y1, float x2, float y2, float r, float g, float b, float a) {
        // Vertices go (x1,y2), (x2,y2), (x2,y1), (x1,y1), one loop around the rectangle, all at z
        // 0.01 and full light.
        buffer.m_252986_(matrix, x1, y2, 0.01F).m_85950_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        buffer.m_252986_(matrix, x2, y2, 0.01F).m_85950_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        buffer.m_252986_(matrix, x2, y1, 0.01F).m_85950_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
        buffer.m_252986_(matrix, x1, y1, 0.01F).m_85950_(r, g, b, a).m_85969_(0xF000F0).m_5752_();
    }
}
