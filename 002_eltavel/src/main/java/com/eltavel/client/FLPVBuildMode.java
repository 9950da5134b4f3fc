/*
 * Runs a client-side build mode in which a free camera flies over a circular zone around a tent
 * and the player places structures where the camera looks. tryEnter checks the location and
 * initialises the shared static state. clientTick then runs once per tick: it exits on the guard
 * conditions, moves and clamps the camera, reads the selection keys and recomputes the ghost with
 * a raycast and footprint checks. placeSelected sends a build request, and handlePlacementResult
 * starts the cooldown when the reply arrives. renderWorld and renderHud only read the state that
 * the tick writes; the previous-camera fields let rendering interpolate between ticks.
 */
package com.eltavel.client;

import com.eltavel.block.StructureCollisionBlock;
import com.eltavel.client.render.BuildStructureRenderer;
import com.eltavel.client.render.BuildStructureWireframeRenderer;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.StructureCollisionGeometry;
import com.eltavel.network.FLPVBuildRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

/**
 * Режим строительства: свободная камера над зоной палатки, выбор и размещение построек.
 *
 * <p>Камера летает внутри круга вокруг палатки; постройка ставится в точку, куда смотрит камера.
 * Режим закрывается при получении урона или появлении врага в зоне.
 */
public final class FLPVBuildMode {

    /**
     * Every member is static, so the class is used only through its static state and is never
     * instantiated.
     */
    private FLPVBuildMode() {}

    /**
     * Set only by tryEnter and cleared only by exit. clientTick, renderWorld's ghost section,
     * renderHud and placeSelected all do nothing while it is false, and fogFar returns -1 then.
     */
    public static boolean active = false;
    /**
     * Camera position for the current tick. clientTick rewrites it from movement input and
     * clampToZone; the lerpCam methods blend it with the previous tick's values.
     */
    public static double camX;
    public static double camY;
    public static double camZ;
    /**
     * Copied from the player's rotation every tick, so mouse look steers the free camera while the
     * body stays in place.
     */
    public static float camYaw;
    public static float camPitch;

    // Зона: круг (центр + радиус) или прямоугольник (миним/максим XZ).
    private static boolean rectZone;
    /**
     * Circular zone set by setTentBuildZone: the centre is the tent block's centre and the radius
     * is BUILD_RADIUS. inZoneXZ and clampToZone read it.
     */
    private static double zCenterX, zCenterZ, zRadius;
    private static double zMinX, zMaxX, zMinZ, zMaxZ;
    /**
     * Y of the tent block, set by resolveZone. It anchors the start height, the MAX_HEIGHT
     * ceiling, the fallback ground in clampToZone and the boundary pillar range.
     */
    private static double groundY;

    /**
     * Key of the current location, such as "P_A" or "BASE_RED". It selects the supply values, is
     * sent in each build request and picks the HUD name and colour.
     */
    private static String locationKey = "";
    /**
     * Tent position saved on entry; its three coordinates go into every build request packet.
     */
    private static BlockPos activeTentPos = BlockPos.f_121853_;

    /** Ordinal выбранной конструкции. */
    public static int selected = 0;
    /**
     * hasGhost is true only when the last look ray hit a block. ghostValid holds the result of the
     * placement checks for that hit.
     */
    public static boolean hasGhost = false;
    public static boolean ghostValid = false;
    /**
     * Ghost anchor: X and Z snapped to the centre of the hit block column, Y the exact height of
     * the hit point.
     */
    public static double ghostX, ghostY, ghostZ;
    /**
     * Rotation in degrees. Each R press adds 90 with no wrap-around; collisionAxisZ reduces it
     * modulo 180, so 450 behaves like 90.
     */
    public static float ghostRot = 0F;
    /** Поворот, которым отрисован фантом. */
    private static float ghostRotDisplay = 0F;

    /** Дистанции тумана зависят от радиуса зоны. */
    public static float fogNear() {
        return (float) Math.max(24.0, zRadius * 0.72);
    }

    public static float fogFar() {
        return active ? (float) Math.max(32.0, zRadius * 0.98) : -1F;
    }

    /**
     * Category whose structures the HUD cards, the number keys and the scroll wheel work on. It is
     * reset to SUPPORT on each entry.
     */
    private static FLPVStructures.Category activeCategory = FLPVStructures.Category.SUPPORT;

    // ── Анти-тряска камеры: храним прошлую позицию для интерполяции между тиками ──
    private static double prevCamX, prevCamY, prevCamZ;

    // ── Клавиатура: отслеживание нажатий для edge-detection ──
    private static boolean rWasDown = false;
    private static boolean cWasDown = false;

    /** Последнее здоровье — для отслеживания получения урона во время строительства. */
    private static float lastHealth = 20f;
    /**
     * End times of the two cooldowns, in milliseconds since the epoch. Barricades use one, every
     * other category shares the other. They are set only in handlePlacementResult and keep their
     * values across exit and re-entry.
     */
    private static long structureCooldownEnd = 0L;
    private static long barricadeCooldownEnd = 0L;
    /**
     * Message shown above the cards. setPlacementNotice sets its text, its colour (error or not)
     * and an expiry 4 seconds ahead.
     */
    private static String placementNotice = "";
    private static long placementNoticeUntil = 0L;
    private static boolean placementNoticeError;
    /**
     * Cooldown lengths: 60 s for non-barricade structures and 15 s for barricades, chosen by
     * cooldownMillisFor.
     */
    private static final long STRUCTURE_COOLDOWN_MS = 60_000L;
    private static final long BARRICADE_COOLDOWN_MS = 15_000L;

    /**
     * Used both as the zone radius in setTentBuildZone and as the ring radius in
     * renderBuildBoundary, so the drawn ring matches the checked zone.
     */
    private static final double BUILD_RADIUS = 200.0;
    /**
     * Number of pillars in the ring; at radius 200 they stand about 2π·200/192 ≈ 6.5 blocks apart.
     */
    private static final int BOUNDARY_SEGMENTS = 192;
    /**
     * Blocks moved per tick for each active axis. Forward and strafe held together give about
     * 0.55·√2 ≈ 0.78 blocks per tick.
     */
    private static final double MOVE_SPEED = 0.55;
    /**
     * Ceiling for the camera, measured above groundY. It is also used for the height of the
     * boundary pillars.
     */
    private static final double MAX_HEIGHT = 20.0;

    private static final Style FONT_STYLE = Style.f_131099_.m_131150_(ResourceLocation.fromNamespaceAndPath("flpv", "blockblueprint"));
    private static final int ORANGE = 0xFFFE6D14;

    /** Флаг «клавиша уже была нажата в прошлом тике» для edge-detection. */
    private static final boolean[] numWasDown = new boolean[4];

    /**
     * Refuses entry under the same guard conditions that make clientTick exit. resolveZone must
     * run before enemiesInZone, because the enemy test reads the zone fields that resolveZone
     * writes.
     */
    public static void tryEnter(BlockPos tentPos, String locKey) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()
                || FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) {
            return;
        }

        // Writes groundY and the zone fields even when it returns false; the mode stays inactive
        // then.
        if (!resolveZone(locKey, tentPos)) {
            mc.f_91074_.m_5661_(Component.m_237113_("§cЗона строительства не найдена."), true);
            return;
        }
        if (enemiesInZone()) {
            mc.f_91074_.m_5661_(Component.m_237113_("§cВ зоне есть враги — вход в режим строительства закрыт."), true);
            return;
        }

        locationKey = locKey;
        activeTentPos = tentPos.m_7949_();
        // Стартовая позиция камеры: над палаткой, на 13 блоков выше её уровня.
        camX = tentPos.m_123341_() + 0.5;
        // groundY equals the tent's Y at this point, so a tent at Y 64 starts the camera at 77,
        // which clampToZone keeps under the 84 ceiling.
        camY = groundY + 13.0;
        camZ = tentPos.m_123343_() + 0.5;
        camYaw = mc.f_91074_.m_146908_();
        camPitch = 45.0F; // взгляд вниз под 45°
        // Setting the previous position equal to the new one stops the first frame from
        // interpolating from where the last session ended.
        prevCamX = camX; prevCamY = camY; prevCamZ = camZ;
        ghostRot = 0f;
        ghostRotDisplay = 0f;
        activeCategory = FLPVStructures.Category.SUPPORT;
        // Starting the baseline at current health means damage taken before entry does not trigger
        // an immediate exit.
        lastHealth = mc.f_91074_.m_21223_();
        selected = 0;
        hasGhost = false;
        active = true;
    }

    /**
     * Resets only the mode flag and the ghost. Cooldowns, the notice, the selection and the camera
     * keep their values until the next tryEnter.
     */
    public static void exit() {
        active = false;
        hasGhost = false;
    }

    // ══════════════════════════════════ зона ══════════════════════════════════

    private static boolean resolveZone(String locKey, BlockPos tentPos) {
        // A key of the form "P_x" succeeds when any capture point's letter equals its third
        // character, ignoring case, so "P_b" matches point B. A "BASE_" key succeeds when a base
        // of the wanted team exists. In both cases the zone becomes the 200-block circle around
        // the tent; the points and bases only prove the location exists. A null key or any other
        // prefix returns false.
        groundY = tentPos.m_123342_();
        if (locKey != null && locKey.startsWith("P_") && locKey.length() >= 3) {
            char letter = locKey.charAt(2);
            for (CapturePoint p : FLPVClientData.points()) {
                if (Character.toUpperCase(p.letter()) == Character.toUpperCase(letter)) {
                    setTentBuildZone(tentPos);
                    return true;
                }
            }
        } else if (locKey != null && locKey.startsWith("BASE_")) {
            // Any base key not ending in "RED" is treated as the blue base.
            MapBase.Team want = locKey.endsWith("RED") ? MapBase.Team.RED : MapBase.Team.BLUE;
            for (MapBase b : FLPVClientData.bases()) {
                if (b.team() == want) {
                    setTentBuildZone(tentPos);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns off the rectangle mode so clampToZone and inZoneXZ use the circle.
     */
    private static void setTentBuildZone(BlockPos tentPos) {
        rectZone = false;
        zCenterX = tentPos.m_123341_() + 0.5;
        zCenterZ = tentPos.m_123343_() + 0.5;
        zRadius = BUILD_RADIUS;
    }

    // ══════════════════════════════════ тик ══════════════════════════════════

    public static void clientTick() {
        // Order per tick: guards, enemy check, damage check, camera update, selection keys, then
        // the ghost. Each exit path returns at once, so no movement or ghost update happens on the
        // tick the mode ends.
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) { exit(); return; }
        if (mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()
                || FLPVClientData.isKnocked(mc.f_91074_.m_20148_())) {
            exit();
            return;
        }

        // Враги вошли в зону → экстренный выход.
        if (enemiesInZone()) {
            mc.f_91074_.m_5661_(Component.m_237113_("§cВраг вошёл в зону — выход из режима строительства."), true);
            exit(); return;
        }
        // Получен урон → выходим из режима.
        float hp = mc.f_91074_.m_21223_();
        // The 0.01 margin ignores tiny float changes. Healing raises the baseline at the line
        // after this block without ending the mode.
        if (hp < lastHealth - 0.01f) {
            lastHealth = hp;
            mc.f_91074_.m_5661_(Component.m_237113_("§cПолучен урон — возврат в тело."), true);
            exit(); return;
        }
        lastHealth = hp;

        // Ориентация камеры берётся от игрока, движение — с клавиш движения.
        camYaw = mc.f_91074_.m_146908_();
        camPitch = mc.f_91074_.m_146909_();
        Vec3 look = lookVec(camYaw, camPitch);
        // Horizontal forward vector from yaw only; (rx, rz) is that vector turned by 90° for
        // strafing. With yaw 0 forward is (0, 1) and the strafe vector is (-1, 0).
        double fx = -Math.sin(Math.toRadians(camYaw)), fz = Math.cos(Math.toRadians(camYaw));
        double rx = -fz, rz = fx;
        double mf = 0, ms = 0, mv = 0;
        // Each of the six movement bindings adds or subtracts 1 on the forward, strafe or vertical
        // axis, so opposite keys held together cancel out.
        if (mc.f_91066_.f_92085_.m_90857_()) mf += 1;
        if (mc.f_91066_.f_92087_.m_90857_()) mf -= 1;
        if (mc.f_91066_.f_92088_.m_90857_()) ms += 1;
        if (mc.f_91066_.f_92086_.m_90857_()) ms -= 1;
        if (mc.f_91066_.f_92089_.m_90857_()) mv += 1;
        if (mc.f_91066_.f_92090_.m_90857_()) mv -= 1;

        // Сохраняем старую позицию для интерполяции (анти-тряска).
        prevCamX = camX; prevCamY = camY; prevCamZ = camZ;
        // Forward motion follows the full 3D look vector while strafing stays horizontal, so
        // flying forward while looking down also descends.
        camX += (look.f_82479_ * mf + rx * ms) * MOVE_SPEED;
        // Vertical change is the look vector's Y times the forward input plus the vertical keys.
        // At pitch 45° with only forward held it is -0.707·0.55 ≈ -0.39 blocks per tick.
        camY += look.f_82480_ * mf * MOVE_SPEED + mv * MOVE_SPEED;
        camZ += (look.f_82481_ * mf + rz * ms) * MOVE_SPEED;
        // Clamping runs after movement, so the camera never stays outside the circle or the height
        // limits for longer than the tick that moved it.
        clampToZone();

        // ── Выбор конструкции: цифры 1-4 ──
        long win = mc.m_91268_().m_85439_();
        FLPVStructures[] shown = structuresFor(activeCategory);
        // If the selection points outside the active category, or at a structure hidden from the
        // menu, it falls back to the first entry shown.
        if (shown.length > 0 && !belongsToActiveCategory(selected)) selected = shown[0].ordinal();
        for (int i = 0; i < 4 && i < shown.length; i++) {
            // Number keys reach only the first four entries of the category; any later entries can
            // be chosen only with the scroll wheel.
            boolean down = InputConstants.m_84830_(win, 49 + i); // 49 = KEY_1
            if (down && !numWasDown[i]) selected = shown[i].ordinal();
            numWasDown[i] = down;
        }
        boolean cDown = InputConstants.m_84830_(win, GLFW.GLFW_KEY_C);
        if (cDown && !cWasDown) switchCategory();
        cWasDown = cDown;
        boolean rDown = InputConstants.m_84830_(win, GLFW.GLFW_KEY_R); // поворот на 90°
        if (rDown && !rWasDown) ghostRot += 90.0F;
        rWasDown = rDown;

        // Runs last, so the ray starts from the camera position that was just clamped.
        updateGhost();
    }

    /**
     * Linear blend for partial ticks: prev 10.0, current 10.55 and pt 0.5 give 10.275.
     */
    public static double lerpCamX(float pt) {
        return prevCamX + (camX - prevCamX) * pt;
    }

    public static double lerpCamY(float pt) {
        return prevCamY + (camY - prevCamY) * pt;
    }

    public static double lerpCamZ(float pt) {
        return prevCamZ + (camZ - prevCamZ) * pt;
    }

    /**
     * Pulls the camera back onto the circle's edge along the line from the centre. With the centre
     * at (0, 0), radius 200 and the camera at (300, 0), the result is (200, 0). The 0.0001 check
     * avoids dividing by a zero distance.
     */
    private static void clampToZone() {
        if (rectZone) {
            camX = Math.max(zMinX, Math.min(zMaxX, camX));
            camZ = Math.max(zMinZ, Math.min(zMaxZ, camZ));
        } else {
            double dx = camX - zCenterX, dz = camZ - zCenterZ;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > zRadius && d > 0.0001) {
                camX = zCenterX + dx / d * zRadius;
                camZ = zCenterZ + dz / d * zRadius;
            }
        }
        // Высота: не ниже 5 блоков над поверхностью и не выше 20 блоков над уровнем палатки.
        Minecraft mc = Minecraft.m_91087_();
        double groundBelow = groundY;
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            BlockHitResult dn = mc.f_91073_.m_45547_(new ClipContext(new Vec3(camX, camY, camZ),
                    new Vec3(camX, camY - 120, camZ),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
            if (dn.m_6662_() == HitResult.Type.BLOCK) groundBelow = dn.m_82450_().f_82480_;
        }
        camY = Math.min(groundY + MAX_HEIGHT,
                Math.max(groundBelow + 5.0, camY));
    }

    // ══════════════════════════════════ призрак ══════════════════════════════════

    /** Луч от камеры по направлению взгляда: позиция фантома в точке попадания. */
    private static void updateGhost() {
        // Casts a 140-block ray along the look direction. A ghost exists only when a block is hit,
        // and it is valid only when four checks pass.
        Minecraft mc = Minecraft.m_91087_();
        Vec3 start = new Vec3(camX, camY, camZ);
        Vec3 look = lookVec(camYaw, camPitch);
        Vec3 end = start.m_82549_(look.m_82490_(140.0));
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
        // On a miss only hasGhost is cleared. ghostValid keeps its old value, but placeSelected
        // and renderWorld test hasGhost first.
        if (hit.m_6662_() != HitResult.Type.BLOCK) { hasGhost = false; return; }
        Vec3 loc = hit.m_82450_();
        // A hit at (10.3, 65.0, -4.8) gives a ghost at (10.5, 65.0, -4.5): floor of -4.8 is -5,
        // plus 0.5.
        ghostX = Math.floor(loc.f_82479_) + 0.5;
        ghostY = loc.f_82480_;
        ghostZ = Math.floor(loc.f_82481_) + 0.5;
        hasGhost = true;
        // Only hits on an upward-facing block face count as flat; hits on sides or undersides show
        // a red ghost.
        boolean flat = hit.m_82434_() == Direction.UP;
        FLPVStructures structure = selectedStructure();
        // The checks run from cheapest to most expensive, and && stops at the first failure, so
        // block states are read only for spots that are flat and inside the zone.
        ghostValid = flat && inZoneXZ(ghostX, ghostZ)
                && footprintInsideZone(structure, ghostX, ghostY, ghostZ, ghostRot)
                && footprintClear();
    }

    /**
     * Every collision cell's column centre must lie inside the zone in X and Z; cell heights are
     * not checked.
     */
    private static boolean footprintInsideZone(FLPVStructures structure, double x, double y, double z,
            float rotation) {
        for (BlockPos pos : collisionPositions(structure, x, y, z, rotation)) {
            if (!inZoneXZ(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5)) return false;
        }
        return true;
    }

    /**
     * Reads the ghost fields directly, so it is only meaningful for the current ghost. A cell is
     * accepted when its state passes the first test or its block is a BushBlock subclass, so
     * plants of that kind do not block placement.
     */
    private static boolean footprintClear() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        FLPVStructures structure = selectedStructure();
        if (footprintOverlapsPlaced(structure, ghostX, ghostY, ghostZ, ghostRot)) return false;
        for (BlockPos pos : collisionPositions(structure, ghostX, ghostY, ghostZ, ghostRot)) {
            BlockState st = mc.f_91073_.m_8055_(pos);
            if (!st.m_60795_() && !(st.m_60734_() instanceof BushBlock)) return false;
        }
        return true;
    }

    /**
     * Two tests against every placed structure. The first is a full 3D box intersection. The
     * second moves the placed box to the candidate's Y and compares only X and Z, so a footprint
     * above or below an existing structure is rejected even when the heights do not overlap.
     * Entries with out-of-range ordinals are skipped.
     */
    private static boolean footprintOverlapsPlaced(FLPVStructures structure, double x, double y, double z,
            float rotation) {
        FLPVStructures[] all = FLPVStructures.values();
        AABB candidate = boundsFor(structure, x, y, z, rotation);
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            int ordinal = placed.structureOrdinal();
            if (ordinal < 0 || ordinal >= all.length) continue;
            FLPVStructures other = all[ordinal];
            if (boundsFor(other, placed.x(), placed.y(), placed.z(), placed.rotation()).m_82381_(candidate)) {
                return true;
            }
            if (xzIntersects(boundsFor(other, placed.x(), y, placed.z(), placed.rotation()), candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Models with geometry use the shared world bounds. Otherwise the offsets are rotated into
     * world space and the rotated rectangle is enclosed by an axis-aligned box. With half-length 2
     * and half-depth 0.5, a 90° rotation gives half-extents X 0.5 and Z 2, and 45° gives about
     * 1.77 on both axes.
     */
    private static AABB boundsFor(FLPVStructures structure, double x, double y, double z, float rotation) {
        if (structure.hasGeoModel()) {
            return StructureCollisionGeometry.worldBoundsFor(structure, x, y, z, rotation);
        }
        double yaw = Math.toRadians(rotation);
        double rawCos = Math.cos(yaw), rawSin = Math.sin(yaw);
        double cos = Math.abs(Math.cos(yaw));
        double sin = Math.abs(Math.sin(yaw));
        double centerX = x + structure.renderXOffset() * rawCos + structure.renderZOffset() * rawSin;
        double centerZ = z - structure.renderXOffset() * rawSin + structure.renderZOffset() * rawCos;
        double halfX = structure.footprintHalfLength() * cos + structure.footprintHalfDepth() * sin;
        double halfZ = structure.footprintHalfLength() * sin + structure.footprintHalfDepth() * cos;
        return new AABB(centerX - halfX, y, centerZ - halfZ,
                centerX + halfX, y + markerHeight(structure), centerZ + halfZ);
    }

    /**
     * Ignores Y and uses strict inequalities, so boxes that only touch along an edge do not count
     * as overlapping.
     */
    private static boolean xzIntersects(AABB a, AABB b) {
        return a.f_82291_ > b.f_82288_ && a.f_82288_ < b.f_82291_ && a.f_82293_ > b.f_82290_ && a.f_82290_ < b.f_82293_;
    }

    /**
     * A small epsilon before ceil makes a surface at 65.0, or one a hair above 65, start at block
     * 65. A surface at 65.3 starts at 66.
     */
    private static int collisionBaseY(double surfaceY) {
        return (int) Math.ceil(surfaceY - 0.001D);
    }

    /**
     * Reduces the rotation to [0, 180); for example -90 gives (-90 + 180) % 180 = 90. Angles from
     * 45 up to but not including 135 count as running along Z, so 90 and 270 do and 0 and 180 do
     * not.
     */
    private static boolean collisionAxisZ(float rotation) {
        float normalized = ((rotation % 180.0F) + 180.0F) % 180.0F;
        return normalized >= 45.0F && normalized < 135.0F;
    }

    /**
     * Builds the outline for one collision cell in block units from sixteenths of a block. With
     * size WALL, a START segment and a MIDDLE cross segment, the length runs from 12/16 to 16/16
     * and the depth from 4.5/16 to 11.5/16. zAxis swaps the axes so the length runs along Z. MODEL
     * size always gives a full block.
     */
    private static AABB lineBoxFor(FLPVStructures structure, BlockPos pos, double height, boolean zAxis,
            StructureCollisionBlock.Segment segment, StructureCollisionBlock.Segment crossSegment) {
        StructureCollisionBlock.Size size = collisionSize(structure);
        if (size == StructureCollisionBlock.Size.MODEL) {
            return new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    pos.m_123341_() + 1.0D, pos.m_123342_() + 1.0D, pos.m_123343_() + 1.0D);
        }
        double minLength = lengthMin(size, segment) / 16.0D;
        double maxLength = lengthMax(size, segment) / 16.0D;
        double minDepth = depthMin(size, crossSegment) / 16.0D;
        double maxDepth = depthMax(size, crossSegment) / 16.0D;
        if (zAxis) {
            return new AABB(pos.m_123341_() + minDepth, pos.m_123342_(), pos.m_123343_() + minLength,
                    pos.m_123341_() + maxDepth, pos.m_123342_() + height, pos.m_123343_() + maxLength);
        }
        return new AABB(pos.m_123341_() + minLength, pos.m_123342_(), pos.m_123343_() + minDepth,
                pos.m_123341_() + maxLength, pos.m_123342_() + height, pos.m_123343_() + maxDepth);
    }

    /**
     * Uses the shared exact positions when the geometry class returns any; otherwise it falls back
     * to the cells computed here, without their segment labels.
     */
    private static List<BlockPos> collisionPositions(FLPVStructures structure, double x, double y, double z,
            float rotation) {
        List<BlockPos> exact = StructureCollisionGeometry.collisionPositionsFor(structure, x, y, z, rotation);
        if (!exact.isEmpty()) return exact;
        List<CollisionCell> cells = collisionCells(structure, x, y, z, rotation);
        List<BlockPos> positions = new ArrayList<>(cells.size());
        for (CollisionCell cell : cells) positions.add(cell.pos());
        return positions;
    }

    /**
     * Without model boxes, this scans a square of columns around the anchor. Half-length 2 and
     * half-depth 0.5 give radius 3, so 7×7 columns. Each column centre is rotated into structure
     * axes and kept if it lies within the half-extents around the offset. Geo-model structures
     * other than SAND_BLOCKS take one layer; others take ceil(height) layers with at least one, so
     * height 1.3125 takes two.
     */
    private static List<CollisionCell> collisionCells(FLPVStructures structure, double x, double y, double z,
            float rotation) {
        List<StructureCollisionGeometry.ModelBox> modelBoxes = StructureCollisionGeometry.boxesFor(structure);
        if (!modelBoxes.isEmpty()) {
            return modelCollisionCells(modelBoxes, structure, x, y, z, rotation);
        }
        double halfLength = structure.footprintHalfLength();
        double halfDepth = structure.footprintHalfDepth();
        int radius = (int) Math.ceil(Math.max(halfLength, halfDepth)) + 1;
        int minX = (int) Math.floor(x) - radius, maxX = (int) Math.floor(x) + radius;
        int minZ = (int) Math.floor(z) - radius, maxZ = (int) Math.floor(z) + radius;
        int baseY = collisionBaseY(y);
        int topY = structure.hasGeoModel() && structure != FLPVStructures.SAND_BLOCKS
                ? baseY
                : baseY + Math.max(1, (int) Math.ceil(structure.height())) - 1;
        double yaw = Math.toRadians(rotation), cos = Math.cos(yaw), sin = Math.sin(yaw);
        double offsetX = structure.hasGeoModel() ? structure.geoWorldXOffset() : structure.renderXOffset();
        double offsetZ = structure.hasGeoModel() ? structure.geoWorldZOffset() : structure.renderZOffset();
        List<BlockPos> positions = new ArrayList<>();
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                // Центр блока в локальных осях постройки.
                double dx = (bx + 0.5) - x, dz = (bz + 0.5) - z;
                // This is the inverse of the rotation in worldCorner, so the local and world
                // conversions match each other.
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                if (Math.abs(localX - offsetX) > halfLength || Math.abs(localZ - offsetZ) > halfDepth) continue;
                for (int by = baseY; by <= topY; by++) positions.add(new BlockPos(bx, by, bz));
            }
        }
        return segmentCells(positions, collisionAxisZ(rotation));
    }

    /**
     * The LinkedHashMap removes duplicate cells shared by overlapping boxes and keeps the order in
     * which they were first found.
     */
    private static List<CollisionCell> modelCollisionCells(
            List<StructureCollisionGeometry.ModelBox> boxes,
            FLPVStructures structure, double x, double y, double z, float rotation) {
        double yaw = Math.toRadians(rotation), cos = Math.cos(yaw), sin = Math.sin(yaw);
        Map<BlockPos, BlockPos> positions = new LinkedHashMap<>();
        for (StructureCollisionGeometry.ModelBox box : boxes) {
            addModelBoxCells(positions, structure, box, x, y, z, cos, sin);
        }
        return segmentCells(new ArrayList<>(positions.keySet()), collisionAxisZ(rotation));
    }

    /**
     * Turns the box's four local corners into world space and scans their bounding rectangle plus
     * one block. A column is kept when a unit square at the block centre, in local axes, overlaps
     * the box by more than 0.02 along both axes. Vertically, the range cannot start below y, and
     * the top is found with floor(maxWorldY - 0.02): y 65 with a box from 0 to 1 fills only layer
     * 65.
     */
    private static void addModelBoxCells(Map<BlockPos, BlockPos> positions, FLPVStructures structure,
            StructureCollisionGeometry.ModelBox box, double x, double y, double z,
            double cos, double sin) {
        double localMinX = structure.geoWorldXOffset() + box.minX();
        double localMaxX = structure.geoWorldXOffset() + box.maxX();
        double localMinZ = structure.geoWorldZOffset() + box.minZ();
        double localMaxZ = structure.geoWorldZOffset() + box.maxZ();
        double[] wx = new double[4], wz = new double[4];
        worldCorner(localMinX, localMinZ, x, z, cos, sin, wx, wz, 0);
        worldCorner(localMaxX, localMinZ, x, z, cos, sin, wx, wz, 1);
        worldCorner(localMinX, localMaxZ, x, z, cos, sin, wx, wz, 2);
        worldCorner(localMaxX, localMaxZ, x, z, cos, sin, wx, wz, 3);
        int minX = (int) Math.floor(min(wx)) - 1, maxX = (int) Math.ceil(max(wx)) + 1;
        int minZ = (int) Math.floor(min(wz)) - 1, maxZ = (int) Math.ceil(max(wz)) + 1;
        double minWorldY = Math.max(y, y + structure.renderYOffset() + structure.geoWorldYOffset() + box.minY());
        double maxWorldY = y + structure.renderYOffset() + structure.geoWorldYOffset() + box.maxY();
        // Skips boxes that lie entirely at or below the anchor height after the lower clamp.
        if (maxWorldY <= minWorldY + 1.0e-5) return;
        int minY = (int) Math.floor(minWorldY), maxY = (int) Math.floor(maxWorldY - 0.02);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double dx = bx + 0.5 - x, dz = bz + 0.5 - z;
                double localX = dx * cos - dz * sin, localZ = dx * sin + dz * cos;
                double overlapX = Math.min(localX + 0.5, localMaxX) - Math.max(localX - 0.5, localMinX);
                double overlapZ = Math.min(localZ + 0.5, localMaxZ) - Math.max(localZ - 0.5, localMinZ);
                if (overlapX <= 0.02 || overlapZ <= 0.02) continue;
                for (int by = minY; by <= maxY; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz).m_7949_();
                    positions.putIfAbsent(pos, pos);
                }
            }
        }
    }

    /**
     * Rotates a local point by the structure's yaw and adds the anchor, writing the result into
     * the given slot of both arrays.
     */
    private static void worldCorner(double localX, double localZ, double x, double z,
            double cos, double sin, double[] wx, double[] wz, int index) {
        wx[index] = x + localX * cos + localZ * sin;
        wz[index] = z - localX * sin + localZ * cos;
    }

    /**
     * Assumes a non-empty array; here it always gets the four box corners.
     */
    private static double min(double[] values) {
        double out = values[0];
        for (int i = 1; i < values.length; i++) out = Math.min(out, values[i]);
        return out;
    }

    private static double max(double[] values) {
        double out = values[0];
        for (int i = 1; i < values.length; i++) out = Math.max(out, values[i]);
        return out;
    }

    /**
     * Labels each position by where its coordinate lies among all positions: START at the minimum,
     * END at the maximum, MIDDLE between. If X runs from 3 to 5 along the main axis, 3 is START, 4
     * is MIDDLE and 5 is END. When all positions share one coordinate, every cell is MIDDLE. Cells
     * stacked in one column share labels.
     */
    private static List<CollisionCell> segmentCells(
            List<BlockPos> positions, boolean zAxis) {
        List<CollisionCell> cells = new ArrayList<>(positions.size());
        if (positions.isEmpty()) return cells;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        int crossMin = Integer.MAX_VALUE, crossMax = Integer.MIN_VALUE;
        for (BlockPos pos : positions) {
            int key = zAxis ? pos.m_123343_() : pos.m_123341_();
            int crossKey = zAxis ? pos.m_123341_() : pos.m_123343_();
            min = Math.min(min, key);
            max = Math.max(max, key);
            crossMin = Math.min(crossMin, crossKey);
            crossMax = Math.max(crossMax, crossKey);
        }
        for (BlockPos pos : positions) {
            int key = zAxis ? pos.m_123343_() : pos.m_123341_();
            int crossKey = zAxis ? pos.m_123341_() : pos.m_123343_();
            var segment = StructureCollisionBlock.Segment.MIDDLE;
            if (min != max && key == min) segment = StructureCollisionBlock.Segment.START;
            else if (min != max && key == max) segment = StructureCollisionBlock.Segment.END;
            var crossSegment = StructureCollisionBlock.Segment.MIDDLE;
            if (crossMin != crossMax && crossKey == crossMin) crossSegment = StructureCollisionBlock.Segment.START;
            else if (crossMin != crossMax && crossKey == crossMax) crossSegment = StructureCollisionBlock.Segment.END;
            cells.add(new CollisionCell(pos, segment, crossSegment));
        }
        return cells;
    }

    /**
     * The order of the checks matters. Model boxes take priority, so SAND_BLOCKS gets MODEL here
     * only when it has no boxes. All other structures without a special case use WALL.
     */
    private static StructureCollisionBlock.Size collisionSize(FLPVStructures structure) {
        if (!StructureCollisionGeometry.boxesFor(structure).isEmpty()) return StructureCollisionBlock.Size.MODEL;
        if (structure == FLPVStructures.SANDBAGS_LOW) return StructureCollisionBlock.Size.LOW;
        if (structure == FLPVStructures.SAND_BLOCKS) return StructureCollisionBlock.Size.MODEL;
        if (structure == FLPVStructures.AMMO) return StructureCollisionBlock.Size.AMMO;
        return StructureCollisionBlock.Size.WALL;
    }

    /**
     * Only a START cell is trimmed at its near end along the length; END and MIDDLE cells start at
     * 0.
     */
    private static double lengthMin(StructureCollisionBlock.Size size, StructureCollisionBlock.Segment segment) {
        return switch (segment) {
            case START -> lengthStartMin(size);
            default -> 0;
        };
    }

    /**
     * Only an END cell is trimmed at its far end; the other cells reach the full 16.
     */
    private static double lengthMax(StructureCollisionBlock.Size size, StructureCollisionBlock.Segment segment) {
        return switch (segment) {
            case END -> lengthEndMax(size);
            default -> 16;
        };
    }

    /**
     * Where a START cell begins, in sixteenths, for each size.
     */
    private static double lengthStartMin(StructureCollisionBlock.Size size) {
        return switch (size) {
            case LOW -> 10;
            case TALL -> 15;
            case AMMO -> 6;
            default -> 12;
        };
    }

    /**
     * Where an END cell ends, in sixteenths, for each size.
     */
    private static double lengthEndMax(StructureCollisionBlock.Size size) {
        return switch (size) {
            case LOW -> 6;
            case TALL -> 1;
            case AMMO -> 10;
            default -> 4;
        };
    }

    /**
     * For AMMO the cross segment decides the depth: START cells begin at 5.5/16 and END cells end
     * at 10.5/16. Other non-TALL sizes always use the centred band from 4.5/16 to 11.5/16.
     */
    private static double depthMin(StructureCollisionBlock.Size size, StructureCollisionBlock.Segment segment) {
        if (size == StructureCollisionBlock.Size.AMMO) {
            return segment == StructureCollisionBlock.Segment.START ? 5.5D : 0.0D;
        }
        return size == StructureCollisionBlock.Size.TALL ? 0.0D : 4.5D;
    }

    private static double depthMax(StructureCollisionBlock.Size size, StructureCollisionBlock.Segment segment) {
        if (size == StructureCollisionBlock.Size.AMMO) {
            return segment == StructureCollisionBlock.Segment.END ? 10.5D : 16.0D;
        }
        return size == StructureCollisionBlock.Size.TALL ? 16.0D : 11.5D;
    }

    /**
     * Compares squared distances so no square root is needed; points exactly on the edge count as
     * inside.
     */
    private static boolean inZoneXZ(double x, double z) {
        if (rectZone) return x >= zMinX && x <= zMaxX && z >= zMinZ && z <= zMaxZ;
        double dx = x - zCenterX, dz = z - zCenterZ;
        return dx * dx + dz * dz <= zRadius * zRadius;
    }

    // ══════════════════════════════════ размещение ══════════════════════════════════

    public static void placeSelected() {
        // Checks run in this order: ghost present, ghost valid, ordinal in range, cooldown,
        // client-side supply. Only after all of them pass is a request sent.
        if (!active || !hasGhost) return;
        if (!ghostValid) {
            setPlacementNotice("Место занято — постройку нельзя поставить здесь.", true);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        FLPVStructures[] all = FLPVStructures.values();
        if (selected < 0 || selected >= all.length) return;
        FLPVStructures s = all[selected];
        long cooldownEnd = cooldownEndFor(s);
        if (now < cooldownEnd) {
            // Rounds the remaining time up: 1 ms left shows 1 s, and 60000 ms shows 60 s.
            long rem = (cooldownEnd - now + 999) / 1000;
            setPlacementNotice("Перезарядка стройки: " + rem + "с", false);
            return;
        }
        // Supply is the client's copy for this location; having enough here only decides whether
        // the request is sent.
        int ms = FLPVClientData.supply(locationKey);
        if (ms < s.cost()) {
            setPlacementNotice("Недостаточно MS: нужно " + s.cost() + ", есть " + ms, true);
            return; // не хватает МС
        }
        // Кулдаун ставится после ответа сервера (handlePlacementResult).
        FLPVNetwork.CHANNEL.sendToServer(new FLPVBuildRequestPacket(locationKey, selected,
                ghostX, ghostY, ghostZ, ghostRot, activeTentPos.m_123341_(), activeTentPos.m_123342_(), activeTentPos.m_123343_()));
    }

    /**
     * The cooldown starts when the reply arrives and uses the ordinal from the reply, not the
     * current selection. A failed reply leaves cooldowns unchanged and shows its message as an
     * error.
     */
    public static void handlePlacementResult(boolean success, int structureOrdinal, String message) {
        if (success) {
            FLPVStructures[] all = FLPVStructures.values();
            if (structureOrdinal >= 0 && structureOrdinal < all.length) {
                FLPVStructures structure = all[structureOrdinal];
                setCooldownEndFor(structure, System.currentTimeMillis() + cooldownMillisFor(structure));
            }
        }
        setPlacementNotice(message, !success);
    }

    private static void setPlacementNotice(String message, boolean error) {
        // A null message becomes empty, and renderHud skips blank notices.
        placementNotice = message == null ? "" : message;
        placementNoticeError = error;
        placementNoticeUntil = System.currentTimeMillis() + 4000L;
    }

    /**
     * Cooldowns apply to a whole group: placing any barricade blocks all barricades for 15 s, and
     * any other structure blocks every non-barricade for 60 s.
     */
    private static long cooldownEndFor(FLPVStructures structure) {
        return structure.category() == FLPVStructures.Category.BARRICADES ? barricadeCooldownEnd : structureCooldownEnd;
    }

    private static void setCooldownEndFor(FLPVStructures structure, long end) {
        if (structure.category() == FLPVStructures.Category.BARRICADES) {
            barricadeCooldownEnd = end;
        } else {
            structureCooldownEnd = end;
        }
    }

    private static long cooldownMillisFor(FLPVStructures structure) {
        return structure.category() == FLPVStructures.Category.BARRICADES
                ? BARRICADE_COOLDOWN_MS
                : STRUCTURE_COOLDOWN_MS;
    }

    /**
     * A positive delta moves to the previous entry and a negative one to the next, both wrapping
     * around. With 3 entries at index 0, a positive delta gives (0 - 1 + 3) % 3 = 2. A zero delta
     * does nothing.
     */
    public static void scroll(double delta) {
        FLPVStructures[] shown = structuresFor(activeCategory);
        int n = shown.length;
        if (n <= 0) return;
        if (delta > 0) selected = shown[(activeIndex(shown) - 1 + n) % n].ordinal();
        else if (delta < 0) selected = shown[(activeIndex(shown) + 1) % n].ordinal();
    }

    // ══════════════════════════════════ проверка врагов ══════════════════════════════════

    /** Враг = игрок другой команды внутри зоны. */
    private static boolean enemiesInZone() {
        // Scans every player in the client world except the local one. Players whose side is not
        // playable, or is the local team, are ignored. Only X and Z are tested, so height inside
        // the zone does not matter.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        FLPVTeam mine = FLPVClientData.localTeam();
        for (Player p : mc.f_91073_.m_6907_()) {
            if (mc.f_91074_ != null && p == mc.f_91074_) continue;
            FLPVTeam side = playerSide(p);
            if (!side.isPlayable() || side == mine) continue;
            if (inZoneXZ(p.m_20185_(), p.m_20189_())) return true;
        }
        return false;
    }

    /**
     * Maps scoreboard team names to sides, with two fixed names per side. Players with no world,
     * no scoreboard, no team or an unknown team name get NONE.
     */
    private static FLPVTeam playerSide(Player p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return FLPVTeam.NONE;
        Scoreboard sb = mc.f_91073_.m_6188_();
        if (sb == null) return FLPVTeam.NONE;
        PlayerTeam t = sb.m_83500_(p.m_6302_());
        if (t == null) return FLPVTeam.NONE;
        String n = t.m_5758_();
        if (n.equals("02_flpv_r") || n.equals("00_flpva_r")) return FLPVTeam.RED;
        if (n.equals("01_flpv_b") || n.equals("00_flpva_b")) return FLPVTeam.BLUE;
        return FLPVTeam.NONE;
    }

    // ══════════════════════════════════ рендер мира ══════════════════════════════════

    private static Vec3 lookVec(float yaw, float pitch) {
        // Yaw 0 with pitch 0 gives (0, 0, 1). Yaw 90 gives (-1, 0, 0). Positive pitch makes Y
        // negative, so it looks down.
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        double cp = Math.cos(p);
        return new Vec3(-Math.sin(y) * cp, -Math.sin(p), Math.cos(y) * cp);
    }

    /**
     * Placed structures are drawn before the active check, so they stay visible outside the mode.
     * Everything else is drawn relative to camPos, because the pose stack is camera-relative.
     */
    public static void renderWorld(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                   Vec3 camPos, float partialTick, Frustum frustum) {
        renderPlacedStructures(pose, buffers, camPos, frustum);
        if (!active) { return; }

        // Тело игрока остаётся на месте и видно со свободной камеры.
        Minecraft mc = Minecraft.m_91087_();
        // Draws the player's body at its real position so it can be seen from the free camera. A
        // dispatcher flag is turned off for this one draw and turned back on after it, and the
        // buffers are flushed right away.
        if (mc.f_91074_ != null) {
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            int light = dispatcher.m_114394_(mc.f_91074_, partialTick);
            dispatcher.m_114468_(false);
            dispatcher.m_114384_(mc.f_91074_, mc.f_91074_.m_20185_() - camPos.f_82479_,
                    mc.f_91074_.m_20186_() - camPos.f_82480_, mc.f_91074_.m_20189_() - camPos.f_82481_,
                    mc.f_91074_.m_146908_(), partialTick, pose, buffers, light);
            dispatcher.m_114468_(true);
            buffers.m_109911_();
        }

        renderBuildBoundary(pose, buffers, camPos);

        if (hasGhost) {
            FLPVStructures structure = selectedStructure();
            ghostRotDisplay = ghostRot;

            // The outer push holds the ghost position and yaw. The inner push adds the model's
            // vertical render offset. Both are popped before the fallback outlines are drawn.
            pose.m_85836_();
            pose.m_85837_(ghostX - camPos.f_82479_, ghostY - camPos.f_82480_, ghostZ - camPos.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(ghostRotDisplay));
            // Зелёный — можно ставить, красный — нельзя.
            float r = ghostValid ? 0.25F : 0.95F;
            float g = ghostValid ? 0.95F : 0.2F;
            float b = 0.25F;
            boolean wireframeRendered = false;
            if (structure.hasGeoModel()) {
                pose.m_85836_();
                pose.m_85837_(0.0, structure.renderYOffset(), 0.0);
                // The model renderer also gets the world position with the same vertical offset.
                // The wireframe renderer reports whether it drew anything, which decides whether
                // the cell outlines are needed.
                BuildStructureRenderer.renderWorld(structure, pose, buffers,
                        mc.f_91073_, ghostX, ghostY + structure.renderYOffset(), ghostZ, ghostRotDisplay);
                wireframeRendered = BuildStructureWireframeRenderer.render(structure, pose, buffers,
                        r, g, b, 0.95F);
                pose.m_85849_();
            }
            pose.m_85849_();

            // Без каркаса модели рисуем рамки ячеек коллизии.
            if (!wireframeRendered) {
                VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
                double bh = markerHeight(structure);
                boolean zAxis = collisionAxisZ(ghostRot);
                for (CollisionCell cell : collisionCells(structure, ghostX, ghostY, ghostZ, ghostRot)) {
                    AABB box = lineBoxFor(structure, cell.pos(), bh, zAxis, cell.segment(), cell.crossSegment())
                            .m_82386_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);
                    LevelRenderer.m_109646_(pose, lines, box, r, g, b, 0.9F);
                }
                // Ends the line batch at once, and for geo models also flushes the other pending
                // buffers.
                buffers.m_109912_(RenderType.m_110504_());
            }
            if (structure.hasGeoModel()) {
                buffers.m_109911_();
            }
        }
    }

    /** Тёмные столбы по кругу показывают границу зоны строительства. */
    private static void renderBuildBoundary(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 camPos) {
        // Draws thin 0.56-wide columns around the ring, from just above groundY to 8 blocks above
        // the camera ceiling, so the border can be seen from any allowed height.
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        double minY = groundY + 0.05;
        double maxY = groundY + MAX_HEIGHT + 8.0;
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) {
            double angle = Math.PI * 2.0 * i / BOUNDARY_SEGMENTS;
            double x = zCenterX + Math.cos(angle) * BUILD_RADIUS;
            double z = zCenterZ + Math.sin(angle) * BUILD_RADIUS;
            AABB pillar = new AABB(x - 0.28, minY, z - 0.28, x + 0.28, maxY, z + 0.28)
                    .m_82386_(-camPos.f_82479_, -camPos.f_82480_, -camPos.f_82481_);
            LevelRenderer.m_109646_(pose, lines, pillar, 0.08F, 0.09F, 0.10F, 0.92F);
        }
        buffers.m_109912_(RenderType.m_110504_());
    }

    private static void renderPlacedStructures(PoseStack pose,
                                               MultiBufferSource.BufferSource buffers,
                                               Vec3 camPos,
                                               Frustum frustum) {
        // Only structures with geo models are drawn, and they are skipped when a frustum is given
        // and their bounds are outside it. Progress is clamped to [0, 1] and becomes an alpha from
        // 0.2 to 1.0; half-built gives 0.6. The buffers are flushed once at the end.
        FLPVStructures[] all = FLPVStructures.values();
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            int ordinal = placed.structureOrdinal();
            if (ordinal < 0 || ordinal >= all.length) continue;
            FLPVStructures structure = all[ordinal];
            if (!structure.hasGeoModel()) continue;
            AABB bounds = StructureCollisionGeometry.worldBoundsFor(structure, placed.x(), placed.y(), placed.z(),
                    placed.rotation());
            if (frustum != null && !frustum.m_113029_(bounds)) continue;
            pose.m_85836_();
            pose.m_85837_(
                    placed.x() - camPos.f_82479_,
                    placed.y() + structure.renderYOffset() - camPos.f_82480_,
                    placed.z() - camPos.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(placed.rotation()));
            // Недостроенная постройка полупрозрачна: от 0.2 до 1.0 по прогрессу.
            float progress = Math.max(0.0F, Math.min(1.0F, placed.constructionProgress()));
            Minecraft mc = Minecraft.m_91087_();
            BuildStructureRenderer.renderWorld(structure, pose, buffers, mc.f_91073_,
                    placed.x(), placed.y() + structure.renderYOffset(), placed.z(), placed.rotation(),
                    0.2F + 0.8F * progress);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }

    /**
     * The order matters: any model boxes give a one-block marker before the special cases for
     * single structures and barricades. Every other structure uses its own height.
     */
    private static double markerHeight(FLPVStructures structure) {
        if (!StructureCollisionGeometry.boxesFor(structure).isEmpty()) return 1.0;
        if (structure == FLPVStructures.AMMO) return 3.0625;
        if (structure == FLPVStructures.SAND_BLOCKS) return 2.0;
        if (structure.category() == FLPVStructures.Category.BARRICADES) return 1.3125;
        return structure.height();
    }

    /**
     * A collision block position with its labels along the structure's main axis and across it,
     * used to shape the outline boxes.
     */
    private record CollisionCell(BlockPos pos, StructureCollisionBlock.Segment segment,
            StructureCollisionBlock.Segment crossSegment) {}

    // ══════════════════════════════════ HUD ══════════════════════════════════

    public static void renderHud(GuiGraphics g, int sw, int sh) {
        // Everything is drawn scaled by 10/13, and layout uses virtual sizes: a 1000-pixel-wide
        // screen gives vw 1300. The pose push here is matched by the pop at the end of the method.
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        int ms = FLPVClientData.supply(locationKey);
        int msMax = FLPVClientData.supplyMax(locationKey);
        long now = System.currentTimeMillis();
        FLPVStructures selectedStructure = selectedStructure();
        long selectedCooldownEnd = cooldownEndFor(selectedStructure);
        boolean cd = now < selectedCooldownEnd;

        FLPVStructures[] shown = structuresFor(activeCategory);
        int n = shown.length;
        // Весь HUD рисуется в уменьшенном масштабе; координаты считаются в виртуальных vw/vh.
        float scl = 10.0f / 13.0f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scl, scl, 1.0f);
        int vw = (int)(sw / scl);
        int vh = (int)(sh / scl);
        // ── Карточки: центрованы по экрану ──
        int cardW = 96, imgH = 50, nameH = 14, cardH = imgH + nameH, gap = 6;
        // Four cards give 4·96 + 3·6 = 402 virtual pixels.
        int totalW = n * cardW + (n - 1) * gap;
        int pw = 200, ph = 52;
        int lpx = 8, lpy = vh - ph - 8;
        // Centred, but pushed right of the left panel's edge at 8 + 200 + 8 = 216. With vw 500 and
        // totalW 402 the centred x would be 49, so it becomes 216.
        int startX = (vw - totalW) / 2;
        // Сдвигаем карточки, чтобы они не заходили под плашку СТРОИТЕЛЬСТВО.
        int panelRight = lpx + pw + 8;
        if (startX < panelRight) startX = panelRight;
        int cardsY = vh - cardH - 8;
        // The dark backdrop covers both the category tabs row and the cards.
        g.m_280509_(startX - 5, cardsY - 22, startX + totalW + 5, cardsY + cardH + 3, 0xC0080A0C);
        FLPVStructures.Category[] categories = FLPVStructures.Category.values();
        {
            int tabW = 68, tabH = 16, tabGap = 3;
            // One tab per category, laid out from startX. The active tab is highlighted and gets
            // an orange underline.
            for (int t = 0; t < categories.length; t++) {
                int tx = startX + t * (tabW + tabGap);
                int ty = cardsY - 20;
                boolean act = categories[t] == activeCategory;
                g.m_280509_(tx, ty, tx + tabW, ty + tabH, act ? 0xFF6E5A1E : 0xCC15171B);
                if (act) g.m_280509_(tx, ty + tabH - 2, tx + tabW, ty + tabH, 0xFFFE6D14);
                text(g, font, ellipsizeString(font, categories[t].title(), tabW - 10), tx + 5, ty + 4, act ? 0xFFFFFFFF : 0x99FFFFFF);
            }
        }

        for (int i = 0; i < n; i++) {
            int cx = startX + i * (cardW + gap);
            FLPVStructures s = shown[i];
            boolean sel = s.ordinal() == selected;
            // Доступна, если хватает МС и нет перезарядки.
            boolean afford = ms >= s.cost() && now >= cooldownEndFor(s);
            g.m_280509_(cx, cardsY, cx + cardW, cardsY + cardH, 0xF00E1014);
            // Образ конструкции (картинка)
            int ix = cx + 2, iy = cardsY + 2, iw = cardW - 4, ih = imgH - 4;
            g.m_280509_(ix, iy, ix + iw, iy + ih, 0xFFBCC4BE);
            // Сетка (blueprint)
            for (int gx = ix + 12; gx < ix + iw; gx += 13) g.m_280509_(gx, iy, gx + 1, iy + ih, 0x18000000);
            for (int gy = iy + 12; gy < iy + ih; gy += 13) g.m_280509_(ix, gy, ix + iw, gy + 1, 0x18000000);
            // 3D-превью постройки (или иконка, если модели нет).
            drawStructurePreview3d(g, s, ix, iy, iw, ih);
            // Стоимость (пилюля с иконкой МС, цвет по доступности)
            g.m_280168_().m_85836_();
            // Moves the following 2D elements forward in depth so they are drawn over the 3D
            // preview, which was drawn with the depth test on at depth 100.
            g.m_280168_().m_252880_(0f, 0f, 300.0f);
            String cost = String.valueOf(s.cost());
            // The pill is the cost text width plus 20 pixels, leaving room for the 9-pixel icon
            // and padding.
            int cw = font.m_92895_(cost) + 20;
            int pillX = ix + iw - 4 - cw;
            int pillY = iy + ih - 14;
            g.m_280509_(pillX, pillY, pillX + cw, pillY + 12, 0xE0121417);
            int teal = afford ? 0xFF36C0A0 : 0xFFC85858;
            msIcon(g, pillX + 3, pillY + 1, teal);
            text(g, font, cost, pillX + 14, pillY + 2, 0xFFFFFFFF);
            // Название
            g.m_280509_(cx, cardsY + imgH, cx + cardW, cardsY + cardH, 0xFF15181C);
            g.m_280509_(cx + 4, cardsY + imgH + 4, cx + 10, cardsY + imgH + 10, afford ? 0xFF5AA0FF : 0xFF888888);
            g.m_280649_(font, ellipsize(font, s.title(), cardW - 16), cx + 13, cardsY + imgH + 3, 0xFFE8E8E8, false);
            if (sel) border(g, cx, cardsY, cardW, cardH, 0xFFFE6D14); // оранжевая обводка выбранной
            g.m_280168_().m_85849_();
        }
        // The line above the cards shows the selected structure's cooldown when it is running, and
        // the controls hint otherwise.
        if (cd) {
            long rem = (selectedCooldownEnd - now + 999) / 1000;
            text(g, font, "Перезарядка: " + rem + "с", startX, cardsY - 32, 0xFFE0A040);
        } else {
            text(g, font, "колесо/1-4 · C вкладка · ЛКМ поставить · ESC", startX, cardsY - 32, 0xFFB0B0B0);
        }
        if (now < placementNoticeUntil && !placementNotice.isBlank()) {
            // The notice is limited to 420 virtual pixels or the screen width minus 24, centred,
            // and never starts left of x 8.
            String notice = ellipsizeString(font, placementNotice, Math.min(vw - 24, 420));
            int noticeW = font.m_92895_(notice) + 16;
            int noticeX = Math.max(8, (vw - noticeW) / 2);
            int noticeY = cardsY - 52;
            int noticeColor = placementNoticeError ? 0xFFFF6262 : 0xFF6FE0A0;
            g.m_280509_(noticeX, noticeY, noticeX + noticeW, noticeY + 16, 0xE0121417);
            border(g, noticeX, noticeY, noticeW, 16, noticeColor);
            text(g, font, notice, noticeX + 8, noticeY + 4, noticeColor);
        }

        // ── Панель «СТРОИТЕЛЬСТВО» с заголовком ──
        g.m_280509_(lpx, lpy, lpx + pw, lpy + ph, 0xE00E1114);
        border(g, lpx, lpy, pw, ph, 0x44FFFFFF);
        g.m_280509_(lpx + 8, lpy + 7, lpx + 18, lpy + 14, 0x55FFFFFF);   // иконка-заглушка
        g.m_280509_(lpx + 11, lpy + 9, lpx + 15, lpy + 12, 0xFF000000);
        text(g, font, "СТРОИТЕЛЬСТВО", lpx + 24, lpy + 6, 0xFFFFFFFF);
        g.m_280509_(lpx + 6, lpy + 18, lpx + pw - 6, lpy + 19, 0x22FFFFFF);
        // строка локации: цветной квадрат + имя, и МС справа
        int teamColor = "BASE_RED".equals(locationKey) ? 0xFFE05050 : 0xFF4A9CFF;
        g.m_280509_(lpx + 10, lpy + 25, lpx + 21, lpy + 37, teamColor);
        text(g, font, locationName(), lpx + 26, lpy + 27, 0xFFFFFFFF);
        String msStr = ms + " / " + msMax;
        int msw = font.m_92895_(msStr);
        text(g, font, msStr, lpx + pw - 10 - msw, lpy + 27, 0xFFD8D8D8);
        // полоса МС (оранж-доля)
        int barY = lpy + ph - 9;
        g.m_280509_(lpx + 10, barY, lpx + pw - 10, barY + 3, 0x55000000);
        // With 30 of 120 supply, the fill is 180·0.25 = 45 pixels. A maximum of 0 gives no fill,
        // and supply above the maximum is capped at a full bar.
        int fillW = msMax > 0 ? (int)((pw - 20) * Math.min(1.0, ms / (double) msMax)) : 0;
        g.m_280509_(lpx + 10, barY, lpx + 10 + fillW, barY + 3, 0xFFFE6D14);
        g.m_280168_().m_85849_();
    }

    /**
     * Removes one character at a time until the text plus the ellipsis fits, always keeping at
     * least one character. It returns a formatted sequence for the styled draw call.
     */
    private static FormattedCharSequence ellipsize(Font font, String s, int maxW) {
        if (font.m_92895_(s) <= maxW) return Component.m_237113_(s).m_7532_();
        String t = s;
        while (t.length() > 1 && font.m_92895_(t + "…") > maxW) t = t.substring(0, t.length() - 1);
        return Component.m_237113_(t + "…").m_7532_();
    }

    /**
     * The same trimming with three dots, returning a plain String for the text helper.
     */
    private static String ellipsizeString(Font font, String s, int maxW) {
        if (font.m_92895_(s) <= maxW) return s;
        String t = s;
        while (t.length() > 1 && font.m_92895_(t + "...") > maxW) t = t.substring(0, t.length() - 1);
        return t + "...";
    }

    /** Ромб-иконка МС 9x9. */
    private static void msIcon(GuiGraphics g, int x, int y, int color) {
        // Row yy has half-width 4 - |yy|, so the rows grow from 1 to 9 pixels wide and back,
        // forming a 9×9 diamond.
        int cx = x + 4, cy = y + 4;
        for (int yy = -4; yy <= 4; yy++) {
            int w = 4 - Math.abs(yy);
            g.m_280509_(cx - w, cy + yy, cx + w + 1, cy + yy + 1, color);
        }
    }

    /** Плоская иконка для построек без 3D-модели. */
    private static void drawStructureIcon(GuiGraphics g, FLPVStructures structure, int x, int y, int w, int h) {
        // Hand-drawn icons for specific structures, with a generic silhouette for all others. All
        // shapes are placed from a baseline 10 pixels above the bottom of the image.
        int baseY = y + h - 10;
        if (structure == FLPVStructures.SANDBAGS_LOW) {
            drawSandbagRow(g, x + 18, baseY - 12, 8, 6, 6, 0xFF8E8062, 0xFF5D513D);
            drawSandbagRow(g, x + 24, baseY - 6, 7, 6, 5, 0xFFA39370, 0xFF6E6047);
            return;
        }
        if (structure == FLPVStructures.SANDBAGS_WALL) {
            drawSandbagRow(g, x + 12, baseY - 24, 9, 6, 7, 0xFF8E8062, 0xFF5D513D);
            drawSandbagRow(g, x + 18, baseY - 18, 8, 6, 6, 0xFFA39370, 0xFF6E6047);
            drawSandbagRow(g, x + 12, baseY - 12, 9, 6, 7, 0xFF8B7A59, 0xFF5D513D);
            drawSandbagRow(g, x + 18, baseY - 6, 8, 6, 6, 0xFFA08D67, 0xFF6E6047);
            return;
        }
        if (structure == FLPVStructures.SAND_BLOCKS) {
            // Two rows of three blocks that overlap by one pixel; the top row is shifted 8 pixels
            // right to stagger the joints.
            int blockW = 18, blockH = 12;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 3; col++) {
                    int bx = x + 18 + col * (blockW - 1) + (row == 0 ? 8 : 0);
                    int by = baseY - 18 + row * (blockH - 1);
                    g.m_280509_(bx, by, bx + blockW, by + blockH, 0xFF9A8763);
                    g.m_280509_(bx, by, bx + blockW, by + 2, 0xFFB5A27A);
                    g.m_280509_(bx, by + blockH - 2, bx + blockW, by + blockH, 0xFF6C5D44);
                    g.m_280509_(bx + blockW - 2, by, bx + blockW, by + blockH, 0xFF75664B);
                }
            }
            return;
        }
        // Прочие постройки: простой силуэт.
        int cx = x + w / 2, cy = y + h / 2 + 3;
        // The generic silhouette is built from stacked rectangles around the centre of the image,
        // with a dark shadow strip under it.
        g.m_280509_(cx - 20, cy + 8, cx + 20, cy + 12, 0xFF5F665B);
        g.m_280509_(cx - 13, cy - 10, cx + 13, cy + 8, 0xFF808A78);
        g.m_280509_(cx - 9, cy - 6, cx + 9, cy + 4, 0xFFBFC7B8);
        g.m_280509_(cx - 24, cy + 12, cx + 24, cy + 14, 0x66000000);
    }

    /**
     * Flushes pending drawing before and after the model. The model is centred in the card at
     * depth 100, turned by the same pitch and yaw that previewFrame uses, and scaled with Y
     * flipped for screen space. The try/finally restores shader colour, lighting, depth test and
     * the pose even if rendering throws.
     */
    private static void drawStructurePreview3d(GuiGraphics g, FLPVStructures structure, int x, int y, int w, int h) {
        if (!structure.hasGeoModel()) {
            drawStructureIcon(g, structure, x, y, w, h);
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        g.m_280262_();
        buffers.m_109911_();
        g.m_280168_().m_85836_();
        PreviewFrame frame = previewFrame(structure, w, h);
        g.m_280168_().m_252880_(x + w * 0.5F, y + h * 0.5F, 100.0F);
        g.m_280168_().m_252781_(Axis.f_252529_.m_252977_(PREVIEW_PITCH_DEGREES));
        g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(PREVIEW_YAW_DEGREES));
        g.m_280168_().m_85841_(frame.scale(), -frame.scale(), frame.scale());
        g.m_280168_().m_85837_(-frame.centerX(), -frame.centerY(), -frame.centerZ());

        RenderSystem.enableDepthTest();
        Lighting.m_166384_();
        // A shader colour above 1 brightens the preview model; it is reset to white in the finally
        // block.
        RenderSystem.setShaderColor(2.65F, 2.65F, 2.65F, 1.0F);
        try {
            BuildStructureRenderer.render(structure, g.m_280168_(), buffers, 15728880);
            buffers.m_109911_();
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            Lighting.m_84931_();
            RenderSystem.disableDepthTest();
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Shared by the preview pose and previewFrame's fitting matrix, so the computed scale fits the
     * view that is actually drawn.
     */
    private static final float PREVIEW_PITCH_DEGREES = -18.0F;
    private static final float PREVIEW_YAW_DEGREES = 145.0F;

    private record PreviewFrame(float scale, double centerX, double centerY, double centerZ) {}

    /**
     * Projects the eight corners of the offset model bounds through the preview rotation and
     * measures their screen extent. It then fits that into the image minus 10 pixels of width and
     * 8 of height, with an 8% margin, clamped to 0.05 to 128. For a 92×46 image and an extent of
     * 4×2: fitX is 20.5 and fitY is 19, so the scale is 19·0.92 ≈ 17.48.
     */
    private static PreviewFrame previewFrame(FLPVStructures structure, int widthPixels, int heightPixels) {
        StructureCollisionGeometry.ModelBox bounds = StructureCollisionGeometry.boundsFor(structure);
        double minX = bounds.minX() + structure.geoWorldXOffset();
        double minY = bounds.minY() + structure.geoWorldYOffset();
        double minZ = bounds.minZ() + structure.geoWorldZOffset();
        double maxX = bounds.maxX() + structure.geoWorldXOffset();
        double maxY = bounds.maxY() + structure.geoWorldYOffset();
        double maxZ = bounds.maxZ() + structure.geoWorldZOffset();
        double centerX = (minX + maxX) * 0.5D;
        double centerY = (minY + maxY) * 0.5D;
        double centerZ = (minZ + maxZ) * 0.5D;
        Matrix4f projection = new Matrix4f()
                .rotationX((float) Math.toRadians(PREVIEW_PITCH_DEGREES))
                .rotateY((float) Math.toRadians(PREVIEW_YAW_DEGREES))
                .scale(1.0F, -1.0F, 1.0F);
        double screenMinX = Double.POSITIVE_INFINITY, screenMinY = Double.POSITIVE_INFINITY;
        double screenMaxX = Double.NEGATIVE_INFINITY, screenMaxY = Double.NEGATIVE_INFINITY;
        for (int xi = 0; xi < 2; xi++) {
            for (int yi = 0; yi < 2; yi++) {
                for (int zi = 0; zi < 2; zi++) {
                    Vector4f corner = new Vector4f((float) ((xi == 0 ? minX : maxX) - centerX),
                            (float) ((yi == 0 ? minY : maxY) - centerY),
                            (float) ((zi == 0 ? minZ : maxZ) - centerZ), 1.0F);
                    projection.transform(corner);
                    screenMinX = Math.min(screenMinX, corner.x);
                    screenMinY = Math.min(screenMinY, corner.y);
                    screenMaxX = Math.max(screenMaxX, corner.x);
                    screenMaxY = Math.max(screenMaxY, corner.y);
                }
            }
        }
        // Exact bounds of all 8 model corners, not a conservative radius.
        double projectedWidth = Math.max(0.01D, screenMaxX - screenMinX);
        // The 0.01 minimum avoids dividing by zero for a model that is flat in the projected view.
        double projectedHeight = Math.max(0.01D, screenMaxY - screenMinY);
        double fitX = Math.max(8.0D, widthPixels - 10.0D) / projectedWidth;
        double fitY = Math.max(8.0D, heightPixels - 8.0D) / projectedHeight;
        float scale = (float) Math.max(0.05D, Math.min(128.0D, Math.min(fitX, fitY) * 0.92D));
        return new PreviewFrame(scale, centerX, centerY, centerZ);
    }

    /**
     * Bags overlap by one pixel. Two offset rectangles give each bag rounded corners, a dark strip
     * marks its bottom and a faint line marks its middle seam.
     */
    private static void drawSandbagRow(GuiGraphics g, int x, int y, int bagW, int bagH, int count, int light, int dark) {
        for (int i = 0; i < count; i++) {
            int bx = x + i * (bagW - 1);
            g.m_280509_(bx, y + 1, bx + bagW, y + bagH - 1, light);
            g.m_280509_(bx + 1, y, bx + bagW - 1, y + bagH, light);
            g.m_280509_(bx, y + bagH - 2, bx + bagW, y + bagH, dark);
            g.m_280509_(bx + bagW / 2, y + 1, bx + bagW / 2 + 1, y + bagH - 1, 0x552D261D);
        }
    }

    /**
     * A point key shows everything after "P_", so "P_A" becomes "Точка A". Unknown keys get a
     * generic label.
     */
    private static String locationName() {
        if ("BASE_RED".equals(locationKey)) return "База Красных";
        if ("BASE_BLUE".equals(locationKey)) return "База Синих";
        if (locationKey != null && locationKey.startsWith("P_")) return "Точка " + locationKey.substring(2);
        return "Локация";
    }

    /**
     * Draws text without a shadow.
     */
    private static void text(GuiGraphics g, Font font, String s, int x, int y, int color) {
        g.m_280056_(font, s, x, y, color, false);
    }

    /**
     * Draws a one-pixel frame inside the w×h rectangle.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    // ── категории ──

    private static FLPVStructures selectedStructure() {
        // Resets an out-of-range selection to 0 and stores that value back, so later reads of
        // selected see the corrected ordinal.
        FLPVStructures[] all = FLPVStructures.values();
        if (selected < 0 || selected >= all.length) selected = 0;
        return all[selected];
    }

    /**
     * A structure must both appear in the build menu and belong to the active category.
     */
    private static boolean belongsToActiveCategory(int ordinal) {
        FLPVStructures[] all = FLPVStructures.values();
        return ordinal >= 0 && ordinal < all.length && all[ordinal].appearsInBuildMenu()
                && all[ordinal].category() == activeCategory;
    }

    /**
     * Counts first, then fills, so the array has the exact size and keeps enum order. A new array
     * is built on each call.
     */
    private static FLPVStructures[] structuresFor(FLPVStructures.Category category) {
        FLPVStructures[] all = FLPVStructures.values();
        int count = 0;
        for (FLPVStructures structure : all) {
            if (structure.appearsInBuildMenu() && structure.category() == category) count++;
        }
        FLPVStructures[] out = new FLPVStructures[count];
        int idx = 0;
        for (FLPVStructures structure : all) {
            if (structure.appearsInBuildMenu() && structure.category() == category) out[idx++] = structure;
        }
        return out;
    }

    /**
     * Returns 0 when the selection is not in the list, so scrolling then starts from the first
     * entry.
     */
    private static int activeIndex(FLPVStructures[] shown) {
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].ordinal() == selected) return i;
        }
        return 0;
    }

    /**
     * Moves to the next category in enum order, wrapping around, and selects its first entry. If
     * the new category is empty, the old selection stays.
     */
    private static void switchCategory() {
        FLPVStructures.Category[] all = FLPVStructures.Category.values();
        int idx = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i] == activeCategory) {
                idx = i;
                break;
            }
        }
        activeCategory = all[(idx + 1) % all.length];
        FLPVStructures[] shown = structuresFor(activeCategory);
        if (shown.length > 0) selected = shown[0].ordinal();
    }
}
