/*
 * Keeps one MTS vehicle preview, built from a catalog entry, in static state shared by every
 * method here. Callers use `show` or `ensureLoaded` to build it; `show` also poses it. `create`
 * spawns the vehicle at the origin with its default parts and records each part's pose relative to
 * the root. It also measures local bounds, which `groundClearance`, `placementYForSurface` and
 * `previewBounds` read. Each frame, `updatePose` moves root and parts together, and `render` draws
 * them with MTS' render state swapped in and then restored. `clear` removes the entities and
 * resets all of this state.
 */
package com.eltavel.client;

import com.eltavel.compat.MtsVehicleSpawnCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mcinterface1201.InterfaceRender;
import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityE_Interactable;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import minecrafttransportsimulator.packloading.PackParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;

/**
 * Keeps a real MTS vehicle and its default parts in the client world as a preview. The entities
 * are rendered through MTS' own model pipeline.
 */
public final class MtsVehiclePreview {
    /**
     * Assigned only after creation finishes; null means there is no preview, and every other
     * accessor checks this first.
     */
    private static EntityVehicleF_Physics vehicle;
    private static WrapperWorld previewWorld;
    private static final List<PreviewPart> parts = new ArrayList<>();
    /**
     * Key of the entry the current preview was built from, in the form `registryName` NUL
     * `subName`; empty once cleared.
     */
    private static String vehicleKey = "";
    /**
     * Key of the most recent failed creation; the error is logged only once per key until a
     * creation succeeds.
     */
    private static String lastFailedKey = "";
    /**
     * Axis-aligned bounds of the vehicle and its parts relative to the unrotated root, filled by
     * `calculateLocalBounds`.
     */
    private static double localMinX;
    private static double localMinY;
    private static double localMinZ;
    private static double localMaxX;
    private static double localMaxY;
    private static double localMaxZ;
    /**
     * False only while no preview exists, because `calculateLocalBounds` always ends with a box,
     * falling back to a fixed one.
     */
    private static boolean hasLocalBounds;
    private static final double VISUAL_WHEEL_PADDING = 0.28D;
    private static final double PART_LOW_POINT_REACH = 0.45D;

    /**
     * Private InterfaceRender state, accessed reflectively: the GUI-rendering flag is set while the
     * preview renders, and the queued render map is cleared together with the preview.
     */
    private static Field renderingGuiField;
    private static Field queuedRendersField;

    static {
        // Each lookup has its own try, so a missing field leaves only its own feature off; users
        // check for null before use.
        try {
            renderingGuiField = InterfaceRender.class.getDeclaredField("renderingGUI");
            renderingGuiField.setAccessible(true);
        } catch (Throwable ignored) {}
        try {
            queuedRendersField = InterfaceRender.class.getDeclaredField("queuedRenders");
            queuedRendersField.setAccessible(true);
        } catch (Throwable ignored) {}
    }

    private MtsVehiclePreview() {}

    /**
     * Rebuilds the preview when none exists, the world changed or a different entry is requested,
     * then applies the pose. A null entry, or no world or player, removes the preview.
     */
    public static void show(FLPVVehicleCatalog.VehicleEntry entry, double x, double y, double z, float yaw, boolean validPlacement) {
        Minecraft mc = Minecraft.m_91087_();
        if (entry == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            return;
        }
        WrapperWorld world = WrapperWorld.getWrapperFor(mc.f_91073_);
        // The NUL separator keeps keys distinct: "a:bc" with "d" and "a:b" with "cd" would both
        // give "a:bcd" when joined without it.
        String requestedKey = entry.registryName() + "\0" + entry.subName();
        if (vehicle == null || previewWorld != world || !requestedKey.equals(vehicleKey)) {
            clear();
            try {
                create(world, WrapperPlayer.getWrapperFor(mc.f_91074_), entry, requestedKey);
                lastFailedKey = "";
            } catch (Throwable exception) {
                // Removes any parts added before the failure, so a half-built preview never stays.
                clear();
                if (!requestedKey.equals(lastFailedKey)) {
                    lastFailedKey = requestedKey;
                    LogManager.getLogger("flpv").error("Unable to create MTS vehicle preview for {} / {}",
                            entry.registryName(), entry.subName(), exception);
                }
                return;
            }
        }
        updatePose(x, y, z, yaw);
    }

    /**
     * Each removal is guarded separately, so one failing entity does not stop cleanup of the rest.
     * `lastFailedKey` is kept, so a repeated failure stays unlogged.
     */
    public static void clear() {
        if (vehicle != null && vehicle.isValid) {
            try {
                vehicle.remove();
            } catch (Throwable ignored) {}
        }
        for (PreviewPart part : parts) {
            try {
                if (part.entity() != null && part.entity().isValid) {
                    part.entity().remove();
                }
            } catch (Throwable ignored) {}
        }
        parts.clear();
        vehicle = null;
        previewWorld = null;
        vehicleKey = "";
        hasLocalBounds = false;
        // Empties MTS' queued render map by reflection, when the field was found, so no queued
        // draws remain once the preview is gone.
        if (queuedRendersField != null) {
            try {
                Object q = queuedRendersField.get(null);
                if (q instanceof Map<?, ?> map) {
                    map.clear();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Distance from the root origin down to the lowest bound. For example, a `localMinY` of -0.6
     * gives 0.6, and a `localMinY` of 0.2 gives 0. With no preview, the value is 0.5.
     */
    public static double groundClearance() {
        return hasLocalBounds ? Math.max(0D, -localMinY) : 0.5D;
    }

    public static double visualWheelPadding() {
        return VISUAL_WHEEL_PADDING;
    }

    /**
     * For example, a surface top of 64.0 with a clearance of 0.6 places the root at 64.6, so the
     * lowest bound rests on the surface.
     */
    public static double placementYForSurface(double surfaceTopY) {
        return surfaceTopY + groundClearance();
    }

    /**
     * Same rebuild rule as `show`, but it does not pose the entities, and a null entry or missing
     * world leaves any existing preview untouched.
     */
    public static void ensureLoaded(FLPVVehicleCatalog.VehicleEntry entry) {
        Minecraft mc = Minecraft.m_91087_();
        if (entry == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        WrapperWorld world = WrapperWorld.getWrapperFor(mc.f_91073_);
        String requestedKey = entry.registryName() + "\0" + entry.subName();
        if (vehicle == null || previewWorld != world || !requestedKey.equals(vehicleKey)) {
            clear();
            try {
                create(world, WrapperPlayer.getWrapperFor(mc.f_91074_), entry, requestedKey);
                lastFailedKey = "";
            } catch (Throwable exception) {
                clear();
                if (!requestedKey.equals(lastFailedKey)) {
                    lastFailedKey = requestedKey;
                    LogManager.getLogger("flpv").error("Unable to preload MTS vehicle preview for {} / {}",
                            entry.registryName(), entry.subName(), exception);
                }
            }
        }
    }

    /**
     * Builds a world-space box from the local bounds under the current orientation, or returns
     * null when there is no valid preview.
     */
    public static AABB previewBounds() {
        if (vehicle == null || !vehicle.isValid || !hasLocalBounds) {
            return null;
        }
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        // Bits 0, 1 and 2 of the corner index choose max over min for X, Y and Z. Corner 5 (binary
        // 101), for example, is (maxX, minY, maxZ). All eight corners are rotated, so the yawed
        // box is fully enclosed.
        for (int corner = 0; corner < 8; corner++) {
            Point3D rotated = new Point3D(
                    (corner & 1) == 0 ? localMinX : localMaxX,
                    (corner & 2) == 0 ? localMinY : localMaxY,
                    (corner & 4) == 0 ? localMinZ : localMaxZ
            ).rotate(vehicle.orientation);
            minX = Math.min(minX, rotated.x);
            minY = Math.min(minY, rotated.y);
            minZ = Math.min(minZ, rotated.z);
            maxX = Math.max(maxX, rotated.x);
            maxY = Math.max(maxY, rotated.y);
            maxZ = Math.max(maxZ, rotated.z);
        }
        double padding = 0.08D;
        return new AABB(vehicle.position.x + minX - padding, vehicle.position.y + minY - padding, vehicle.position.z + minZ - padding,
                vehicle.position.x + maxX + padding, vehicle.position.y + maxY + padding, vehicle.position.z + maxZ + padding);
    }

    /**
     * Throws when the item cannot be resolved; both callers catch this and clear.
     */
    private static void create(WrapperWorld world, WrapperPlayer owner, FLPVVehicleCatalog.VehicleEntry entry, String requestedKey) {
        ItemVehicle item = resolveItem(entry.registryName(), entry.subName());
        if (item == null) {
            throw new IllegalArgumentException("MTS vehicle is no longer registered: " + entry.registryName());
        }
        EntityVehicleF_Physics created = new PreviewVehicle(world, owner, item, null);
        // Placing the root at the origin with zero angles makes the part positions, after the
        // first update, already relative to the root.
        created.position.set(0D, 0D, 0D);
        created.prevPosition.set(created.position);
        created.orientation.setToAngles(new Point3D(0D, 0D, 0D));
        created.prevOrientation.set(created.orientation);
        created.motion.set(0D, 0D, 0D);
        created.prevMotion.set(created.motion);
        // Add the default parts before the first update.
        MtsVehicleSpawnCompat.populateAllParts(created, owner);
        // Runs `PreviewVehicle`'s full first tick; forcing `ticksExisted` to 1 afterwards makes
        // every later update take the lightweight path.
        created.update();
        if (created.ticksExisted == 0) {
            created.ticksExisted = 1;
        }
        // Iterates a copy, so part updates that change `allParts` cannot disturb the loop.
        for (APart part : new ArrayList<>(created.allParts)) {
            try {
                part.update();
            } catch (Throwable ignored) {
                // A failing first part tick does not keep the part out of the preview.
            }
            if (part.ticksExisted == 0) {
                part.ticksExisted = 1;
            }
            // Subtracting the root position (the origin here) turns each part position into an
            // offset that `updatePose` can rotate by yaw.
            Point3D rootRelativePosition = part.position.copy().subtract(created.position);
            RotationMatrix rootRelativeOrientation = new RotationMatrix().set(part.orientation);
            parts.add(new PreviewPart(part, rootRelativePosition, rootRelativeOrientation));
        }
        // Runs after `parts` is filled, because the bounds include every part.
        calculateLocalBounds(created);
        vehicle = created;
        previewWorld = world;
        vehicleKey = requestedKey;
        LogManager.getLogger("flpv").debug("Created initialized MTS preview {} / {} with {} default parts",
                entry.registryName(), entry.subName(), parts.size());
    }

    /**
     * Does nothing without a valid preview. The MTS static render state is swapped in for the
     * duration and restored in the finally block, even if a render throws.
     */
    public static void render(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 camera, float partialTicks) {
        if (vehicle == null || !vehicle.isValid) {
            return;
        }
        PoseStack prevPoseStack = InterfaceRender.matrixStack;
        MultiBufferSource prevBuffer = InterfaceRender.renderBuffer;
        Point3D prevCameraOffset = InterfaceRender.renderCameraOffset;
        boolean prevGui = false;
        boolean setGui = false;
        if (renderingGuiField != null) {
            try {
                prevGui = renderingGuiField.getBoolean(null);
                renderingGuiField.setBoolean(null, true);
                // Records that the flag was changed, so the finally block restores the saved value
                // only in that case.
                setGui = true;
            } catch (Throwable ignored) {}
        }
        InterfaceRender.matrixStack = pose;
        InterfaceRender.renderBuffer = buffers;
        InterfaceRender.renderCameraOffset = new Point3D(camera.f_82479_, camera.f_82480_, camera.f_82481_);
        try {
            // Keep the tick count positive so the entities render as already ticked.
            vehicle.ticksExisted = Math.max(1L, vehicle.ticksExisted);
            // Each entity is drawn in its own pushed pose, translated by its position minus the
            // camera position.
            pose.m_85836_();
            pose.m_85837_(vehicle.position.x - camera.f_82479_, vehicle.position.y - camera.f_82480_, vehicle.position.z - camera.f_82481_);
            vehicle.render(false, partialTicks);
            pose.m_85849_();
            for (PreviewPart part : parts) {
                part.entity().ticksExisted = Math.max(1L, part.entity().ticksExisted);
                pose.m_85836_();
                pose.m_85837_(part.entity().position.x - camera.f_82479_, part.entity().position.y - camera.f_82480_, part.entity().position.z - camera.f_82481_);
                part.entity().render(false, partialTicks);
                pose.m_85849_();
            }
            // Second pass with `true`: all first-pass draws for the vehicle and parts happen
            // before any second-pass draw.
            pose.m_85836_();
            pose.m_85837_(vehicle.position.x - camera.f_82479_, vehicle.position.y - camera.f_82480_, vehicle.position.z - camera.f_82481_);
            vehicle.render(true, partialTicks);
            pose.m_85849_();
            for (PreviewPart part : parts) {
                pose.m_85836_();
                pose.m_85837_(part.entity().position.x - camera.f_82479_, part.entity().position.y - camera.f_82480_, part.entity().position.z - camera.f_82481_);
                part.entity().render(true, partialTicks);
                pose.m_85849_();
            }
            buffers.m_109911_();
        } finally {
            if (setGui && renderingGuiField != null) {
                try {
                    renderingGuiField.setBoolean(null, prevGui);
                } catch (Throwable ignored) {}
            }
            // Restore the render state MTS had before the preview.
            InterfaceRender.matrixStack = prevPoseStack;
            InterfaceRender.renderBuffer = prevBuffer;
            InterfaceRender.renderCameraOffset = prevCameraOffset;
        }
    }

    /**
     * The sentinels are needed because `includeEntityBounds` only widens the static extremes.
     */
    private static void calculateLocalBounds(EntityVehicleF_Physics created) {
        localMinX = Double.POSITIVE_INFINITY;
        localMinY = Double.POSITIVE_INFINITY;
        localMinZ = Double.POSITIVE_INFINITY;
        localMaxX = Double.NEGATIVE_INFINITY;
        localMaxY = Double.NEGATIVE_INFINITY;
        localMaxZ = Double.NEGATIVE_INFINITY;
        // The vehicle itself contributes its collision boxes with no offset and no rotation.
        includeEntityBounds(created, new Point3D(), new RotationMatrix());
        for (PreviewPart part : parts) {
            includeEntityBounds(part.entity(), part.rootRelativePosition(), part.rootRelativeOrientation());
            // Parts may have little or no collision volume, so each part origin, with some reach
            // above and below it, also counts toward the preview footprint.
            Point3D anchor = part.rootRelativePosition();
            // For example, a part origin at y = -0.3 pushes `localMinY` to at most -0.75.
            localMinY = Math.min(localMinY, anchor.y - PART_LOW_POINT_REACH);
            localMaxY = Math.max(localMaxY, anchor.y + PART_LOW_POINT_REACH);
        }
        // Part anchors only widen Y, so X stays infinite when no entity has collision boxes. In
        // that case all six extremes become a fixed box of 2.5 by 2.5 by 5.
        hasLocalBounds = Double.isFinite(localMinX) && Double.isFinite(localMaxX);
        if (!hasLocalBounds) {
            localMinX = -1.25D;
            localMinY = -0.5D;
            localMinZ = -2.5D;
            localMaxX = 1.25D;
            localMaxY = 2.0D;
            localMaxZ = 2.5D;
            hasLocalBounds = true;
        }
    }

    /**
     * Each box corner comes from the box's local center plus or minus its radii, rotated by the
     * entity's orientation and then moved by the offset.
     */
    private static void includeEntityBounds(AEntityE_Interactable<?> entity, Point3D offset, RotationMatrix orientation) {
        for (List<BoundingBox> group : entity.definitionCollisionBoxes) {
            for (BoundingBox box : group) {
                for (int corner = 0; corner < 8; corner++) {
                    Point3D point = new Point3D(
                            box.localCenter.x + ((corner & 1) == 0 ? -box.widthRadius : box.widthRadius),
                            box.localCenter.y + ((corner & 2) == 0 ? -box.heightRadius : box.heightRadius),
                            box.localCenter.z + ((corner & 4) == 0 ? -box.depthRadius : box.depthRadius)
                    ).rotate(orientation).add(offset);
                    localMinX = Math.min(localMinX, point.x);
                    localMinY = Math.min(localMinY, point.y);
                    localMinZ = Math.min(localMinZ, point.z);
                    localMaxX = Math.max(localMaxX, point.x);
                    localMaxY = Math.max(localMaxY, point.y);
                    localMaxZ = Math.max(localMaxZ, point.z);
                }
            }
        }
    }

    /**
     * Sets the previous position, orientation, motion and scale equal to the current ones.
     * Interpolation with `partialTicks` then shows the preview fixed at the new pose, with no
     * sliding between frames.
     */
    private static void updatePose(double x, double y, double z, float yaw) {
        if (vehicle == null) {
            return;
        }
        // The yaw goes in the Y slot of the angle point, so the rotation is about the vertical
        // axis only.
        RotationMatrix rootRotation = new RotationMatrix().setToAngles(new Point3D(0D, yaw, 0D));
        vehicle.position.set(x, y, z);
        vehicle.prevPosition.set(vehicle.position);
        vehicle.orientation.set(rootRotation);
        vehicle.prevOrientation.set(vehicle.orientation);
        vehicle.motion.set(0D, 0D, 0D);
        vehicle.prevMotion.set(vehicle.motion);
        // Fixed light value, the same one `PreviewVehicle` sets in `update` and returns from
        // `getWorldLightValue`.
        vehicle.worldLightValue = 15 << 20 | 15 << 4;
        vehicle.prevScale.set(vehicle.scale);
        for (PreviewPart part : parts) {
            // The offset recorded at creation is rotated by the current yaw and added to the root
            // position, so parts follow the turned vehicle.
            Point3D rotatedOffset = part.rootRelativePosition().copy().rotate(rootRotation);
            APart entity = part.entity();
            entity.position.set(x + rotatedOffset.x, y + rotatedOffset.y, z + rotatedOffset.z);
            entity.prevPosition.set(entity.position);
            // Compose the current root rotation with the part's orientation captured at creation.
            entity.orientation.set(rootRotation).multiply(part.rootRelativeOrientation());
            entity.prevOrientation.set(entity.orientation);
            entity.motion.set(0D, 0D, 0D);
            entity.prevMotion.set(entity.motion);
            entity.worldLightValue = vehicle.worldLightValue;
            entity.prevScale.set(entity.scale);
        }
    }

    /**
     * Splits at the first colon only, so "pack:car:x" gives "pack" and "car:x", and a name with no
     * colon returns null. If that lookup fails, a subName of "default" (any case) is retried as
     * the empty string, and an empty one as "default".
     */
    static ItemVehicle resolveItem(String registryName, String subName) {
        String[] id = registryName.split(":", 2);
        if (id.length != 2) {
            return null;
        }
        ItemVehicle item = PackParser.getItem(id[0], id[1], subName);
        if (item == null && subName.equalsIgnoreCase("default")) {
            item = PackParser.getItem(id[0], id[1], "");
        } else if (item == null && subName.isEmpty()) {
            item = PackParser.getItem(id[0], id[1], "default");
        }
        return item;
    }

    /**
     * A part entity with its position and orientation relative to the root, captured once in
     * `create`.
     */
    record PreviewPart(APart entity, Point3D rootRelativePosition, RotationMatrix rootRelativeOrientation) {}

    /** Client-only preview vehicle; syncing and collisions are disabled. */
    static final class PreviewVehicle extends EntityVehicleF_Physics {
        PreviewVehicle(WrapperWorld world, WrapperPlayer owner, ItemVehicle item, IWrapperNBT data) {
            super(world, owner, item, data);
        }

        /**
         * While `ticksExisted` is 0 it runs the full MTS update and then zeroes motion. After that
         * it only advances the tick count, sets previous state from current, and refreshes the
         * collision and encompassing boxes, so the preview never moves by physics.
         */
        @Override
        public void update() {
            if (ticksExisted == 0) {
                super.update();
                motion.set(0D, 0D, 0D);
                prevMotion.set(motion);
            } else {
                ticksExisted += 1L;
                prevPosition.set(position);
                prevOrientation.set(orientation);
                motion.set(0D, 0D, 0D);
                prevMotion.set(motion);
                prevScale.set(scale);
                updateCollisionBoxes(true);
                updateEncompassingBox();
                // After the first tick the regular update is skipped; only transforms and
                // collision boxes are refreshed.
            }
            worldLightValue = 15 << 20 | 15 << 4;
        }

        /**
         * Returns the same fixed light value that `update` stores.
         */
        public int getWorldLightValue() {
            return 15 << 20 | 15 << 4;
        }

        public boolean shouldSync() {
            return false;
        }

        /**
         * Returns false for every entity.
         */
        public boolean canCollideWith(AEntityB_Existing entity) {
            return false;
        }
    }
}
