package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.block.FLPVBlocks;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.server.network.ServerNetworkHelper;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class FLPVServerEvents {

    /**
     * Holds the only running render; null means idle. tickMapRenderer clears it before saving, so
     * a failed save does not run again on the next tick.
     */
    public static MapRenderTask activeRenderTask = null;

    public static class ChunkCoord {
        public final int x;
        public final int z;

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
            // Equal coordinates always give equal hashes, so ChunkCoord works as a key in
            // activeLoads and retryCounts.
            return 31 * x + z;
        }
    }

    /**
     * Does one tick of a render. It collects finished chunk loads, starts new ones, reports
     * progress, and once every chunk is counted it shades the image, writes it and notifies
     * players.
     */
    private static void tickMapRenderer() {
        if (activeRenderTask == null) return;
        MapRenderTask task = activeRenderTask;
        long startTime = System.currentTimeMillis();

        // 1. Check for completed futures
        java.util.Iterator<java.util.Map.Entry<ChunkCoord, java.util.concurrent.CompletableFuture<?>>> it = task.activeLoads.entrySet().iterator();
        // Collecting is limited to about 10 ms per tick. Entries not reached stay in activeLoads
        // and are checked on a later tick.
        while (it.hasNext() && System.currentTimeMillis() - startTime <= 10) {
            java.util.Map.Entry<ChunkCoord, java.util.concurrent.CompletableFuture<?>> entry = it.next();
            ChunkCoord coord = entry.getKey();
            java.util.concurrent.CompletableFuture<?> future = entry.getValue();
            
            if (future.isDone()) {
                // Remove from activeLoads immediately
                it.remove();

                boolean success = false;
                try {
                    // The future is already done, so join does not block. An exceptional
                    // completion throws here and counts as a failure below, the same as a result
                    // without a chunk.
                    Object raw = future.join();
                    if (raw instanceof com.mojang.datafixers.util.Either<?,?> either) {
                        java.util.Optional<?> left = either.left();
                        if (left.isPresent() && left.get() instanceof net.minecraft.world.level.chunk.ChunkAccess chunk) {
                            renderChunkPixels(task, chunk, coord.x, coord.z);
                            task.chunksRendered++;
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    FLPV.LOGGER.error("[FLPV] Exception joining chunk future for {}, {}", coord.x, coord.z, e);
                }

                if (!success) {
                    // A failed coordinate is appended to the end of pendingChunks. nextChunkIndex
                    // reaches it after the chunks already queued, and retryCounts keeps the count
                    // for each coordinate.
                    int retries = task.retryCounts.getOrDefault(coord, 0);
                    if (retries < 25) {
                        task.retryCounts.put(coord, retries + 1);
                        task.pendingChunks.add(coord); // Re-add to the queue to load later
                        FLPV.LOGGER.warn("[FLPV] Chunk {}, {} failed to load, retrying ({}/25)...", coord.x, coord.z, retries + 1);
                    } else {
                         FLPV.LOGGER.error("[FLPV] Chunk {}, {} failed to load after 25 retries. Skipping to prevent infinite loop.", coord.x, coord.z);
                         // Without this count, chunksRendered would never reach totalChunks and
                         // the task would never finish.
                         task.chunksRendered++; // Count it so progress bar can reach 100% and close
                    }
                }
            }
        }

        // 2. Submit new futures
        int maxConcurrent = task.rowsPerTick; 
        // New loads are capped per tick, with a floor of 4. For example, rowsPerTick 64 starts at
        // most 16 new loads per tick and keeps at most 64 in flight.
        int newLoadsLimit = Math.max(4, task.rowsPerTick / 4);
        int addedThisTick = 0;

        while (task.activeLoads.size() < maxConcurrent && addedThisTick < newLoadsLimit) {
            // pendingChunks is never shrunk. Indices below nextChunkIndex have already been
            // submitted.
            if (task.nextChunkIndex >= task.pendingChunks.size()) break;

            ChunkCoord coord = task.pendingChunks.get(task.nextChunkIndex++);
            
            // Request the chunk from the server chunk source
            java.util.concurrent.CompletableFuture<?> future = task.level.m_7726_().m_8431_(coord.x, coord.z, net.minecraft.world.level.chunk.ChunkStatus.f_62326_, true);
            task.activeLoads.put(coord, future);
            addedThisTick++;
        }

        task.tickCounter++;

        // Update Action Bar progress
        int progress = (int) Math.round((double) task.chunksRendered / task.totalChunks * 100);
        if (task.chunksRendered > 0) {
            // Integer percentages are used to log on the first chunk, on each crossing of a 5%
            // step, and at the end. For example, with 200 chunks, chunk 10 moves from 4% to 5%,
            // step 0 to step 1, so it logs.
            int prevProgress = ((task.chunksRendered - 1) * 100) / (task.totalChunks);
            int currentProgress = (task.chunksRendered * 100) / (task.totalChunks);
            if (task.chunksRendered == 1 || (currentProgress / 5) > (prevProgress / 5) || task.chunksRendered >= task.totalChunks) {
                FLPV.LOGGER.info("[FLPV] Рендеринг карты: {}% ({}/{})", currentProgress, task.chunksRendered, task.totalChunks);
            }
        }

        // The action bar is refreshed every 10 ticks, plus once when the last chunk is counted, so
        // the bar can show 100%.
        if (task.tickCounter % 10 == 0 || task.chunksRendered >= task.totalChunks) {
            // Draw a progress bar
            int barWidth = 10;
            // Each bar cell is 10%. For example, 57% fills 5 of the 10 cells.
            int filled = (progress / 10);
            StringBuilder bar = new StringBuilder("§8[");
            for (int i = 0; i < barWidth; i++) {
                if (i < filled) {
                    bar.append("§a|");
                } else {
                    bar.append("§7.");
                }
            }
            bar.append("§8]");
            
            Component progressMsg = Component.m_237113_
                ("§6[FLPV] §eРендеринг: " + bar.toString() + " §a" + progress + "% (" + task.chunksRendered + "/" + task.totalChunks + ")");
                
            net.minecraft.world.entity.Entity entity = task.source.m_81373_();
            // Only player sources get the action bar. Other command sources see just the log
            // lines.
            if (entity instanceof net.minecraft.server.level.ServerPlayer sender) {
                sender.m_240418_(progressMsg, true);
            }
        }

        // 3. Check for completion
        if (task.chunksRendered >= task.totalChunks && task.activeLoads.isEmpty()) {
            activeRenderTask = null;
            try {
                // Apply hillshade
                for (int pz = 0; pz < task.height; pz++) {
                    for (int px = 0; px < task.width; px++) {
                        // Buffers are row-major: one row of width pixels for each pz.
                        int idx = px + pz * task.width;
                        
                        // Skip unrendered pixels in patch mode
                        if (task.isPatch && !task.renderedPixels[idx]) continue;

                        // heightBuffer is only read in this pass, so shading in place does not
                        // affect the neighbours of later pixels.
                        int currentY = task.heightBuffer[idx];
                        
                        // If it's the empty base color (-999), skip hillshade
                        if (currentY == -999) continue;

                        // Boundary checks for patch mode: if neighbor is -999, fetch it from the level
                        int westY = currentY;
                        // A pixel on the west or north edge compares with itself, which gives zero
                        // slope on that axis.
                        if (px > 0) {
                            westY = task.heightBuffer[idx - 1];
                            if (westY == -999) { // Not rendered in this patch, fetch from level
                                // Neighbours marked -999 are filled from the level heightmap at
                                // the matching block, so patch borders shade against the
                                // surrounding map.
                                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px - 1);
                                int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz);
                                westY = task.level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx, bz);
                            }
                        }
                        int northY = currentY;
                        if (pz > 0) {
                            northY = task.heightBuffer[idx - task.width];
                            if (northY == -999) { // Not rendered in this patch, fetch from level
                                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px);
                                int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz - 1);
                                northY = task.level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx, bz);
                            }
                        }
    
                        // The higher the block compared to neighbors, the brighter it is.
                        // The lower the block, the darker it is.
                        int diffX = currentY - westY;
                        int diffZ = currentY - northY;
                        double slope = diffX + diffZ; 
                        
                        // Max shade bonus is +0.35, max shadow is -0.35
                        double factor = 1.0 + (slope * 0.08);
                        factor = Math.max(0.65, Math.min(1.35, factor));
                        
                        task.rgbBuffer[idx] = adjustColorBrightness(task.rgbBuffer[idx], factor);
                    }
                }
    
                // Save Image
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(task.width, task.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
                // The scan stride equals the width, matching the row-major buffer layout.
                image.setRGB(0, 0, task.width, task.height, task.rgbBuffer, 0, task.width);
    
                java.nio.file.Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
                Files.createDirectories(configDir);
                java.nio.file.Path mapPath = configDir.resolve("map.png");
                
                // A failure writing the config copy goes to the outer catch and reports an error.
                // Failures on the game directory copy below are ignored.
                javax.imageio.ImageIO.write(image, "png", mapPath.toFile());
                
                // Also write the map to the game directory
                try {
                    java.nio.file.Path gameDir = FMLPaths.GAMEDIR.get().resolve("flpv");
                    Files.createDirectories(gameDir);
                    javax.imageio.ImageIO.write(image, "png", gameDir.resolve("map.png").toFile());
                } catch (Throwable ignored) {}
                
                // Reload and notify
                FLPVServerData.reload(task.source.m_81377_());
                ServerNetworkHelper.sendMapToAll(task.source.m_81377_());
                
                String successMsg = task.isTest ? 
                    "Тестовая карта (512x512) успешно отрендерена!" : 
                    "Карта успешно отрендерена (" + task.width + "x" + task.height + ")!";
                task.source.m_288197_(() -> Component.m_237113_("§6[FLPV] §a" + successMsg), true);
                
            } catch (Exception e) {
                task.source.m_81352_(Component.m_237113_("§6[FLPV] §cОшибка при сохранении карты: " + e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    private static void renderChunkPixels(MapRenderTask task, net.minecraft.world.level.chunk.ChunkAccess chunk, int chunkX, int chunkZ) {
        // Calculate pixel coordinates this chunk covers
        int startPx = (int) Math.floor((chunkX * 16 - task.minX) * task.width / (task.maxX - task.minX));
        int endPx = (int) Math.ceil((chunkX * 16 + 16 - task.minX) * task.width / (task.maxX - task.minX));
        
        // The start is clamped to a valid index and the end to the image size, so chunks outside
        // the area give empty or short ranges.
        startPx = Math.max(0, Math.min(task.width - 1, startPx));
        endPx = Math.max(0, Math.min(task.width, endPx));

        int startPz = (int) Math.floor((chunkZ * 16 - task.minZ) * task.height / (task.maxZ - task.minZ));
        int endPz = (int) Math.ceil((chunkZ * 16 + 16 - task.minZ) * task.height / (task.maxZ - task.minZ));

        startPz = Math.max(0, Math.min(task.height - 1, startPz));
        endPz = Math.max(0, Math.min(task.height, endPz));

        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();

        for (int pz = startPz; pz < endPz; pz++) {
            int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz);
            
            for (int px = startPx; px < endPx; px++) {
                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px);

                // Skip pixels whose block lies in another chunk
                int pChunkX = bx >> 4;
                int pChunkZ = bz >> 4;
                if (pChunkX != chunkX || pChunkZ != chunkZ) continue;
                
                int topY = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx & 15, bz & 15);
                pos.m_122178_(bx, topY, bz);
                
                // Descend past air and blocks without a map colour
                net.minecraft.world.level.block.state.BlockState state = chunk.m_8055_(pos);
                // The descent stops at the level's minimum height, so a column with no colour ends
                // on the bottom block.
                while (pos.m_123342_() > task.level.m_141937_() && (state.m_60795_() || state.m_284242_(task.level, pos) == net.minecraft.world.level.material.MapColor.f_283808_)) {
                    pos.m_142448_(pos.m_123342_() - 1);
                    state = chunk.m_8055_(pos);
                }
                
                int colorRGB = getBlockColor(task.level, chunk, state, pos);
                
                int idx = px + pz * task.width;
                task.rgbBuffer[idx] = colorRGB;
                // This stores the height of the coloured block after the descent, not the
                // heightmap value, and the hillshade uses it.
                task.heightBuffer[idx] = pos.m_123342_();
                if (task.isPatch) task.renderedPixels[idx] = true;
            }
        }
    }

    /**
     * Maps a pixel to a block by proportion. For example, min 0, max 1024, size 512, pixel 3 gives
     * block 6.
     */
    private static int mapPixelToBlock(double min, double max, int size, int pixel) {
        // Use proportional mapping with rounding to avoid floating point errors 
        // that might cause jumps between chunks.
        double coord = min + ((double) pixel / size) * (max - min);
        // Snap values that are within a tiny epsilon of a whole number
        double snapped = Math.rint(coord);
        // Snapping keeps a value like 63.99999999 from flooring to 63, which could put a pixel in
        // the wrong chunk.
        if (Math.abs(coord - snapped) < 0.0000001) {
            coord = snapped;
        }
        return (int) Math.floor(coord);
    }

    private static int getInterpolatedGrassColor(double temp, double humidity) {
        temp = Math.max(0.0D, Math.min(1.0D, temp));
        humidity = Math.max(0.0D, Math.min(1.0D, humidity));

        double rCold = 0x8A, gCold = 0xB6, bCold = 0x89;
        double rDryHot = 0xC5, gDryHot = 0xC7, bDryHot = 0x80;
        double rWetHot = 0x79, gWetHot = 0xC0, bWetHot = 0x5A;

        // Humidity blends the two hot colours, then temperature blends cold toward that result.
        // For example, temp 1 and humidity 0 give 0xC5C780.
        double rHot = rDryHot * (1.0D - humidity) + rWetHot * humidity;
        double gHot = gDryHot * (1.0D - humidity) + gWetHot * humidity;
        double bHot = bDryHot * (1.0D - humidity) + bWetHot * humidity;

        int r = (int) Math.round(rCold * (1.0D - temp) + rHot * temp);
        int g = (int) Math.round(gCold * (1.0D - temp) + gHot * temp);
        int b = (int) Math.round(bCold * (1.0D - temp) + bHot * temp);

        // Packed as 0xRRGGBB with no alpha, matching TYPE_INT_RGB.
        return (r << 16) | (g << 8) | b;
    }

    private static int getInterpolatedFoliageColor(double temp, double humidity) {
        temp = Math.max(0.0D, Math.min(1.0D, temp));
        humidity = Math.max(0.0D, Math.min(1.0D, humidity));

        double rCold = 0x80, gCold = 0xA7, bCold = 0x55;
        double rDryHot = 0xC5, gDryHot = 0xC7, bDryHot = 0x80;
        double rWetHot = 0x48, gWetHot = 0xB5, bWetHot = 0x18;

        double rHot = rDryHot * (1.0D - humidity) + rWetHot * humidity;
        double gHot = gDryHot * (1.0D - humidity) + gWetHot * humidity;
        double bHot = bDryHot * (1.0D - humidity) + bWetHot * humidity;

        int r = (int) Math.round(rCold * (1.0D - temp) + rHot * temp);
        int g = (int) Math.round(gCold * (1.0D - temp) + gHot * temp);
        int b = (int) Math.round(bCold * (1.0D - temp) + bHot * temp);

        return (r << 16) | (g << 8) | b;
    }

    private static boolean isNaturalBlock(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.level.block.Block block = state.m_60734_();
        if (block instanceof net.minecraft.world.level.block.LeavesBlock) return true;
        
        return block == net.minecraft.world.level.block.Blocks.f_50440_ ||
               block == net.minecraft.world.level.block.Blocks.f_50034_ ||
               block == net.minecraft.world.level.block.Blocks.f_50359_ ||
               block == net.minecraft.world.level.block.Blocks.f_50035_ ||
               block == net.minecraft.world.level.block.Blocks.f_50360_ ||
               block == net.minecraft.world.level.block.Blocks.f_50191_ ||
               block == net.minecraft.world.level.block.Blocks.f_50493_ ||
               block == net.minecraft.world.level.block.Blocks.f_50546_ ||
               block == net.minecraft.world.level.block.Blocks.f_152549_ ||
               block == net.minecraft.world.level.block.Blocks.f_220864_ ||
               block == net.minecraft.world.level.block.Blocks.f_50129_ ||
               block == net.minecraft.world.level.block.Blocks.f_49992_ ||
               block == net.minecraft.world.level.block.Blocks.f_49993_ ||
               block == net.minecraft.world.level.block.Blocks.f_49994_ ||
               block == net.minecraft.world.level.block.Blocks.f_50069_ ||
               block == net.minecraft.world.level.block.Blocks.f_152550_ ||
               block == net.minecraft.world.level.block.Blocks.f_50334_ ||
               block == net.minecraft.world.level.block.Blocks.f_50228_ ||
               block == net.minecraft.world.level.block.Blocks.f_50122_ ||
               block == net.minecraft.world.level.block.Blocks.f_49990_ ||
               block == net.minecraft.world.level.block.Blocks.f_50062_ ||
               block == net.minecraft.world.level.block.Blocks.f_50394_;
    }

    private static int getSingleBlockColor(ServerLevel level, net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.Block block = state.m_60734_();
        
        if (block == net.minecraft.world.level.block.Blocks.f_49990_) {
            net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
            int waterColor = biome.m_47557_().m_47972_();
            
            net.minecraft.core.BlockPos.MutableBlockPos depthPos = new net.minecraft.core.BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            int depth = 0;
            // Limit lookahead to 15 blocks down
            while (depthPos.m_123342_() > level.m_141937_() && level.m_8055_(depthPos).m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_ && depth < 15) {
                depthPos.m_142448_(depthPos.m_123342_() - 1);
                depth++;
            }
            
            // Darken as we go deeper.
            double factor = 1.15 - Math.min(depth, 8) * 0.07; 
            return adjustColorBrightness(waterColor, factor);
        }
    
        // Biome-dependent grass colour
        if (block == net.minecraft.world.level.block.Blocks.f_50440_ ||
            block == net.minecraft.world.level.block.Blocks.f_50034_ ||
            block == net.minecraft.world.level.block.Blocks.f_50359_ ||
            block == net.minecraft.world.level.block.Blocks.f_50035_ ||
            block == net.minecraft.world.level.block.Blocks.f_50360_ ||
            block == net.minecraft.world.level.block.Blocks.f_50191_) {
            
            net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
            java.util.Optional<Integer> custom = biome.m_47557_().m_47984_();
            if (custom.isPresent()) return custom.get();
            
            double temp = biome.getModifiedClimateSettings().f_47681_();
            double humidity = biome.getModifiedClimateSettings().f_47683_();
            return getInterpolatedGrassColor(temp, humidity); 
        }
    
        // Foliage / Leaves
        if (block instanceof net.minecraft.world.level.block.LeavesBlock || 
            block == net.minecraft.world.level.block.Blocks.f_50050_ || // OAK_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50051_ || // SPRUCE_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50052_ || // BIRCH_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50053_ || // JUNGLE_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50054_ || // ACACIA_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50055_ || // DARK_OAK_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_220838_ ||
            block == net.minecraft.world.level.block.Blocks.f_152470_ ||
            block == net.minecraft.world.level.block.Blocks.f_152471_) {
            
            int baseFoliage;
            // These two blocks use fixed colours, whatever the biome.
            if (block == net.minecraft.world.level.block.Blocks.f_50051_) {
                baseFoliage = 0x619961;
            } else if (block == net.minecraft.world.level.block.Blocks.f_50052_) {
                baseFoliage = 0x80A755;
            } else {
                net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
                java.util.Optional<Integer> custom = biome.m_47557_().m_47981_();
                if (custom.isPresent()) {
                    baseFoliage = custom.get();
                } else {
                    double temp = biome.getModifiedClimateSettings().f_47681_();
                    double humidity = biome.getModifiedClimateSettings().f_47683_();
                    baseFoliage = getInterpolatedFoliageColor(temp, humidity);
                }
            }
            // All foliage is darkened to 80%, including the two fixed colours above.
            return adjustColorBrightness(baseFoliage, 0.8);
        }
    
        return state.m_284242_(level, pos).f_283871_;
    }

    private static int getBlockColor(ServerLevel level, net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        // Only blocks from isNaturalBlock are averaged. All others take the colour of their own
        // single block.
        if (!isNaturalBlock(state)) {
            return getSingleBlockColor(level, chunk, state, pos);
        }

        // Average the colour of 5 nearby sample points
        int rSum = 0, gSum = 0, bSum = 0;
        int offset1 = 2, offset2 = 4;
        // The sample offsets are the centre, (-2,-2), (2,-2), (-4,4) and (4,4). Samples are read
        // through the level, so they may lie outside the chunk being rendered.
        int[] dx = { 0, -offset1, offset1, -offset2, offset2 };
        int[] dz = { 0, -offset1, -offset1, offset2, offset2 };

        net.minecraft.core.BlockPos.MutableBlockPos samplePos = new net.minecraft.core.BlockPos.MutableBlockPos();

        for (int i = 0; i < 5; i++) {
            int sx = pos.m_123341_() + dx[i];
            int sz = pos.m_123343_() + dz[i];
            
            // Find top block at this sample point
            int sy = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, sx, sz);
            samplePos.m_122178_(sx, sy, sz);
            net.minecraft.world.level.block.state.BlockState sState = level.m_8055_(samplePos);
            
            while (samplePos.m_123342_() > level.m_141937_() && (sState.m_60795_() || sState.m_284242_(level, samplePos) == net.minecraft.world.level.material.MapColor.f_283808_)) {
                samplePos.m_142448_(samplePos.m_123342_() - 1);
                sState = level.m_8055_(samplePos);
            }

            int color = getSingleBlockColor(level, chunk, sState, samplePos);
            rSum += (color >> 16) & 0xFF;
            gSum += (color >> 8) & 0xFF;
            bSum += color & 0xFF;
        }

        // Integer division truncates the average. For example, a red sum of 1273 gives 254.
        return ((rSum / 5) << 16) | ((gSum / 5) << 8) | (bSum / 5);
    }

    private static int adjustColorBrightness(int rgb, double factor) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Scaling truncates toward zero and then clamps to 255. For example, 200 × 1.35 = 270
        // becomes 255.
        r = Math.max(0, Math.min(255, (int) (r * factor)));
        g = Math.max(0, Math.min(255, (int) (g * factor)));
        b = Math.max(0, Math.min(255, (int) (b * factor)));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Returns the first base whose team matches, or null if there is none.
     */
    private static MapBase getTeamBase(FLPVTeam team) {
        for (MapBase base : FLPVBases.all()) {
            if ((team == FLPVTeam.RED && base.team() == MapBase.Team.RED)
                    || (team == FLPVTeam.BLUE && base.team() == MapBase.Team.BLUE)) {
                return base;
            }
        }
        return null;
    }

    private static boolean isInAnyBase(double x, double z) {
        for (MapBase base : FLPVBases.all()) {
            // The bounds are inclusive on all four sides.
            if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockPos pos = event.getPos();

        // The main tent can never be broken
        if (event.getLevel() instanceof Level level && level.m_8055_(pos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            event.setCanceled(true);
            return;
        }

        if (event.getLevel() instanceof Level level && FLPVBuild.isStructureCollisionPosition(level, pos)) {
            event.setCanceled(true);
            return;
        }

        // Low layers and bases are protected for players without permission level 2
        if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
            if (event.getPlayer() != null && event.getPlayer().m_20310_(2)) return;
            event.setCanceled(true);
        }
    }

}
