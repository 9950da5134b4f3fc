/*
 * Runs a client-side vehicle call mode tied to one placed terminal structure. A terminal sync
 * packet fills the shared vehicle list and the config and stock maps, then enters the mode. After
 * that, clientTick moves a free camera kept inside a 20-block circle around the terminal, raycasts
 * a placement target and refreshes the in-world MTS preview each tick. renderWorld draws that
 * preview's box and the boundary ring, and renderHud draws the card strip, the details panel and
 * timed notices. requestSpawn runs local availability, rank, supply and stock checks before
 * sending a spawn request, and exit or a successful handleSpawnResult tears the previews down and
 * sends a terminal exit packet. All state is static, so every entry point reads and writes the
 * same fields.
 */
package com.eltavel.client;

import com.eltavel.compat.MtsVehicleSpawnCompat;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.MapBase;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVVehicleSpawnRequestPacket;
import com.eltavel.network.FLPVVehicleTerminalExitPacket;
import com.eltavel.network.FLPVVehicleTerminalSyncPacket;
import com.eltavel.server.FLPVLevels;
import com.eltavel.server.FLPVVehicleTerminalManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mcinterface1201.InterfaceRender;
import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.packloading.PackParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class FLPVVehicleSpawnMode {
    /**
     * True between a successful tryEnterAfterSync and exit; clientTick, renderWorld and renderHud
     * do nothing while it is false.
     */
    public static boolean active;
    public static boolean waitingForTerminalSync = false;
    /**
     * Rebuilt from each terminal sync packet; the index field selected points into this list, and
     * card order follows packet order.
     */
    public static final List<FLPVVehicleCatalog.VehicleEntry> currentVehicles = new ArrayList<>();
    /**
     * Keyed by registryName + "/" + subName upper-cased with Locale.ROOT, the same key format used
     * for stockStates, the card preview cache and every lookup in this class.
     */
    public static final Map<String, FLPVVehicleTerminalManager.VehicleConfig> vehicleConfigs = new HashMap<>();
    public static final Map<String, FLPVVehicleTerminalManager.StockState> stockStates = new HashMap<>();
    public static String activeTerminalCategory = "LAND";

    /**
     * Lazily built 3D card previews, one per upper-cased vehicle key; emptied by clearGuiPreviews
     * on both entering and leaving the mode, so entities never outlive a session.
     */
    private static final Map<String, GUIPreview> guiPreviewCache = new HashMap<>();

    /**
     * Removes each cached card vehicle and its part entities when they still report isValid, then
     * empties the cache. Errors from remove are swallowed per entity so one failing removal does
     * not stop the others.
     */
    public static void clearGuiPreviews() {
        for (GUIPreview gp : guiPreviewCache.values()) {
            if (gp.vehicle != null && gp.vehicle.isValid) {
                try { gp.vehicle.remove(); } catch (Throwable ignored) {}
            }
            for (MtsVehiclePreview.PreviewPart part : gp.parts) {
                try {
                    if (part.entity() != null && part.entity().isValid) {
                        part.entity().remove();
                    }
                } catch (Throwable ignored) {}
            }
        }
        guiPreviewCache.clear();
    }

    /**
     * Returns true when any of three item texture paths exists for the pack named before the
     * colon. For "pack:car" with subName "_red" it probes textures/items/car_red.png, car__red.png
     * and car.png in that order. A registry name that does not split into exactly two parts yields
     * false, and the card then falls back to the 3D preview.
     */
    public static boolean hasItemIcon(String registryName, String subName) {
        String[] parts = registryName.split(":");
        if (parts.length != 2) return false;
        String pack = parts[0];
        String system = parts[1];

        ResourceLocation loc1 = new ResourceLocation(pack, "textures/items/" + system + subName + ".png");
        ResourceLocation loc2 = new ResourceLocation(pack, "textures/items/" + system + "_" + subName + ".png");
        ResourceLocation loc3 = new ResourceLocation(pack, "textures/items/" + system + ".png");

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        return rm.m_213713_(loc1).isPresent() || rm.m_213713_(loc2).isPresent() || rm.m_213713_(loc3).isPresent();
    }

    /**
     * Draws one cached vehicle model inside a HUD card by temporarily pointing InterfaceRender's
     * static matrix stack, buffer and camera offset at the GUI pose stack. It renders an opaque
     * pass and then a blended pass for the body and every part, and restores all swapped state in
     * the finally block even if a render call throws.
     */
    private static void render3DVehicleCard(GuiGraphics gui, GUIPreview gp, int cardX, int cardY, float cardW, float cardH, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        gui.m_280262_();
        // The GUI's pending batches are flushed before the pose changes, so earlier 2D card
        // drawing is not mixed into the 3D draw.
        buffers.m_109911_(); // commit pending 2D batches

        gui.m_280168_().m_85836_();
        // Moves the origin to the horizontal centre of the card and 28 pixels down, near the
        // middle of the upper card area, with a z offset of 150.
        gui.m_280168_().m_252880_(cardX + cardW / 2.0f, cardY + 28.0f, 150.0f);

        // Auto-scale transformations based on vehicle dimensions to fit the box nicely
        double vehicleSize = 34.0; // desired pixel size
        // Fits the largest bounding dimension into about 34 pixels: a vehicle whose maxDimension
        // is 4.25 gets scale 8. The 0.5 floor caps the scale at 68 for tiny or zero-sized bounds
        // and avoids dividing by zero.
        float scale = (float) (vehicleSize / Math.max(0.5, gp.maxDimension));

        // 3/4 isometric perspective
        gui.m_280168_().m_252781_(Axis.f_252529_.m_252977_(12.0F)); // slight top-down tilt
        gui.m_280168_().m_252781_(Axis.f_252436_.m_252977_(-135.0F)); // angled view to display side + front
        gui.m_280168_().m_85841_(scale, -scale, scale); // flip Y (-scale) to render Minecraft model right-side up!

        // Center the vehicle model vertically
        gui.m_280168_().m_252880_(0.0f, (float) -gp.centerY, 0.0f);

        Lighting.m_166384_();

        PoseStack prevStack = InterfaceRender.matrixStack;
        MultiBufferSource prevBuffers = InterfaceRender.renderBuffer;
        Point3D prevOffset = InterfaceRender.renderCameraOffset;

        // Set renderingGUI to true temporarily
        boolean prevGUI = false;
        boolean guiSet = false;
        // The renderingGUI flag is private, so it is set reflectively; guiSet records whether the
        // write happened so the finally block only restores a value that was really changed.
        try {
            Field guiField = InterfaceRender.class.getDeclaredField("renderingGUI");
            guiField.setAccessible(true);
            prevGUI = guiField.getBoolean(null);
            guiField.setBoolean(null, true);
            guiSet = true;
        } catch (Throwable ignored) {}

        InterfaceRender.matrixStack = gui.m_280168_();
        InterfaceRender.renderBuffer = buffers;
        InterfaceRender.renderCameraOffset = new Point3D();
        // Remembered so the finally block can pop any pose entries left pushed when a render call
        // throws partway.
        PoseStack.Pose outerPose = gui.m_280168_().m_85850_();

        try {
            // Opaque pass: body, then parts
            gui.m_280168_().m_85836_();
            // Each entity is drawn at its own position relative to the card origin; GUIPreview
            // places the vehicle at the origin and its parts at their rotated offsets.
            gui.m_280168_().m_85837_(gp.vehicle.position.x, gp.vehicle.position.y, gp.vehicle.position.z);
            gp.vehicle.render(false, partialTick);
            gui.m_280168_().m_85849_();
            for (MtsVehiclePreview.PreviewPart part : gp.parts) {
                gui.m_280168_().m_85836_();
                gui.m_280168_().m_85837_(part.entity().position.x, part.entity().position.y, part.entity().position.z);
                part.entity().render(false, partialTick);
                gui.m_280168_().m_85849_();
            }

            // Blended pass: body, then parts
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85837_(gp.vehicle.position.x, gp.vehicle.position.y, gp.vehicle.position.z);
            gp.vehicle.render(true, partialTick);
            gui.m_280168_().m_85849_();
            for (MtsVehiclePreview.PreviewPart part : gp.parts) {
                gui.m_280168_().m_85836_();
                gui.m_280168_().m_85837_(part.entity().position.x, part.entity().position.y, part.entity().position.z);
                part.entity().render(true, partialTick);
                gui.m_280168_().m_85849_();
            }

            // Flush everything drawn into the buffer
            buffers.m_109911_();
        } finally {
            // Restore previous renderingGUI
            if (guiSet) {
                try {
                    Field guiField = InterfaceRender.class.getDeclaredField("renderingGUI");
                    guiField.setAccessible(true);
                    guiField.setBoolean(null, prevGUI);
                } catch (Throwable ignored) {}
            }
            // Restore previous context
            InterfaceRender.matrixStack = prevStack;
            InterfaceRender.renderBuffer = prevBuffers;
            InterfaceRender.renderCameraOffset = prevOffset;
            while (gui.m_280168_().m_85850_() != outerPose) gui.m_280168_().m_85849_();
            Lighting.m_84931_();
            gui.m_280168_().m_85849_();
        }
    }

    /**
     * Holds a standalone MTS preview vehicle with all its parts, plus the size and vertical centre
     * used to scale and centre it on a card. Construction throws IllegalArgumentException when the
     * item cannot be resolved; renderHud catches that, draws a silhouette, and computeIfAbsent
     * stores nothing, so construction is retried on the next frame.
     */
    static final class GUIPreview {
        public final MtsVehiclePreview.PreviewVehicle vehicle;
        public final List<MtsVehiclePreview.PreviewPart> parts = new ArrayList<>();
        public final double maxDimension;
        public final double centerY;

        /**
         * Builds the vehicle at the origin with zero orientation and motion, populates every part,
         * runs one update pass, and captures each part's offset and orientation relative to the
         * vehicle. It then measures the combined collision bounds and finally poses everything at
         * the origin.
         */
        public GUIPreview(WrapperWorld world, WrapperPlayer player, FLPVVehicleCatalog.VehicleEntry entry) {
            ItemVehicle item = MtsVehiclePreview.resolveItem(entry.registryName(), entry.subName());
            if (item == null) {
                throw new IllegalArgumentException("MTS vehicle is no longer registered: " + entry.registryName());
            }
            this.vehicle = new MtsVehiclePreview.PreviewVehicle(world, player, item, null);
            vehicle.position.set(0.0, 0.0, 0.0);
            vehicle.prevPosition.set(vehicle.position);
            vehicle.orientation.setToAngles(new Point3D(0.0, 0.0, 0.0));
            vehicle.prevOrientation.set(vehicle.orientation);
            vehicle.motion.set(0.0, 0.0, 0.0);
            vehicle.prevMotion.set(vehicle.motion);
            MtsVehicleSpawnCompat.populateAllParts(vehicle, player);
            vehicle.update();
            // Every entity here is kept at ticksExisted of at least 1, both after the update
            // passes and again in updatePose.
            vehicle.ticksExisted = Math.max(1L, vehicle.ticksExisted);
            
            // The loop iterates over a copy of allParts, so part updates that change the
            // collection do not disturb it. A part whose update throws is still recorded.
            for (APart part : new ArrayList<>(vehicle.allParts)) {
                try {
                    part.update();
                } catch (Throwable ignored) {
                }
                part.ticksExisted = Math.max(1L, part.ticksExisted);
                // The part offset is captured while the vehicle sits at the origin with identity
                // orientation, so updatePose can later rotate and translate it for any yaw.
                Point3D relPos = part.position.copy().subtract(vehicle.position);
                RotationMatrix relOrient = new RotationMatrix().set(part.orientation);
                parts.add(new MtsVehiclePreview.PreviewPart(part, relPos, relOrient));
            }

            double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;

            if (vehicle.definitionCollisionBoxes != null) {
                for (List<BoundingBox> boxes : vehicle.definitionCollisionBoxes) {
                    if (boxes == null) continue;
                    for (BoundingBox box : boxes) {
                        if (box  == null) continue;
                        // Each of the 8 values of i picks one box corner: bit 0 selects the +x or
                        // -x side, bit 1 selects +y or -y, and bit 2 selects +z or -z. For
                        // example, i = 5 (binary 101) gives +x, -y, +z.
                        for (int i = 0; i < 8; i++) {
                            Point3D c = new Point3D(
                                box.localCenter.x + ((i & 1) == 0 ? -box.widthRadius : box.widthRadius),
                                box.localCenter.y + ((i & 2) == 0 ? -box.heightRadius : box.heightRadius),
                                box.localCenter.z + ((i & 4) == 0 ? -box.depthRadius : box.depthRadius)
                            );
                            minX = Math.min(minX, c.x); maxX = Math.max(maxX, c.x);
                            minY = Math.min(minY, c.y); maxY = Math.max(maxY, c.y);
                            minZ = Math.min(minZ, c.z); maxZ = Math.max(maxZ, c.z);
                        }
                    }
                }
            }

            for (MtsVehiclePreview.PreviewPart part : parts) {
                APart p = part.entity();
                if (p.definitionCollisionBoxes != null) {
                    for (List<BoundingBox> boxes : p.definitionCollisionBoxes) {
                        if (boxes == null) continue;
                        for (BoundingBox box : boxes) {
                            if (box  == null) continue;
                            for (int i = 0; i < 8; i++) {
                                Point3D local = new Point3D(
                                    box.localCenter.x + ((i & 1) == 0 ? -box.widthRadius : box.widthRadius),
                                    box.localCenter.y + ((i & 2) == 0 ? -box.heightRadius : box.heightRadius),
                                    box.localCenter.z + ((i & 4) == 0 ? -box.depthRadius : box.depthRadius)
                                );
                                // Part boxes are local to the part, so their corners are rotated
                                // by the part's root-relative orientation and shifted by its
                                // offset before they join the vehicle-space bounds.
                                Point3D global = local.rotate(part.rootRelativeOrientation()).add(part.rootRelativePosition());
                                minX = Math.min(minX, global.x); maxX = Math.max(maxX, global.x);
                                minY = Math.min(minY, global.y); maxY = Math.max(maxY, global.y);
                                minZ = Math.min(minZ, global.z); maxZ = Math.max(maxZ, global.z);
                            }
                        }
                    }
                }
            }

            // When no box contributed a corner, the minimum stays at positive infinity. In that
            // case a 5-unit size and a 0.5 centre are used, which gives a card scale of 34 / 5 =
            // 6.8.
            if (!Double.isFinite(minX) || !Double.isFinite(maxX)) {
                this.maxDimension = 5.0;
                this.centerY = 0.5;
            } else {
                double w = maxX - minX;
                double h = maxY - minY;
                double l = maxZ - minZ;
                // The largest of width, height and length drives the card scale. Bounds of 2 x 1.5
                // x 4.5 give maxDimension 4.5.
                this.maxDimension = Math.max(w, Math.max(h, l));
                this.centerY = Double.isFinite(minY) && Double.isFinite(maxY) ? (minY + maxY) / 2.0 : 0.5;
            }

            updatePose(0.0, 0.0, 0.0, 0.0f);
        }

        /**
         * Positions the vehicle at (x, y, z) turned by yaw about the vertical axis. Each part is
         * placed at its stored offset rotated by the same yaw, and its orientation is the yaw
         * rotation multiplied by its stored relative orientation. Previous position and
         * orientation are set equal to the current ones so interpolation between frames shows no
         * motion.
         */
        public void updatePose(double x, double y, double z, float yaw) {
            RotationMatrix rotation = new RotationMatrix().setToAngles(new Point3D(0.0, yaw, 0.0));
            vehicle.position.set(x, y, z);
            vehicle.prevPosition.set(vehicle.position);
            vehicle.orientation.set(rotation);
            vehicle.prevOrientation.set(vehicle.orientation);
            // Packs 15 into bit positions 20 and 4 of worldLightValue; each part below copies the
            // same value from the vehicle.
            vehicle.worldLightValue = 15 << 20 | 15 << 4;
            vehicle.prevScale.set(vehicle.scale);
            vehicle.ticksExisted = Math.max(1L, vehicle.ticksExisted);

            for (MtsVehiclePreview.PreviewPart part : parts) {
                Point3D relativePosition = part.rootRelativePosition().copy().rotate(rotation);
                APart entity = part.entity();
                // With x = 10 and a rotated offset of (0, 0, 2), the part lands at (10, y, z + 2).
                entity.position.set(x + relativePosition.x, y + relativePosition.y, z + relativePosition.z);
                entity.prevPosition.set(entity.position);
                entity.orientation.set(rotation).multiply(part.rootRelativeOrientation());
                entity.prevOrientation.set(entity.orientation);
                entity.worldLightValue = vehicle.worldLightValue;
                entity.prevScale.set(entity.scale);
                entity.ticksExisted = Math.max(1L, entity.ticksExisted);
            }
        }
    }

    /**
     * Free-camera position and angles; the angles are re-read from the player every tick, and the
     * position moves only through clientTick and clampCamera.
     */
    public static double camX;
    public static double camY;
    public static double camZ;
    public static float camYaw;
    public static float camPitch;

    /**
     * Camera position at the start of the current tick, used by the lerpCam methods to interpolate
     * between ticks.
     */
    private static double previousCamX;
    private static double previousCamY;
    private static double previousCamZ;

    /**
     * Player position captured on entry; lockY caps how high the camera may rise in clampCamera.
     */
    private static double lockX;
    private static double lockY;
    private static double lockZ;

    private static long terminalId;
    private static double terminalX;
    private static double terminalY;
    private static double terminalZ;
    /**
     * Quarter-turn rotation copied from the structure on entry.
     */
    private static int terminalRotationQuarter;
    /**
     * Index into currentVehicles. It is clamped when a sync shrinks the list, and every read is
     * guarded by a range check because it can still be out of range when the list is empty.
     */
    private static int selected;
    /**
     * hasTarget means the last raycast produced a placement point. targetValid additionally
     * requires that point to be within 20 blocks of the terminal and the space around it to be
     * free of blocking blocks.
     */
    private static boolean hasTarget;
    private static boolean targetValid;
    private static double targetX;
    private static double targetY;
    private static double targetZ;
    private static float targetYaw;
    /**
     * Previous key states, kept so that R and the selection keys act once per press rather than
     * every tick they are held.
     */
    private static boolean rWasDown;
    private static final boolean[] NUMBER_WAS_DOWN = new boolean[4];

    /**
     * Timed message shown above the cards until noticeUntil, in milliseconds since the epoch;
     * noticeError selects the error colours.
     */
    private static String notice = "";
    private static long noticeUntil;
    private static boolean noticeError;

    /**
     * The boundary ring drawn in renderWorld has this many posts, spaced 360 / 96 = 3.75 degrees
     * apart.
     */
    private static final int BOUNDARY_SEGMENTS = 96;
    /**
     * Camera units moved per tick for each full input axis.
     */
    private static final double MOVE_SPEED = 0.48;
    private static final double MAX_CAMERA_HEIGHT_ABOVE_GROUND = 12.0;
    private static final double MIN_CAMERA_HEIGHT_ABOVE_GROUND = 2.0;
    private static final double MAX_CAMERA_HEIGHT_ABOVE_ENTRY = 10.0;

    private static final float CARD_PREVIEW_PITCH = 12.0F;
    private static final float CARD_PREVIEW_YAW = -135.0F;

    private static double serverSpawnX;
    private static double serverSpawnY;
    private static double serverSpawnZ;
    private static float serverSpawnYaw;
    private static boolean hasServerSpawn;

    private FLPVVehicleSpawnMode() {
    }

    /**
     * Applies a terminal sync only when the packet's terminal id matches a placed structure known
     * to the client; otherwise the packet is ignored. It clears and refills the config, stock and
     * vehicle collections, then either just re-clamps the selection, when the mode is already open
     * on that terminal, or enters the mode.
     */
    public static void handleTerminalSync(FLPVVehicleTerminalSyncPacket packet) {
        FLPVClientData.PlacedStructure target = null;
        for (FLPVClientData.PlacedStructure structure : FLPVClientData.placedStructures()) {
            if (structure.id() == packet.terminalId()) {
                target = structure;
                break;
            }
        }
        if (target == null) return;

        currentVehicles.clear();
        vehicleConfigs.clear();
        stockStates.clear();

        for (FLPVVehicleTerminalManager.VehicleConfig cfg : packet.configs()) {
            // The config is stored even when the registry name is malformed. Such an entry still
            // gets a config but no card, because the split check below skips it.
            String key = (cfg.registryName + "/" + cfg.subName).toUpperCase(Locale.ROOT);
            vehicleConfigs.put(key, cfg);
            
            String[] parts = cfg.registryName.split(":");
            if (parts.length != 2) continue;
            String pack = parts[0];
            String system = parts[1];
            ItemVehicle item = (ItemVehicle) (Object) PackParser.getItem(pack, system, cfg.subName);
            
            String title = cfg.registryName;
            ItemStack icon = ItemStack.f_41583_;
            if (item != null) {
                title = item.getItemName();
                // The card title falls back from the item name to the sub-definition name to the
                // definition's systemName. When the item cannot be found, the raw registry name is
                // used and the icon stays the empty stack.
                if (title == null || title.isBlank()) title = item.subDefinition.name;
                if (title == null || title.isBlank()) title = ((JSONVehicle) (Object) item.definition).systemName;
                icon = FLPVVehicleCatalog.iconFor(item);
            }
            currentVehicles.add(new FLPVVehicleCatalog.VehicleEntry(cfg.registryName, cfg.subName, title, icon));
        }

        for (FLPVVehicleTerminalManager.StockState stock : packet.stocks()) {
            String key = (stock.registryName + "/" + stock.subName).toUpperCase(Locale.ROOT);
            stockStates.put(key, stock);
        }

        if (active && terminalId == packet.terminalId()) {
            // Keeps selected in range after a re-sync: with 2 vehicles and selected 4 it becomes
            // 1, and an empty list gives 0.
            selected = Math.min(selected, Math.max(0, currentVehicles.size() - 1));
            return;
        }

        tryEnterAfterSync(target, packet.category(), packet.spawnX(), packet.spawnY(), packet.spawnZ(), packet.spawnYaw());
    }

    /**
     * Enters the mode for a structure, unless the structure is null, f_91074_ or f_91073_ is null,
     * or f_91080_ is non-null. It records the terminal and server spawn data, starts the camera at
     * the player's eye position with the player's angles, starts the preview yaw at spawnYaw, and
     * drops old previews. active is set last, only after all other state is ready.
     */
    public static void tryEnterAfterSync(FLPVClientData.PlacedStructure structure, String category, double spawnX, double spawnY, double spawnZ, float spawnYaw) {
        Minecraft client = Minecraft.m_91087_();
        if (structure == null || client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null) return;

        terminalId = structure.id();
        terminalX = structure.x();
        terminalY = structure.y();
        terminalZ = structure.z();
        terminalRotationQuarter = structure.rotationQuarter();
        activeTerminalCategory = category;
        serverSpawnX = spawnX;
        serverSpawnY = spawnY;
        serverSpawnZ = spawnZ;
        serverSpawnYaw = spawnYaw;
        hasServerSpawn = false;

        lockX = client.f_91074_.m_20185_();
        lockY = client.f_91074_.m_20186_();
        lockZ = client.f_91074_.m_20189_();
        camX = client.f_91074_.m_20185_();
        // The camera starts at the player's eye height (m_20188_), while lockY stores the feet
        // height (m_20186_).
        camY = client.f_91074_.m_20188_();
        camZ = client.f_91074_.m_20189_();
        previousCamX = camX;
        previousCamY = camY;
        previousCamZ = camZ;
        camYaw = client.f_91074_.m_146908_();
        camPitch = client.f_91074_.m_146909_();
        selected = Math.min(selected, Math.max(0, currentVehicles.size() - 1));
        targetYaw = spawnYaw;
        hasTarget = false;
        targetValid = false;
        notice = "";
        MtsVehiclePreview.clear();
        clearGuiPreviews();
        active = true;
    }

    /**
     * Leaves the mode and drops both kinds of preview. The exit packet is only sent while m_91403_
     * returns a non-null value.
     */
    public static void exit() {
        active = false;
        hasTarget = false;
        hasServerSpawn = false;
        MtsVehiclePreview.clear();
        clearGuiPreviews();
        if (Minecraft.m_91087_().m_91403_() != null) {
            FLPVNetwork.CHANNEL.sendToServer(new FLPVVehicleTerminalExitPacket());
        }
    }

    /**
     * Per-tick driver. It leaves the mode when the player or level is gone, f_91080_ is set, the
     * player fails the m_6084_ check or passes the m_5833_ check, the player is knocked, or the
     * terminal no longer qualifies. Otherwise it zeroes the player's motion, moves and clamps the
     * camera, handles selection and rotation keys, then refreshes the target and the preview in
     * that order, because updatePreview reads what updateTarget wrote.
     */
    public static void clientTick() {
        if (!active) return;
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null || !client.f_91074_.m_6084_() || client.f_91074_.m_5833_() || FLPVClientData.isKnocked(client.f_91074_.m_20148_())) {
            exit();
            return;
        }
        FLPVClientData.PlacedStructure structure = findTerminal();
        if (structure == null) {
            exit();
            return;
        }

        client.f_91074_.m_20256_(Vec3.f_82478_);
        camYaw = client.f_91074_.m_146908_();
        camPitch = client.f_91074_.m_146909_();
        Vec3 look = lookVector(camYaw, camPitch);
        // forward/right are horizontal unit vectors from yaw alone. At yaw 0, forward is (0, 1) in
        // x/z and right is (-1, 0).
        double forwardX = -Math.sin(Math.toRadians(camYaw));
        double forwardZ = Math.cos(Math.toRadians(camYaw));
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double forward = 0.0D;
        double side = 0.0D;
        double vertical = 0.0D;
        if (client.f_91066_.f_92085_.m_90857_()) forward += 1.0D;
        if (client.f_91066_.f_92087_.m_90857_()) forward -= 1.0D;
        if (client.f_91066_.f_92088_.m_90857_()) side += 1.0D;
        if (client.f_91066_.f_92086_.m_90857_()) side -= 1.0D;
        if (client.f_91066_.f_92089_.m_90857_()) vertical += 1.0D;
        if (client.f_91066_.f_92090_.m_90857_()) vertical -= 1.0D;
        previousCamX = camX;
        previousCamY = camY;
        previousCamZ = camZ;
        // Forward motion follows the full look vector, pitch included, while strafing stays
        // horizontal. Looking straight down (pitch 90) and pressing forward lowers camY by 0.48
        // per tick.
        camX += (look.f_82479_ * forward + rightX * side) * MOVE_SPEED;
        camY += (look.f_82480_ * forward + vertical) * MOVE_SPEED;
        camZ += (look.f_82481_ * forward + rightZ * side) * MOVE_SPEED;
        clampCamera();

        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        long window = client.m_91268_().m_85439_();
        // Key codes 49 to 52 select entries 0 to 3 on the press edge only. Entries beyond the list
        // size get no key, and a key's state is not tracked while the list is shorter than its
        // index.
        for (int i = 0; i < NUMBER_WAS_DOWN.length && i < vehicles.size(); i++) {
            boolean down = InputConstants.m_84830_(window, 49 + i);
            if (down && !NUMBER_WAS_DOWN[i]) selected = i;
            NUMBER_WAS_DOWN[i] = down;
        }
        boolean rDown = InputConstants.m_84830_(window, GLFW.GLFW_KEY_R);
        // Each R press adds 90 degrees to the preview yaw. The value is never wrapped, so it keeps
        // growing with each press.
        if (rDown && !rWasDown) targetYaw += 90.0F;
        rWasDown = rDown;
        updateTarget();
        updatePreview();
    }

    /**
     * A negative delta moves the selection to the next entry and any other delta to the previous
     * one, wrapping at both ends. With 3 vehicles, selected 2 and delta -1, selected becomes 0.
     */
    public static void scroll(double delta) {
        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        if (vehicles.isEmpty()) return;
        selected = Math.floorMod(selected + (delta < 0.0D ? 1 : -1), vehicles.size());
    }

    /**
     * Chooses the supply zone key from the terminal's position, not the player's. The first base
     * whose x/z rectangle contains it wins, then the first capture point whose radius contains it.
     * Otherwise the nearest base centre or point by squared distance wins, with bases checked
     * first so a point only replaces one when strictly closer. "BASE_RED" is the result when there
     * are no bases or points at all.
     */
    private static String getClientZoneKey() {
        Minecraft.m_91087_();
        double px = terminalX;
        double pz = terminalZ;
        for (MapBase base : FLPVClientData.bases()) {
            if (px >= base.minX() && px <= base.maxX() && pz >= base.minZ() && pz <= base.maxZ()) {
                return "BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE");
            }
        }
        for (CapturePoint point : FLPVClientData.points()) {
            double dx = px - point.x();
            double dz = pz - point.z();
            if (dx * dx + dz * dz <= point.radius() * point.radius()) {
                return "P_" + Character.toUpperCase(point.letter());
            }
        }
        double minDist = Double.POSITIVE_INFINITY;
        String bestKey = "BASE_RED";
        for (MapBase base : FLPVClientData.bases()) {
            double dx = px - base.centerX();
            double dz = pz - base.centerZ();
            double dist = dx * dx + dz * dz;
            if (dist < minDist) {
                minDist = dist;
                bestKey = "BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE");
            }
        }
        for (CapturePoint point : FLPVClientData.points()) {
            double dx = px - point.x();
            double dz = pz - point.z();
            double dist = dx * dx + dz * dz;
            if (dist < minDist) {
                minDist = dist;
                bestKey = "P_" + Character.toUpperCase(point.letter());
            }
        }
        return bestKey;
    }

    /**
     * Validates the request locally before sending it. A target must exist and be valid, the
     * selection must be in range, and, only when a config exists for the vehicle, it must be
     * available, the player's rank index must reach the config's minimum, the zone supply must
     * cover spawnCostMS, and stock must not be zero or below. A vehicle without a config skips
     * every config check.
     */
    public static void requestSpawn() {
        if (!active || !hasTarget || !targetValid) {
            setNotice("Техника должна быть размещена не дальше 20 блоков от пункта технического обслуживания.", true);
            return;
        }
        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        if (selected < 0 || selected >= vehicles.size()) {
            setNotice("Техника не найдена.", true);
            return;
        }
        FLPVVehicleCatalog.VehicleEntry vehicle = vehicles.get(selected);
        String key = (vehicle.registryName() + "/" + vehicle.subName()).toUpperCase(Locale.ROOT);
        FLPVVehicleTerminalManager.VehicleConfig cfg = vehicleConfigs.get(key);
        if (cfg != null) {
            if (!cfg.available) {
                setNotice("Эта техника заблокирована.", true);
                return;
            }
            // Rank check
            int playerRank = FLPVLevels.getRankIndex(FLPVClientData.clientLevel);
            int reqRank = FLPVVehicleTerminalManager.parseRank(cfg.minRank);
            if (playerRank < reqRank) {
                String reqRankName = FLPVLevels.getRankNameForIndex(reqRank);
                setNotice("Ваше звание слишком низкое! Требуется: " + reqRankName, true);
                return;
            }
            // Supply check
            String zoneKey = getClientZoneKey();
            // Supply is read for the zone chosen from the terminal position; with a cost of 30 MS
            // and 25 available, the request stops here.
            int availableMS = FLPVClientData.supply(zoneKey);
            if (availableMS < cfg.spawnCostMS) {
                setNotice("Недостаточно Supplies! Требуется: " + cfg.spawnCostMS + " MS (доступно " + availableMS + " MS).", true);
                return;
            }
            // Stock check
            FLPVVehicleTerminalManager.StockState sState = stockStates.get(key);
            if (sState != null && sState.currentStock <= 0) {
                // Cooldown ticks are shown in whole seconds at 20 ticks per second: 130 ticks
                // shows 6.
                setNotice("Техника на перезарядке! Осталось: " + (sState.cooldownTicks / 20) + "с", true);
                return;
            }
        }
        FLPVNetwork.CHANNEL.sendToServer(new FLPVVehicleSpawnRequestPacket(
                terminalId,
                vehicle.registryName(),
                vehicle.subName(),
                targetX,
                targetY,
                targetZ,
                targetYaw
        ));
        // This notice only confirms sending; the outcome arrives later through handleSpawnResult.
        setNotice("Запрос отправлен…", false);
    }

    /**
     * On success the mode is left, which also sends the exit packet, and a non-blank message goes
     * to the player through m_5661_. On failure the mode stays open and the message, or a default
     * text when it is null or blank, becomes an error notice.
     */
    public static void handleSpawnResult(boolean success, String message) {
        if (success) {
            exit();
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91074_ != null && message != null && !message.isBlank()) {
                client.f_91074_.m_5661_(Component.m_237113_(message), true);
            }
            return;
        }
        setNotice(message == null || message.isBlank() ? "Не удалось вызвать технику." : message, true);
    }

    /**
     * Linear blend between last tick's and this tick's camera position: previousCamX 10, camX
     * 10.48 and partialTick 0.5 give 10.24.
     */
    public static double lerpCamX(float partialTick) {
        return previousCamX + (camX - previousCamX) * partialTick;
    }

    public static double lerpCamY(float partialTick) {
        return previousCamY + (camY - previousCamY) * partialTick;
    }

    public static double lerpCamZ(float partialTick) {
        return previousCamZ + (camZ - previousCamZ) * partialTick;
    }

    /**
     * Fixed fog distances, returned whether or not the mode is active.
     */
    public static float fogNear() {
        return 35.0F;
    }

    public static float fogFar() {
        return 50.0F;
    }

    /**
     * Draws the world-space overlays with every box shifted by the negative camera position into
     * camera-relative coordinates. The preview's bounds get a translucent fill (alpha 0.16) and an
     * outline (alpha 0.72), both tinted by targetValid. A ring of thin posts then marks the
     * 20-block limit around the terminal. Each buffer is ended right after its boxes are drawn.
     */
    public static void renderWorld(PoseStack pose, MultiBufferSource.BufferSource buffers, Vec3 camera, Frustum frustum) {
        if (!active) return;
        MtsVehiclePreview.render(pose, buffers, camera, Minecraft.m_91087_().m_91296_());

        AABB previewBox = MtsVehiclePreview.previewBounds();
        if (previewBox != null) {
            AABB outline = previewBox.m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            // One colour triple is used when the target is valid and another when it is not, for
            // both the fill and the outline.
            float pr = targetValid ? 0.08F : 0.88F;
            float pg = targetValid ? 0.82F : 0.08F;
            float pb = targetValid ? 0.12F : 0.06F;
            VertexConsumer fillConsumer = buffers.m_6299_(RenderType.m_269313_());
            LevelRenderer.m_269208_(pose, fillConsumer, outline.f_82288_, outline.f_82289_, outline.f_82290_, outline.f_82291_, outline.f_82292_, outline.f_82293_, pr, pg, pb, 0.16F);
            buffers.m_109912_(RenderType.m_269313_());

            VertexConsumer boxConsumer = buffers.m_6299_(RenderType.m_110504_());
            LevelRenderer.m_109646_(pose, boxConsumer, outline, pr, pg, pb, 0.72F);
            buffers.m_109912_(RenderType.m_110504_());
        }

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) {
            // Post i sits at angle 2πi/96 on a radius-20 circle around the terminal. Each post is
            // 0.24 wide and rises from 0.05 to 8 blocks above terminalY.
            double angle = Math.PI * 2.0 * i / BOUNDARY_SEGMENTS;
            double x = terminalX + Math.cos(angle) * 20.0;
            double z = terminalZ + Math.sin(angle) * 20.0;
            AABB box = new AABB(
                    x - 0.12, terminalY + 0.05, z - 0.12,
                    x + 0.12, terminalY + 8.0, z + 0.12
            ).m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            LevelRenderer.m_109646_(pose, consumer, box, 0.72F, 0.74F, 0.76F, 0.55F);
        }
        buffers.m_109912_(RenderType.m_110504_());
    }

    /**
     * Draws the HUD in a coordinate space scaled by s, so logical sizes are the screen size
     * divided by s, about 1.3 times larger. It lays out a strip of cards centred around the
     * selection, a details panel for the selected vehicle or a fallback panel, a help line, and
     * any unexpired notice. The single push at the start is popped at the end.
     */
    public static void renderHud(GuiGraphics gui, int width, int height) {
        if (!active) return;
        Minecraft client = Minecraft.m_91087_();

        Font font = client.f_91062_;
        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        float s = 0.7692308F;
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_85841_(s, s, 1.0F);
        int logicalWidth = (int) (width / s);
        int logicalHeight = (int) (height / s);

        int gap = 8;
        // Layout works in logical pixels. With logical width 1000 and 10 vehicles, cards are 132
        // wide, available is 770, and 770 / 140 allows 5 visible cards.
        int cardW = vehicles.size() <= 2 ? 168 : 132;
        int cardH = 78;
        int available = logicalWidth - 230;
        int maxVisible = Math.max(1, Math.min(7, available / (cardW + gap)));
        int visible = Math.min(maxVisible, vehicles.size());
        // The visible window tries to keep the selection in the middle while staying inside the
        // list. With 10 vehicles, 5 visible and selected 6, start is min(6 - 2, 10 - 5) = 4, so
        // cards 4 to 8 are shown.
        int start = Math.max(0, Math.min(selected - visible / 2, vehicles.size() - visible));
        int total = visible * cardW + Math.max(0, visible - 1) * gap;
        int leftReserve = 216;
        // Two or fewer cards are centred in the space right of the 216-pixel left reserve. Larger
        // strips are centred on the whole width but never start inside the reserve: a total of 692
        // in a width of 1000 would centre at 154, so it starts at 216.
        int startX = visible <= 2
                ? leftReserve + Math.max(0, (logicalWidth - leftReserve - total) / 2)
                : Math.max(leftReserve, (logicalWidth - total) / 2);
        int y = logicalHeight - cardH - 14;

        if (visible > 0) {
            gui.m_280509_(startX - 8, y - 28, startX + total + 8, y + cardH + 6, 0xC0080A0C);
        }

        for (int visibleIndex = 0; visibleIndex < visible; visibleIndex++) {
            int i = start + visibleIndex;
            FLPVVehicleCatalog.VehicleEntry entry = vehicles.get(i);
            int x = startX + visibleIndex * (cardW + gap);
            boolean isSel = i == selected;

            gui.m_280168_().m_85836_();
            // The selected card is scaled by 1.05 about its own centre by translating there,
            // scaling and translating back.
            if (isSel) {
                float cxPos = x + cardW / 2.0f;
                float cyPos = y + cardH / 2.0f;
                gui.m_280168_().m_252880_(cxPos, cyPos, 0.0f);
                gui.m_280168_().m_85841_(1.05f, 1.05f, 1.0f);
                gui.m_280168_().m_252880_(-cxPos, -cyPos, 0.0f);
            }

            gui.m_280509_(x, y, x + cardW, y + cardH, 0xED0E1014);
            gui.m_280509_(x + 2, y + 2, x + cardW - 2, y + 58, 0xFF141618);
            // The flat item icon is used only when hasItemIcon finds a texture and the entry's
            // icon stack passes the m_41619_ check. Any other card gets the cached 3D preview.
            boolean hasIcon = hasItemIcon(entry.registryName(), entry.subName()) && entry.icon() != null && !entry.icon().m_41619_();
            if (hasIcon) {
                gui.m_280168_().m_85836_();
                gui.m_280168_().m_252880_(x + cardW / 2.0F, y + 28.0F, 50.0F);
                gui.m_280168_().m_85841_(2.2F, 2.2F, 1.0F);
                gui.m_280168_().m_252880_(-8.0F, -8.0F, 0.0F);
                gui.m_280480_(entry.icon(), 0, 0);
                gui.m_280168_().m_85849_();
            } else {
                try {
                    String previewKey = (entry.registryName() + "/" + entry.subName()).toUpperCase(Locale.ROOT);
                    // The preview is built on first use for this key. Any failure while building
                    // or drawing it, including an unresolved item, falls back to the drawn
                    // silhouette.
                    GUIPreview preview = guiPreviewCache.computeIfAbsent(previewKey, k -> new GUIPreview(
                        WrapperWorld.getWrapperFor(client.f_91073_),
                        WrapperPlayer.getWrapperFor(client.f_91074_),
                        entry
                    ));
                    render3DVehicleCard(gui, preview, x, y, cardW, cardH, client.m_91296_());
                } catch (Throwable e) {
                    drawVehicleSilhouette(gui, x + cardW / 2, y + 28);
                }
            }
            
            gui.m_280509_(x, y + 60, x + cardW, y + cardH, 0xFF15181C);

            String displayTitle = entry.title();
            if (isSel) {
                // The selected card shows up to two wrapped title lines; other cards show one
                // ellipsized line.
                drawWrappedTitle(gui, font, displayTitle, x + 6, y + 62, cardW - 12, 2);
            } else {
                gui.m_280649_(font, ellipsize(font, displayTitle, cardW - 12), x + 6, y + 66, 0xFFE8E8E8, false);
            }

            if (isSel) {
                border(gui, x, y, cardW, cardH, 0xFFFE6D14);
                border(gui, x + 1, y + 1, cardW - 2, cardH - 2, 0x88FE6D14);
            } else {
                border(gui, x, y, cardW, cardH, 0x33FE6D14);
            }
            gui.m_280168_().m_85849_();
        }

        if (vehicles.isEmpty()) {
            String empty = "Техника в терминале не найдена";
            int w = font.m_92895_(empty) + 20;
            int ex = (logicalWidth - w) / 2;
            gui.m_280509_(ex, logicalHeight - 72, ex + w, logicalHeight - 50, 0xD0141619);
            border(gui, ex, logicalHeight - 72, w, 22, 0x44FFFFFF);
            gui.m_280056_(font, empty, ex + 10, logicalHeight - 65, 0xFFD5D5D5, false);
        }

        // The panel values fall back when data is missing: a missing config gives a cost of 0,
        // rank index parsed from "0", max stock 0 and category "LAND". A missing stock state shows
        // 0 available and "ready" instead of a countdown.
        if (!vehicles.isEmpty() && selected >= 0 && selected < vehicles.size()) {
            FLPVVehicleCatalog.VehicleEntry selectedEntry = vehicles.get(selected);
            String selKey = (selectedEntry.registryName() + "/" + selectedEntry.subName()).toUpperCase(Locale.ROOT);
            FLPVVehicleTerminalManager.VehicleConfig cfg = vehicleConfigs.get(selKey);
            FLPVVehicleTerminalManager.StockState state = stockStates.get(selKey);

            int panelX = 8;
            int panelY = logicalHeight - 132;
            int panelW = 200;
            int panelH = 124;
            gui.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xE00E1114);
            border(gui, panelX, panelY, panelW, panelH, 0x44FFFFFF);
            gui.m_280056_(font, ellipsizeString(font, selectedEntry.title(), panelW - 24), panelX + 12, panelY + 8, 0xFFFFFFFF, false);
            gui.m_280056_(font, "ХАРАКТЕРИСТИКИ", panelX + 12, panelY + 22, 0xFFAAAAAA, false);
            gui.m_280509_(panelX + 10, panelY + 34, panelX + panelW - 10, panelY + 35, 0x22FFFFFF);

            int spawnCost = cfg != null ? cfg.spawnCostMS : 0;
            gui.m_280056_(font, "Стоимость: " + spawnCost + " MS", panelX + 12, panelY + 40, 0xFFCCCCCC, false);

            int minRankIndex = FLPVVehicleTerminalManager.parseRank(cfg != null ? cfg.minRank : "0");
            String rankName = FLPVLevels.getRankNameForIndex(minRankIndex);
            gui.m_280056_(font, "Звание: " + rankName, panelX + 12, panelY + 54, 0xFFCCCCCC, false);

            int curStock = state != null ? state.currentStock : 0;
            int maxS = cfg != null ? cfg.maxStock : 0;
            gui.m_280056_(font, "Доступно: " + curStock + " / " + maxS, panelX + 12, panelY + 68, 0xFFCCCCCC, false);

            int cd = state != null ? state.cooldownTicks : 0;
            // Cooldown is shown in whole seconds: 45 ticks shows 2.
            String cdStr = cd > 0 ? (cd / 20) + "с" : "Готов";
            gui.m_280056_(font, "Перезарядка: " + cdStr, panelX + 12, panelY + 82, 0xFFCCCCCC, false);

            String activeZone = getClientZoneKey();
            int zoneSupply = FLPVClientData.supply(activeZone);
            gui.m_280056_(font, "SUPPLIES ТОЧКИ: " + zoneSupply, panelX + 12, panelY + 96, 0xFF55FF55, false);

            String category = cfg != null ? cfg.category : "LAND";
            gui.m_280056_(font, "Категория: " + category, panelX + 12, panelY + 110, 0xFFAAAAFF, false);
        } else {
            int panelX = 8;
            int panelY = logicalHeight - 60;
            int panelW = 200;
            int panelH = 52;
            gui.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xE00E1114);
            border(gui, panelX, panelY, panelW, panelH, 0x44FFFFFF);
            gui.m_280056_(font, "ТРАНСПОРТ", panelX + 12, panelY + 8, 0xFFF0F0F0, false);
            gui.m_280509_(panelX + 10, panelY + 21, panelX + panelW - 10, panelY + 22, 0x22FFFFFF);
            gui.m_280056_(font, "зона вызова 50 блоков", panelX + 12, panelY + 28, 0xFFB5B8BC, false);
        }

        String help = "колесо · R повернуть · ЛКМ вызвать · ESC";
        int helpWidth = font.m_92895_(help);
        // The help line is centred over the card strip when cards are shown and over the whole
        // width otherwise. Its y position always follows the card row's y value.
        int helpX = visible > 0
                ? startX + Math.max(0, (total - helpWidth) / 2)
                : (logicalWidth - helpWidth) / 2;
        gui.m_280056_(font, help, helpX, y - 18, 0xFFB8B8B8, false);
        // A notice is shown only before its expiry time and when it is not blank, capped to the
        // smaller of the width minus 24 and 420 logical pixels.
        if (System.currentTimeMillis() < noticeUntil && !notice.isBlank()) {
            String rendered = ellipsizeString(font, notice, Math.min(logicalWidth - 24, 420));
            int w = font.m_92895_(rendered) + 16;
            int nx = (logicalWidth - w) / 2;
            int ny = y - 38;
            gui.m_280509_(nx, ny, nx + w, ny + 16, 0xE0121417);
            border(gui, nx, ny, w, 16, noticeError ? 0xFFB56A6A : 0x88FFFFFF);
            gui.m_280056_(font, rendered, nx + 8, ny + 4, noticeError ? 0xFFE0A0A0 : 0xFFE4E4E4, false);
        }
        gui.m_280168_().m_85849_();
    }

    /**
     * Casts a 120-block ray from the camera along its look direction and turns the hit into a
     * block-centred target. Without a hit it uses a second ray dropped straight down from the
     * ray's end. Target height comes from the preview's placement rule for the selected vehicle,
     * or the bare surface height when nothing is selected. Validity needs both a distance check
     * and a clear spawn area.
     */
    private static void updateTarget() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) {
            hasTarget = false;
            return;
        }
        Vec3 start = new Vec3(camX, camY, camZ);
        Vec3 end = start.m_82549_(lookVector(camYaw, camPitch).m_82490_(120.0));
        BlockHitResult hit = client.f_91073_.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_));
        BlockPos pos = resolvePlacementSurface(client, hit, end);
        if (pos == null) {
            hasTarget = false;
            return;
        }
        Double surfaceY = resolveSurfaceTopY(client, hit, end, pos);
        if (surfaceY == null) {
            hasTarget = false;
            return;
        }
        targetX = pos.m_123341_() + 0.5;
        targetZ = pos.m_123343_() + 0.5;
        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        if (selected >= 0 && selected < vehicles.size()) {
            MtsVehiclePreview.ensureLoaded(vehicles.get(selected));
            // ensureLoaded runs first so placementYForSurface works with the selected vehicle's
            // preview data.
            targetY = MtsVehiclePreview.placementYForSurface(surfaceY);
        } else {
            targetY = surfaceY;
        }
        hasTarget = true;
        double dx = targetX - terminalX;
        double dz = targetZ - terminalZ;
        // Comparing squared distances avoids a square root: 400 is 20 squared, so a target 12 east
        // and 16 south (distance 20) is still valid, while one 15 by 15 away (squared 450) is not.
        targetValid = dx * dx + dz * dz <= 400.0
                && clientSpawnAreaClear(client, targetX, targetY, targetZ);
    }

    /**
     * Maps a ray hit to the block the vehicle would stand on. An upward face or a side face
     * returns the hit block itself, and a downward face returns the block below it. A miss drops a
     * ray 120 blocks down from the ray's end and accepts only a hit on an upward face; anything
     * else gives null and no target.
     */
    private static BlockPos resolvePlacementSurface(Minecraft client, BlockHitResult hit, Vec3 fallbackEnd) {
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Direction face = hit.m_82434_();
            BlockPos pos = hit.m_82425_();
            if (face == Direction.UP) return pos;
            if (face == Direction.DOWN) return pos.m_7495_();
            return pos;
        }
        BlockHitResult ground = client.f_91073_.m_45547_(new ClipContext(fallbackEnd, fallbackEnd.m_82520_(0.0, -120.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_));
        if (ground.m_6662_() == HitResult.Type.BLOCK && ground.m_82434_() == Direction.UP) return ground.m_82425_();
        return null;
    }

    /**
     * Finds the surface height for the position found by resolvePlacementSurface. An upward-face
     * hit gives the exact hit height, which covers blocks shorter than a full block, and side or
     * downward faces use the block's y plus 1. On a miss it repeats the downward ray, and when
     * that ray fails it also falls back to the block's y plus 1.
     */
    private static Double resolveSurfaceTopY(Minecraft client, BlockHitResult hit, Vec3 fallbackEnd, BlockPos pos) {
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Direction face = hit.m_82434_();
            if (face == Direction.UP) {
                Vec3 hitPos = hit.m_82450_();
                return hitPos.f_82480_;
            }
            if (face == Direction.DOWN) return pos.m_123342_() + 1.0;
            return pos.m_123342_() + 1.0;
        }
        BlockHitResult ground = client.f_91073_.m_45547_(new ClipContext(fallbackEnd, fallbackEnd.m_82520_(0.0, -120.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.f_91074_));
        if (ground.m_6662_() == HitResult.Type.BLOCK && ground.m_82434_() == Direction.UP) {
            Vec3 hitPos = ground.m_82450_();
            return hitPos.f_82480_;
        }
        return pos.m_123342_() + 1.0;
    }

    /**
     * Hides the in-world preview whenever there is no target or no valid selection; otherwise it
     * shows the selected vehicle at the target, tinted by targetValid.
     */
    private static void updatePreview() {
        List<FLPVVehicleCatalog.VehicleEntry> vehicles = currentVehicles;
        if (!hasTarget || selected < 0 || selected >= vehicles.size()) {
            MtsVehiclePreview.clear();
            return;
        }
        MtsVehiclePreview.show(vehicles.get(selected), targetX, targetY, targetZ, targetYaw, targetValid);
    }

    /**
     * Scans a 5 x 4 x 5 block region (100 positions) centred on the target column. It starts one
     * block above the level found by subtracting ground clearance, wheel padding and 0.01 from y.
     * A position blocks the spawn only when m_60795_ is false, the block is not a BushBlock, and
     * its shape fails the m_83281_ check. The first such position returns false.
     */
    private static boolean clientSpawnAreaClear(Minecraft client, double x, double y, double z) {
        int minY = (int) Math.floor(y - MtsVehiclePreview.groundClearance() - MtsVehiclePreview.visualWheelPadding() - 0.01);
        for (int ix = (int) Math.floor(x) - 2; ix <= (int) Math.floor(x) + 2; ix++) {
            for (int iy = minY + 1; iy <= minY + 4; iy++) {
                for (int iz = (int) Math.floor(z) - 2; iz <= (int) Math.floor(z) + 2; iz++) {
                    BlockPos check = new BlockPos(ix, iy, iz);
                    BlockState state = client.f_91073_.m_8055_(check);
                    if (!state.m_60795_() && !(state.m_60734_() instanceof BushBlock) && !state.m_60812_(client.f_91073_, check).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Keeps the camera within a horizontal radius of 20 around the terminal by moving it back onto
     * the circle. A camera 30 blocks due east moves to terminalX + 20. It then clamps height to
     * between 2 and 12 blocks above the ground below the camera, with the top also capped at 10
     * above the entry height.
     */
    private static void clampCamera() {
        Minecraft client = Minecraft.m_91087_();
        double dx = camX - terminalX;
        double dz = camZ - terminalZ;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double maxRange = 20.0;
        // The small-distance guard keeps the division by distance away from zero.
        if (distance > maxRange && distance > 0.00001) {
            camX = terminalX + dx / distance * maxRange;
            camZ = terminalZ + dz / distance * maxRange;
        }
        // Ground comes from a 120-block downward ray at the camera; without a hit it stays at the
        // terminal's height.
        double ground = terminalY;
        if (client.f_91073_ != null && client.f_91074_ != null) {
            BlockHitResult hit = client.f_91073_.m_45547_(new ClipContext(
                    new Vec3(camX, camY, camZ),
                    new Vec3(camX, camY - 120.0, camZ),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    client.f_91074_
            ));
            if (hit.m_6662_() == HitResult.Type.BLOCK) ground = hit.m_82450_().f_82480_;
        }
        double minY = ground + MIN_CAMERA_HEIGHT_ABOVE_GROUND;
        double maxY = Math.min(ground + MAX_CAMERA_HEIGHT_ABOVE_GROUND, lockY + MAX_CAMERA_HEIGHT_ABOVE_ENTRY);
        // With ground 64 and lockY 60, the range would be 66 to 70. If the entry cap fell below
        // ground + 2, the upper limit is raised to the lower one, so ground clearance wins.
        if (maxY < minY) maxY = minY;
        camY = Math.min(maxY, Math.max(minY, camY));
    }

    /**
     * The terminal only counts while its structure exists with the stored id, is complete, and is
     * a MAINTENANCE or HELIPAD structure. A null result makes clientTick leave the mode.
     */
    private static FLPVClientData.PlacedStructure findTerminal() {
        for (FLPVClientData.PlacedStructure structure : FLPVClientData.placedStructures()) {
            if (structure.id() == terminalId
                    && structure.complete()
                    && (structure.structureOrdinal() == FLPVStructures.MAINTENANCE.ordinal()
                    || structure.structureOrdinal() == FLPVStructures.HELIPAD.ordinal())) {
                return structure;
            }
        }
        return null;
    }

    /**
     * Unit look direction from yaw and pitch in degrees: yaw 0 and pitch 0 give (0, 0, 1), and
     * pitch 90 gives (0, -1, 0).
     */
    private static Vec3 lookVector(float yaw, float pitch) {
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        double cosinePitch = Math.cos(p);
        return new Vec3(-Math.sin(y) * cosinePitch, -Math.sin(p), Math.cos(y) * cosinePitch);
    }

    /**
     * Each call replaces the current notice and shows it for 2.6 seconds. A null message becomes
     * empty, and renderHud skips blank notices.
     */
    private static void setNotice(String message, boolean error) {
        notice = message == null ? "" : message;
        noticeError = error;
        noticeUntil = System.currentTimeMillis() + 2600L;
    }

    /**
     * Wraps a title into at most maxLines lines at spaces. Each line is the longest run of words,
     * cut at a space, that fits the width. A first word too wide on its own is ellipsized, and the
     * last allowed line gets an ellipsis when text remains. Lines are drawn 10 pixels apart.
     */
    private static void drawWrappedTitle(GuiGraphics gui, Font font, String title, int x, int y, int width, int maxLines) {
        String text = title == null ? "" : title.trim();
        String remaining = text;
        if (remaining.isEmpty()) return;
        List<String> lines = new ArrayList<>();
        while (!remaining.isEmpty() && lines.size() < maxLines) {
            if (font.m_92895_(remaining) <= width) {
                lines.add(remaining);
                remaining = "";
                break;
            }
            // Starts from the last space in the remaining text and the inner loop walks back space
            // by space until the prefix fits, giving the longest fitting run of words.
            int split = remaining.lastIndexOf(' ');
            if (split <= 0) {
                lines.add(ellipsizeString(font, remaining, width));
                remaining = "";
                break;
            }
            String line = remaining.substring(0, split);
            while (!line.isEmpty() && font.m_92895_(line) > width) {
                split = line.lastIndexOf(' ');
                if (split <= 0) {
                    line = ellipsizeString(font, line, width);
                    split = line.length();
                    break;
                }
                line = line.substring(0, split);
            }
            lines.add(line);
            // Skips the consumed text plus the following space, then trims leading spaces before
            // the next line.
            remaining = remaining.substring(Math.min(remaining.length(), split + 1)).trim();
        }
        if (lines.isEmpty()) lines.add(ellipsizeString(font, text, width));
        if (lines.size() == maxLines && !remaining.isEmpty()) {
            lines.set(maxLines - 1, ellipsizeString(font, lines.get(maxLines - 1), width));
        }
        int cursorY = y;
        for (String line : lines) {
            gui.m_280056_(font, line, x, cursorY, 0xFFE8E8E8, false);
            cursorY += 10;
        }
    }

    private static FormattedCharSequence ellipsize(Font font, String value, int maxWidth) {
        return Component.m_237113_(ellipsizeString(font, value, maxWidth)).m_7532_();
    }

    /**
     * Text that already fits is returned unchanged. Otherwise characters are removed from the end
     * until the text plus "…" fits, keeping at least one character, so very narrow widths can
     * still overflow.
     */
    private static String ellipsizeString(Font font, String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (font.m_92895_(text) <= maxWidth) return text;
        while (text.length() > 1 && font.m_92895_(text + "…") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "…";
    }

    /**
     * Fallback card image made of four filled rectangles around the given centre, used when the 3D
     * preview cannot be built or drawn.
     */
    private static void drawVehicleSilhouette(GuiGraphics gui, int centerX, int centerY) {
        gui.m_280509_(centerX - 22, centerY - 5, centerX + 20, centerY + 7, 0xFF4E5452);
        gui.m_280509_(centerX - 12, centerY - 12, centerX + 10, centerY - 4, 0xFF676D69);
        gui.m_280509_(centerX - 16, centerY + 5, centerX - 8, centerY + 12, 0xFF252827);
        gui.m_280509_(centerX + 8, centerY + 5, centerX + 16, centerY + 12, 0xFF252827);
    }

    /**
     * Draws a one-pixel outline as four filled strips inside the given rectangle; the corner
     * pixels are drawn twice, so translucent colours appear slightly stronger there.
     */
    private static void border(GuiGraphics gui, int x, int y, int width, int height, int color) {
        gui.m_280509_(x, y, x + width, y + 1, color);
        gui.m_280509_(x, y + height - 1, x + width, y + height, color);
        gui.m_280509_(x, y, x + 1, y + height, color);
        gui.m_280509_(x + width - 1, y, x + width, y + height, color);
    }


}
