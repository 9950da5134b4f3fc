/*
 * Keeps a short history of vehicle and placed-part collision boxes per level so that a fresh
 * bullet's path can be tested against where the boxes were about half a ping ago. capture runs on
 * the server thread: it reads the boxes there, then hands them to a worker pool that builds a
 * grid-indexed WorldSnapshot and appends it to that level's Timeline. findTaczHit estimates a
 * rewind from the shooter's ping and recent tick times, picks the snapshot nearest that moment,
 * raycasts the bullet's segment through it and stores any hit under the projectile's UUID.
 * consumeTaczHit later takes that stored hit once and turns it into a BoundingBoxHitResult, but
 * only if it still matches the given multipart and box. Pending hits older than two seconds are
 * dropped on each capture.
 */
package com.eltavel.server.combat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import mcinterface1201.InterfaceInterface;
import mcinterface1201.WrapperEntity;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.baseclasses.BoundingBoxHitResult;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.components.AEntityF_Multipart;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityPlacedPart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.jsondefs.JSONCollisionGroup;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

/**
 * Maintains short, rotating CollisionBox histories for Minecraft Transport Simulator, used to
 * rewind bullet detection against collision geometry.
 */
public final class MtsCombatSnapshotService {
    /**
     * The rewind is capped at 500 ms, so a 650 ms history still holds snapshots around the
     * furthest rewind target.
     */
    private static final long HISTORY_MS = 650L;
    /**
     * Cell coordinates are floor(value / 32): x = 70 falls in cell 2 and x = -1 in cell -1.
     */
    private static final double CELL_SIZE = 32.0D;
    /**
     * A raycast whose segment spans more than this many cells returns no hit.
     */
    private static final int MAX_QUERY_CELLS = 4096;
    /**
     * Pool size is half the processor count, clamped to 1..4: 12 processors give 4 threads, 1
     * processor gives 1.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(
        Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 2)),
        new CombatThreadFactory());
    private static final Map<ResourceKey<Level>, Timeline> TIMELINES = new ConcurrentHashMap<>();
    /**
     * Holds at most one pending hit per projectile; a later hit from findTaczHit replaces the
     * earlier one.
     */
    private static final Map<UUID, SnapshotHit> PENDING_TACZ_HITS = new ConcurrentHashMap<>();

    private MtsCombatSnapshotService() {}

    public static void capture(MinecraftServer server) {
        // Without the mts mod, no timelines are built, so findTaczHit always returns null.
        if (!ModList.get().isLoaded("mts")) return;
        long now = System.currentTimeMillis();
        // Age is measured from the SnapshotHit's createdAt, set when the raycast found it.
        PENDING_TACZ_HITS.entrySet().removeIf(entry -> now - entry.getValue().createdAt > 2000L);

        for (ServerLevel level : server.m_129785_()) {
            Timeline timeline = TIMELINES.computeIfAbsent(level.m_46472_(), ignored -> new Timeline());
            // At most one build per level is in flight; if the last one hasn't finished, this
            // level is skipped this time. This also keeps snapshots appended in timestamp order.
            if (!timeline.buildPending.compareAndSet(false, true)) continue;
            // Capture moving boxes on the server thread, then rasterize off-thread.
            List<BoxSnapshot> boxes = captureBoxes(level);
            WORKERS.execute(() -> {
                try {
                    // The snapshot is stamped with the capture time, not the publish time, so
                    // rewinds line up with when the boxes were read.
                    timeline.publish(new WorldSnapshot(now, boxes));
                } finally {
                    // Cleared in finally so that a failed build does not leave the level blocked
                    // from all later captures.
                    timeline.buildPending.set(false);
                }
            });
        }
    }

    public static SnapshotHit findTaczHit(Projectile projectile, Vec3 previous, Vec3 current) {
        if (!(projectile.m_9236_() instanceof ServerLevel)) return null;
        Timeline timeline = TIMELINES.get(projectile.m_9236_().m_46472_());
        if (timeline == null) return null;

        // The rewind is subtracted from the current time, and the snapshot nearest that moment is
        // used, whether it is before or after it.
        long rewindMs = calculateRewindMs(projectile);
        WorldSnapshot snapshot = timeline.closestTo(System.currentTimeMillis() - rewindMs);
        if (snapshot == null) return null;

        // Boxes of the multipart the shooter rides are skipped, so a shot fired from a vehicle
        // does not hit that vehicle.
        AEntityF_Multipart<?> ignored = getIgnoredMultipart(projectile.m_19749_());
        SnapshotHit hit = snapshot.raycast(previous, current, ignored);
        if (hit != null) PENDING_TACZ_HITS.put(projectile.m_20148_(), hit);
        return hit;
    }

    public static java.util.Collection<BoundingBoxHitResult> consumeTaczHit(
            Projectile projectile, AEntityF_Multipart<?> multipart) {
        // remove makes each stored hit usable once; a mismatch still consumes it and returns null.
        SnapshotHit hit = PENDING_TACZ_HITS.remove(projectile.m_20148_());
        // Multiparts are compared by identity, and the box must still be among the multipart's
        // current collision boxes, or there is no result.
        if (hit == null || hit.multipart != multipart
                || !multipart.allCollisionBoxes.contains(hit.sourceBox)) return null;
        // Returns one result holding the source box and the hit point; its third argument is
        // passed as null.
        return Collections.singletonList(new BoundingBoxHitResult(hit.sourceBox,
            new Point3D(hit.hitPosition.f_82479_, hit.hitPosition.f_82480_, hit.hitPosition.f_82481_), null));
    }

    private static List<BoxSnapshot> captureBoxes(ServerLevel level) {
        WrapperWorld world = WrapperWorld.getWrapperFor(level);
        // Without a world wrapper, an empty snapshot is still published for this tick.
        if (world == null) return Collections.emptyList();

        List<BoxSnapshot> boxes = new ArrayList<>();
        captureMultiparts(boxes, world.getEntitiesOfType(EntityVehicleF_Physics.class));
        captureMultiparts(boxes, world.getEntitiesOfType(EntityPlacedPart.class));
        return boxes;
    }

    private static void captureMultiparts(List<BoxSnapshot> output,
                                          Iterable<? extends AEntityF_Multipart<?>> multiparts) {
        for (AEntityF_Multipart<?> multipart : multiparts) {
            Entity external = InterfaceInterface.toExternal(multipart);
            if (external == null || !external.m_6084_()) continue;

            for (BoundingBox box : multipart.allCollisionBoxes) {
                // Only boxes tagged ATTACK or BULLET are captured.
                if (!box.collisionTypes.contains(JSONCollisionGroup.CollisionType.ATTACK)
                        && !box.collisionTypes.contains(JSONCollisionGroup.CollisionType.BULLET)) continue;
                // Bounds are the center plus and minus each radius: center x 10 with widthRadius
                // 1.5 gives 8.5 to 11.5.
                output.add(new BoxSnapshot(multipart, external, box,
                    box.globalCenter.x - box.widthRadius, box.globalCenter.y - box.heightRadius,
                    box.globalCenter.z - box.depthRadius, box.globalCenter.x + box.widthRadius,
                    box.globalCenter.y + box.heightRadius, box.globalCenter.z + box.depthRadius));
            }
        }
    }

    private static long calculateRewindMs(Projectile projectile) {
        // No rewind when projectile.f_19797_ is above 2 or when the owner is not a server player.
        if (projectile.f_19797_ > 2 || !(projectile.m_19749_() instanceof ServerPlayer)) return 0L;
        ServerPlayer owner = (ServerPlayer) projectile.m_19749_();
        // Ping is clamped to 0..500 ms.
        long ping = Math.max(0L, Math.min(CombatIntegrityService.MAX_SUPPORTED_PING_MS, owner.f_8943_));
        long averageTickMs = 50L;
        long[] tickTimes = owner.f_8924_.f_129748_;
        // Entries are summed and divided by 1,000,000 as nanoseconds, and the average is clamped
        // to 0..100 ms; it stays 50 if the array is null or empty.
        if (tickTimes != null && tickTimes.length > 0) {
            long sum = 0L;
            for (long tickTime : tickTimes) sum += tickTime;
            averageTickMs = Math.max(0L, Math.min(100L,
                Math.round((double) sum / tickTimes.length / 1_000_000.0D)));
        }
        // Half the ping plus the average tick: ping 120 and a 50 ms tick give 60 + 50 = 110 ms;
        // ping 500 and a 100 ms tick give 350.
        return Math.min(CombatIntegrityService.MAX_SUPPORTED_PING_MS, ping / 2L + averageTickMs);
    }

    private static AEntityF_Multipart<?> getIgnoredMultipart(Entity owner) {
        if (owner == null) return null;
        // Any Throwable yields null, so then no multipart is ignored.
        try {
            AEntityB_Existing riding = WrapperEntity.getWrapperFor(owner).getEntityRiding();
            // A riding part maps to its masterEntity, so the whole vehicle is skipped.
            if (riding instanceof APart) return ((APart) riding).masterEntity;
            return riding instanceof AEntityF_Multipart ? (AEntityF_Multipart<?>) riding : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * floor keeps negative values in the right cell: -1 / 32 = -0.03 becomes -1, where a plain
     * cast would give 0.
     */
    private static int cell(double value) { return (int) Math.floor(value / CELL_SIZE); }

    private static long cellKey(int x, int y, int z) {
        // Each axis keeps its low 21 bits in its own field, so -1 becomes 0x1FFFFF and a negative
        // value does not spill into another axis's bits.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    private static final class BoxSnapshot {
        private final AEntityF_Multipart<?> multipart;
        private final net.minecraft.world.entity.Entity externalEntity;
        private final BoundingBox sourceBox;
        private final double minX, minY, minZ, maxX, maxY, maxZ;

        private BoxSnapshot(AEntityF_Multipart<?> multipart, net.minecraft.world.entity.Entity externalEntity,
                            BoundingBox sourceBox, double minX,
                            double minY, double minZ, double maxX, double maxY, double maxZ) {
            this.multipart = multipart;
            this.externalEntity = externalEntity;
            this.sourceBox = sourceBox;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /**
         * Uses a slab test: the interval of t, the fraction along the segment, starts at [0, 1]
         * and each axis narrows it; a hit needs a non-empty interval after all three.
         */
        private SnapshotHit intersect(Vec3 previous, Vec3 current) {
            double[] interval = new double[] {0.0D, 1.0D};
            if (!clip(previous.f_82479_, current.f_82479_ - previous.f_82479_, minX, maxX, interval)
                    || !clip(previous.f_82480_, current.f_82480_ - previous.f_82480_, minY, maxY, interval)
                    || !clip(previous.f_82481_, current.f_82481_ - previous.f_82481_, minZ, maxZ, interval)) return null;
            // The entry t is the lower bound, so a segment starting inside the box gives t = 0. It
            // is built into the hit point and kept as distanceFactor for choosing the nearest box.
            double t = interval[0];
            return new SnapshotHit(this, previous.m_82549_(current.m_82546_(previous).m_82490_(t)), t);
        }

        private static boolean clip(double origin, double direction, double min, double max, double[] interval) {
            // If the segment barely moves on this axis, it hits only if its start lies within the
            // box's range on that axis.
            if (Math.abs(direction) < 1.0e-9D) return origin >= min && origin <= max;
            double t1 = (min - origin) / direction;
            double t2 = (max - origin) / direction;
            if (t1 > t2) {
                double swap = t1;
                t1 = t2;
                t2 = swap;
            }
            // Origin 0, direction 10, box range 2 to 4 gives t from 0.2 to 0.4; a later axis may
            // narrow this further.
            interval[0] = Math.max(interval[0], t1);
            interval[1] = Math.min(interval[1], t2);
            return interval[0] <= interval[1];
        }
    }

    /**
     * Returned to callers of findTaczHit; createdAt drives the two-second expiry in capture.
     */
    public static final class SnapshotHit {
        private final AEntityF_Multipart<?> multipart;
        private final net.minecraft.world.entity.Entity externalEntity;
        private final BoundingBox sourceBox;
        private final Vec3 hitPosition;
        private final double distanceFactor;
        private final long createdAt;

        private SnapshotHit(BoxSnapshot box, Vec3 hitPosition, double distanceFactor) {
            this.multipart = box.multipart;
            this.externalEntity = box.externalEntity;
            this.sourceBox = box.sourceBox;
            this.hitPosition = hitPosition;
            this.distanceFactor = distanceFactor;
            this.createdAt = System.currentTimeMillis();
        }

        public net.minecraft.world.entity.Entity externalEntity() { return externalEntity; }
        public Vec3 hitPosition() { return hitPosition; }
    }

    private static final class WorldSnapshot {
        private final long timestamp;
        /**
         * Maps a cell key to every box overlapping that cell, so a box spanning several cells is
         * listed under each.
         */
        private final Map<Long, List<BoxSnapshot>> cells = new HashMap<>();

        private WorldSnapshot(long timestamp, List<BoxSnapshot> boxes) {
            this.timestamp = timestamp;
            for (BoxSnapshot box : boxes) {
                // A box spanning x 30 to 34 lands in cells 0 and 1 on that axis.
                for (int x = cell(box.minX); x <= cell(box.maxX); x++) {
                    for (int y = cell(box.minY); y <= cell(box.maxY); y++) {
                        for (int z = cell(box.minZ); z <= cell(box.maxZ); z++) {
                            cells.computeIfAbsent(cellKey(x, y, z), ignored -> new ArrayList<>()).add(box);
                        }
                    }
                }
            }
        }

        /**
         * Gathers the boxes listed in the cells around the segment's bounding region, tests each
         * one and returns the hit with the smallest t, or null.
         */
        private SnapshotHit raycast(Vec3 previous, Vec3 current, AEntityF_Multipart<?> ignoredMultipart) {
            int minX = cell(Math.min(previous.f_82479_, current.f_82479_));
            int minY = cell(Math.min(previous.f_82480_, current.f_82480_));
            int minZ = cell(Math.min(previous.f_82481_, current.f_82481_));
            int maxX = cell(Math.max(previous.f_82479_, current.f_82479_));
            int maxY = cell(Math.max(previous.f_82480_, current.f_82480_));
            int maxZ = cell(Math.max(previous.f_82481_, current.f_82481_));
            // Counted as a long so that large spans cannot overflow before the compare.
            long count = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
            if (count > MAX_QUERY_CELLS) return null;

            // A set, because a box listed in several cells must be tested only once.
            Set<BoxSnapshot> candidates = new HashSet<>();
            for (int x = minX; x <= maxX; x++)
                for (int y = minY; y <= maxY; y++)
                    for (int z = minZ; z <= maxZ; z++) {
                        List<BoxSnapshot> cellBoxes = cells.get(cellKey(x, y, z));
                        if (cellBoxes != null) candidates.addAll(cellBoxes);
                    }

            SnapshotHit closest = null;
            for (BoxSnapshot candidate : candidates) {
                if (candidate.multipart == ignoredMultipart) continue;
                SnapshotHit hit = candidate.intersect(previous, current);
                if (hit != null && (closest == null || hit.distanceFactor < closest.distanceFactor)) {
                    closest = hit;
                }
            }
            return closest;
        }
    }

    private static final class Timeline {
        private final AtomicBoolean buildPending = new AtomicBoolean();
        private final Deque<WorldSnapshot> snapshots = new ArrayDeque<>();

        private synchronized void publish(WorldSnapshot snapshot) {
            snapshots.addLast(snapshot);
            long cutoff = snapshot.timestamp - HISTORY_MS;
            while (!snapshots.isEmpty() && snapshots.peekFirst().timestamp < cutoff) snapshots.removeFirst();
        }

        /**
         * Scans linearly; on a tie the earlier snapshot stays, and an empty history returns null.
         */
        private synchronized WorldSnapshot closestTo(long timestamp) {
            WorldSnapshot best = null;
            long bestDelta = Long.MAX_VALUE;
            for (WorldSnapshot snapshot : snapshots) {
                long delta = Math.abs(snapshot.timestamp - timestamp);
                if (delta < bestDelta) {
                    best = snapshot;
                    bestDelta = delta;
                }
            }
            return best;
        }
    }

    private static final class CombatThreadFactory implements ThreadFactory {
        private int index;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FLPV-Combat-Worker-" + (++index));
            // Daemon threads don't keep the JVM alive, and the lower priority favors other
            // threads.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
