package com.eltavel.server;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import mcinterface1201.WrapperWorld;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class FLPVServerEvents {

    /**
     * Prints every configured vehicle for one side and returns how many were listed, or 0 when the
     * side is invalid or has no entries.
     */
    private static int listVehiclesMaintenanceCommand(CommandSourceStack source, String side) {
        String targetSide = side.toLowerCase(Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        List<FLPVVehicleTerminalManager.VehicleConfig> list = new ArrayList<>();
        for (var cfg : FLPVVehicleTerminalManager.getConfiguredVehicles()) {
            // Configs with a null side are skipped, and the match ignores case, so "RED" in config
            // matches "red".
            if (cfg.side != null && cfg.side.equalsIgnoreCase(targetSide)) {
                list.add(cfg);
            }
        }

        if (list.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("§7Список техники для стороны " + targetSide + " пуст."), false);
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("§e=== Список техники для стороны " + targetSide.toUpperCase(Locale.ROOT) + " ==="), false);
        for (var cfg : list) {
            source.m_288197_(() -> Component.m_237113_(
                    "§f[" + cfg.id + "] " + cfg.displayName +
                    "\n§7Supplies: " + cfg.spawnCostMS +
                    "\n§7Rank: " + cfg.minRank +
                    "\n§7Cooldown: " + (cfg.cooldownTicks / 20) + " сек\n"), false);
        }

        return list.size();
    }

    /**
     * Returns the vehicle whose position lies closest to the player's view ray, within maxDist
     * along the ray and 5 blocks off it, or null if none qualifies.
     */
    public static EntityVehicleF_Physics getLookedAtVehicle(ServerPlayer player, double maxDist) {
        Vec3 eye = player.m_20299_(1.0F);
        // The look vector is normalized so the dot product below is a distance in blocks along the
        // ray.
        Vec3 look = player.m_20252_(1.0F).m_82541_();

        EntityVehicleF_Physics best = null;
        double bestDistToRay = Double.MAX_VALUE;

        var wrapperWorld = WrapperWorld.getWrapperFor(player.m_9236_());
        for (var vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            double vx = vehicle.position.x;
            double vy = vehicle.position.y;
            double vz = vehicle.position.z;

            double dx = vx - eye.f_82479_;
            double dy = vy - eye.f_82480_;
            double dz = vz - eye.f_82481_;

            double projection = dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_;
            // Vehicles behind the eye or beyond maxDist along the ray are ignored; this limits the
            // projection, not the straight-line distance.
            if (projection <= 0 || projection > maxDist) {
                continue;
            }

            // Closest point on the ray to the vehicle; for example eye (0,0,0), look (1,0,0),
            // vehicle (10,3,0) gives (10,0,0) and a distance of 3.
            double cx = eye.f_82479_ + projection * look.f_82479_;
            double cy = eye.f_82480_ + projection * look.f_82480_;
            double cz = eye.f_82481_ + projection * look.f_82481_;

            double distSq = (vx - cx) * (vx - cx) + (vy - cy) * (vy - cy) + (vz - cz) * (vz - cz);
            double distToRay = Math.sqrt(distSq);

            double tolerance = 5.0;
            if (distToRay <= tolerance && distToRay < bestDistToRay) {
                bestDistToRay = distToRay;
                best = vehicle;
            }
        }

        return best;
    }

    /**
     * Sets all eight body parts to their maximum, then asks the model to resync through reflection
     * so it does not need a compile-time dependency on that method.
     */
    private static void healFirstAidModel(AbstractPlayerDamageModel model) {
        flpvSetPartMax(model.HEAD);
        flpvSetPartMax(model.BODY);
        flpvSetPartMax(model.LEFT_ARM);
        flpvSetPartMax(model.RIGHT_ARM);
        flpvSetPartMax(model.LEFT_LEG);
        flpvSetPartMax(model.RIGHT_LEG);
        flpvSetPartMax(model.LEFT_FOOT);
        flpvSetPartMax(model.RIGHT_FOOT);

        // Any failure to find or call scheduleResync is swallowed, so the heal still stands even
        // when the resync is unavailable.
        try {
            model.getClass().getMethod("scheduleResync").invoke(model);
        } catch (Throwable ignored) {
        }
    }

    public static class MapRenderTask {
        public final net.minecraft.commands.CommandSourceStack source;
        public final net.minecraft.server.level.ServerLevel level;
        public final double minX, minZ, maxX, maxZ;
        public final int width, height;
        public final int[] rgbBuffer;
        public final int[] heightBuffer;
        public final int rowsPerTick;
        public final boolean isTest;
        public final boolean isPatch;
        public final boolean[] renderedPixels;

        public final List<ChunkCoord> pendingChunks;
        public final Map<ChunkCoord, CompletableFuture<?>> activeLoads;
        public final Map<ChunkCoord, Integer> retryCounts = new HashMap<>();
        public int nextChunkIndex = 0;
        public int chunksRendered = 0;
        public final int totalChunks;
        public int tickCounter = 0;

        /**
         * Builds the pixel buffers and the list of chunks to render; in test mode the area is a
         * fixed 512 by 512 block square starting at the configured minimum corner.
         */
        public MapRenderTask(net.minecraft.commands.CommandSourceStack source, int rowsPerTick, boolean isTest, boolean isPatch) {
            this.source = source;
            this.level = source.m_81372_();
            this.isTest = isTest;
            this.isPatch = isPatch;

            com.eltavel.data.FLPVSettings settings = FLPVServerData.settings();

            if (isTest) {
                this.minX = settings.minX();
                this.minZ = settings.minZ();
                this.maxX = settings.minX() + 512;
                this.maxZ = settings.minZ() + 512;
                this.width = 512;
                this.height = 512;
            } else {
                this.minX = settings.minX();
                this.minZ = settings.minZ();
                this.maxX = settings.maxX();
                this.maxZ = settings.maxZ();
                // One pixel per block, clamped to between 256 and 4096 per side; a
                // 10000-block-wide area gives 4096 pixels, so each pixel covers about 2.44 blocks.
                this.width = Math.max(256, Math.min(4096, (int)Math.round(maxX - minX)));
                this.height = Math.max(256, Math.min(4096, (int)Math.round(maxZ - minZ)));
            }

            this.rgbBuffer = new int[width * height];
            this.heightBuffer = new int[width * height];
            // -999 marks heights that no chunk has written yet.
            java.util.Arrays.fill(this.heightBuffer, -999);
            this.renderedPixels = isPatch ? new boolean[width * height] : null;
            this.rowsPerTick = rowsPerTick;

            // In patch mode only chunks covering black (unrendered) pixels of the existing map are queued
            java.util.Set<ChunkCoord> patchChunks = new java.util.HashSet<>();
            if (isPatch) {
                try {
                    java.nio.file.Path configDir = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("flpv");
                    java.nio.file.Path mapPath = configDir.resolve("map.png");
                    if (java.nio.file.Files.exists(mapPath)) {
                        BufferedImage img = javax.imageio.ImageIO.read(mapPath.toFile());
                        // The old image is only reused when its size matches exactly; otherwise
                        // patchChunks stays empty and no chunks are queued.
                        if (img.getWidth() == width && img.getHeight() == height) {
                            img.getRGB(0, 0, width, height, rgbBuffer, 0, width);
                            for (int pz = 0; pz < height; pz++) {
                                for (int px = 0; px < width; px++) {
                                    int idx = px + pz * width;
                                    // Alpha is masked off, so only pure black RGB counts as
                                    // unrendered.
                                    int color = rgbBuffer[idx] & 0xFFFFFF;
                                    if (color == 0x000000) {
                                        int bx = mapPixelToBlock(minX, maxX, width, px);
                                        int bz = mapPixelToBlock(minZ, maxZ, height, pz);
                                        int chunkX = bx >> 4;
                                        int chunkZ = bz >> 4;
                                        patchChunks.add(new ChunkCoord(chunkX, chunkZ));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    com.eltavel.FLPV.LOGGER.error("Failed to load existing map.png for patching", e);
                }
            }

            // Casting to int truncates toward zero before the shift, so a negative fractional
            // bound such as -0.5 becomes chunk 0 instead of -1.
            int chunkMinX = ((int)minX) >> 4;
            int chunkMaxX = ((int)maxX) >> 4;
            int chunkMinZ = ((int)minZ) >> 4;
            int chunkMaxZ = ((int)maxZ) >> 4;

            this.pendingChunks = new ArrayList<>();
            // Rows go by Z and then by X, so chunks are queued in row-major order; both bounds are
            // inclusive.
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
                    ChunkCoord coord = new ChunkCoord(cx, cz);
                    if (!isPatch || patchChunks.contains(coord)) {
                        pendingChunks.add(coord);
                    }
                }
            }
            // Fixed at construction time; the counters above track progress against it.
            this.totalChunks = pendingChunks.size();
            this.activeLoads = new HashMap<>();
        }
    }

    public static class ChunkCoord {
        public final int x, z;
        public ChunkCoord(int x, int z) {
            this.x = x;
            this.z = z;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChunkCoord that)) return false;
            return x == that.x && z == that.z;
        }
        @Override
        public int hashCode() {
            // Used as a HashSet and HashMap key, so equals and hashCode must stay consistent on x
            // and z.
            return 31 * x + z;
        }
    }

    private record TentZone(String locationKey, String name) {
    }

    public enum GameState {
        NONE("Нет игры"),
        STARTING("Старт"),
        RUNNING("Идет"),
        ENDED("Окончена");

        private final String label;

        GameState(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private record LockedPos(double x, double y, double z) {
    }
}
