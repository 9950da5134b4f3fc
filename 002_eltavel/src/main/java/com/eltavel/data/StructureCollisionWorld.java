/*
 * Holds, per Level, a registry of placed structure colliders and answers spatial queries against
 * them: swept movement shapes, movement and projectile raycasts, near-point tests and debug boxes.
 * register turns a structure, a position and a quarter-turn rotation into an Instance of
 * world-space boxes built from StructureCollisionGeometry templates, and files its id under every
 * chunk its bounds touch. Each query first calls candidates, which reads that chunk index under
 * the LEVELS lock, then tests the returned Instances' part lists outside the lock. Movement and
 * projectile parts are stored as separate lists and each query chooses one.
 */
package com.eltavel.data;

import com.eltavel.FLPV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.LongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StructureCollisionWorld {
    /**
     * Margin for ray bounds and for dropping boxes whose m_82309_() is too small to matter.
     */
    private static final double EPS = 1.0e-6;
    /**
     * How far a point query and each part are grown for the near-point tests.
     */
    private static final double SURFACE_TOLERANCE = 1.0e-3;
    /**
     * Upper limit on boxes returned by one debug query.
     */
    private static final int MAX_DEBUG_BOXES = 20000;

    /**
     * WeakHashMap is unsynchronized, so every read and write here holds the LEVELS monitor; weak
     * keys let an unreferenced Level fall out without an explicit clear.
     */
    private static final Map<Level, LevelIndex> LEVELS = new WeakHashMap<>();

    private StructureCollisionWorld() {
    }

    /**
     * Null level or structure and ids of zero or below are ignored.
     */
    public static void register(Level level, long id, FLPVStructures structure, double x, double y, double z, int rotationQuarter) {
        if (level == null || id <= 0L || structure == null) {
            return;
        }

        // Geometry is built before taking the lock so the lock only covers map updates.
        Instance instance = createInstance(id, structure, x, y, z, rotationQuarter);
        synchronized (LEVELS) {
            LevelIndex index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
            Instance previous = index.instances.put(id, instance);
            // Re-registering an id replaces the old Instance, and its chunk entries are removed
            // first so no chunk keeps pointing at stale bounds.
            if (previous != null) {
                unindexChunks(index, previous);
            }
            indexChunks(index, instance);
        }

        FLPV.LOGGER.info(
                "Registered {} structure collider id={} side={} bounds={} movementParts={} projectileParts={}",
                structure.name(),
                id,
                level.f_46443_ ? "client" : "server",
                instance.bounds,
                instance.movementParts.size(),
                instance.projectileParts.size()
        );
    }

    public static void unregister(Level level, long id) {
        if (level == null || id <= 0L) {
            return;
        }

        synchronized (LEVELS) {
            LevelIndex index = LEVELS.get(level);
            if (index == null) {
                return;
            }

            Instance removed = index.instances.remove(id);
            if (removed != null) {
                unindexChunks(index, removed);
            }

            // Dropping an empty index lets candidates return early on a null lookup.
            if (index.instances.isEmpty()) {
                LEVELS.remove(level);
            }
        }
    }

    public static void clear(Level level) {
        if (level == null) {
            return;
        }

        synchronized (LEVELS) {
            LEVELS.remove(level);
        }
    }

    public static void clearAll() {
        synchronized (LEVELS) {
            LEVELS.clear();
        }
    }

    /**
     * A part is returned only if its own box overlaps sweptBounds, not just its Instance's bounds;
     * an empty result is the immutable Collections.emptyList().
     */
    public static List<VoxelShape> movementShapes(Level level, AABB sweptBounds) {
        if (level == null || sweptBounds == null) {
            return Collections.emptyList();
        }

        List<Instance> candidates = candidates(level, sweptBounds);
        if (candidates.isEmpty()) {
            return Collections.emptyList();
        }

        List<VoxelShape> shapes = new ArrayList<>();
        for (Instance instance : candidates) {
            for (CollisionPart part : instance.movementParts) {
                if (part.bounds.m_82381_(sweptBounds)) {
                    shapes.add(part.shape);
                }
            }
        }

        return shapes.isEmpty() ? Collections.emptyList() : shapes;
    }

    public static StructureHit raycastProjectile(Level level, Vec3 start, Vec3 end) {
        return raycast(level, start, end, false);
    }

    public static boolean isProjectileCollisionAt(Level level, Vec3 point) {
        if (level == null || point == null) {
            return false;
        }

        // Both the query box and each part are grown by SURFACE_TOLERANCE, so a point within about
        // 2 × 0.001 = 0.002 of a projectile part on every axis counts.
        AABB query = new AABB(point, point).m_82400_(SURFACE_TOLERANCE);
        for (Instance instance : candidates(level, query)) {
            for (CollisionPart part : instance.projectileParts) {
                if (part.bounds.m_82400_(SURFACE_TOLERANCE).m_82381_(query)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isMovementCollisionNear(Level level, Vec3 point) {
        if (level == null || point == null) {
            return false;
        }

        // Same tolerance test as isProjectileCollisionAt, but against movement parts.
        AABB query = new AABB(point, point).m_82400_(SURFACE_TOLERANCE);
        for (Instance instance : candidates(level, query)) {
            for (CollisionPart part : instance.movementParts) {
                if (part.bounds.m_82400_(SURFACE_TOLERANCE).m_82381_(query)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static StructureHit raycastMovement(Level level, Vec3 start, Vec3 end) {
        return raycast(level, start, end, true);
    }

    public static List<AABB> debugMovementBoxes(Level level, AABB area) {
        return debugBoxes(level, area, true);
    }

    public static List<AABB> debugProjectileBoxes(Level level, AABB area) {
        return debugBoxes(level, area, false);
    }

    private static List<AABB> debugBoxes(Level level, AABB area, boolean movement) {
        if (level == null || area == null) {
            return Collections.emptyList();
        }

        List<AABB> boxes = new ArrayList<>();
        for (Instance instance : candidates(level, area)) {
            List<CollisionPart> parts = movement ? instance.movementParts : instance.projectileParts;
            for (CollisionPart part : parts) {
                if (part.bounds.m_82381_(area)) {
                    boxes.add(part.bounds);
                    // The partial list is returned at once when the cap is reached, so later
                    // candidates and parts are not examined.
                    if (boxes.size() >= MAX_DEBUG_BOXES) {
                        return boxes;
                    }
                }
            }
        }

        return boxes.isEmpty() ? Collections.emptyList() : boxes;
    }

    private static StructureHit raycast(Level level, Vec3 start, Vec3 end, boolean movement) {
        if (level == null || start == null || end == null) {
            return null;
        }

        // Box spanning start and end, grown by EPS, used to select candidate Instances and skip
        // parts the ray cannot reach.
        AABB rayBounds = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82400_(EPS);

        StructureHit closest = null;
        double closestDistance = Double.POSITIVE_INFINITY;

        for (Instance instance : candidates(level, rayBounds)) {
            List<CollisionPart> parts = movement ? instance.movementParts : instance.projectileParts;
            for (CollisionPart part : parts) {
                // A part is still tried when it contains start even if it misses rayBounds.
                if (!part.bounds.m_82381_(rayBounds) && !part.bounds.m_82390_(start)) {
                    continue;
                }

                // A ray starting inside a part counts as hitting it at the start point.
                Optional<Vec3> clipped = part.bounds.m_82371_(start, end);
                Vec3 hit = clipped.orElse(part.bounds.m_82390_(start) ? start : null);
                if (hit == null) {
                    continue;
                }

                // Comparing against the best so far keeps the nearest hit across all Instances; on
                // a tie the first part found wins because the test is strict.
                double distance = start.m_82557_(hit);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = new StructureHit(instance.id, hit, hitDirection(part.bounds, hit, start, end));
                }
            }
        }

        return closest;
    }

    private static List<Instance> candidates(Level level, AABB query) {
        synchronized (LEVELS) {
            LevelIndex index = LEVELS.get(level);
            if (index == null || index.instances.isEmpty()) {
                return Collections.emptyList();
            }

            // Block coordinates are floored and shifted right by 4 to get chunk coordinates; the
            // arithmetic shift keeps negatives correct, e.g. floor(-0.5) = -1 gives chunk -1 and
            // floor(17.2) = 17 gives chunk 1, so x chunks -1 to 1 are scanned.
            int minChunkX = (int) Math.floor(query.f_82288_) >> 4;
            int maxChunkX = (int) Math.floor(query.f_82291_) >> 4;
            int minChunkZ = (int) Math.floor(query.f_82290_) >> 4;
            int maxChunkZ = (int) Math.floor(query.f_82293_) >> 4;
            // An Instance spanning several chunks appears in several id sets; the LinkedHashSet
            // keeps one copy in first-seen order, scanning x outer and z inner.
            Set<Long> candidateIds = new LinkedHashSet<>();

            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    Set<Long> ids = index.chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
                    if (ids != null) {
                        candidateIds.addAll(ids);
                    }
                }
            }

            List<Instance> out = new ArrayList<>();
            for (Long id : candidateIds) {
                Instance instance = index.instances.get(id);
                if (instance == null) {
                    continue;
                }
                // Chunk membership is coarse, so each Instance is also checked against the query's
                // own box, or against the point query.m_82399_() lying inside its bounds.
                if (!instance.bounds.m_82381_(query) && !instance.bounds.m_82390_(query.m_82399_())) {
                    continue;
                }
                out.add(instance);
            }

            return out;
        }
    }

    /**
     * Filed under every chunk its combined bounds touch, using the same chunk arithmetic as
     * candidates so indexing and lookup agree.
     */
    private static void indexChunks(LevelIndex index, Instance instance) {
        forEachChunk(instance.bounds, chunkKey ->
                index.chunks.computeIfAbsent(chunkKey, ignored -> new LinkedHashSet<>()).add(instance.id));
    }

    private static void unindexChunks(LevelIndex index, Instance instance) {
        forEachChunk(instance.bounds, chunkKey -> {
            Set<Long> ids = index.chunks.get(chunkKey);
            if (ids == null) {
                return;
            }
            ids.remove(instance.id);
            // Empty id sets are removed so the chunk map only holds chunks with live Instances.
            if (ids.isEmpty()) {
                index.chunks.remove(chunkKey);
            }
        });
    }

    private static void forEachChunk(AABB bounds, LongConsumer consumer) {
        int minChunkX = (int) Math.floor(bounds.f_82288_) >> 4;
        int maxChunkX = (int) Math.floor(bounds.f_82291_) >> 4;
        int minChunkZ = (int) Math.floor(bounds.f_82290_) >> 4;
        int maxChunkZ = (int) Math.floor(bounds.f_82293_) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                consumer.accept(ChunkPos.m_45589_(chunkX, chunkZ));
            }
        }
    }

    private static Instance createInstance(long id, FLPVStructures structure, double x, double y, double z, int rotationQuarter) {
        // x and z are floored while y is rounded, e.g. (3.7, 64.5, -2.3) gives origin (3, 65, -3).
        BlockPos origin = new BlockPos(
                (int) Math.floor(x),
                (int) Math.round(y),
                (int) Math.floor(z)
        );

        List<CollisionPart> movement = worldParts(
                StructureCollisionGeometry.collisionTemplateFor(structure, rotationQuarter),
                origin
        );
        List<CollisionPart> projectile = worldParts(
                StructureCollisionGeometry.projectileCollisionTemplateFor(structure, rotationQuarter),
                origin
        );

        // Without a movement template, fall back to the structure's whole world bounds for both kinds of collision.
        if (movement.isEmpty()) {
            // The rotation is passed in degrees, e.g. rotationQuarter 3 becomes 270.
            AABB fallback = StructureCollisionGeometry.worldBoundsFor(structure, x, y, z, rotationQuarter * 90.0F);
            if (fallback.m_82309_() > EPS) {
                movement = List.of(new CollisionPart(fallback, Shapes.m_83064_(fallback)));
                // Here the projectile list is replaced by the fallback box even if the projectile
                // template produced parts; if the fallback is too small, both lists stay as built.
                projectile = movement;
            }
        }

        AABB bounds = combinedBounds(movement, projectile);
        // List.copyOf gives unmodifiable lists, which is what lets queries read parts after
        // candidates has released the lock.
        return new Instance(id, structure, bounds, List.copyOf(movement), List.copyOf(projectile));
    }

    private static List<CollisionPart> worldParts(StructureCollisionGeometry.CollisionTemplate template, BlockPos origin) {
        if (template == null || template.relativeBoxes().isEmpty()) {
            return Collections.emptyList();
        }

        List<CollisionPart> parts = new ArrayList<>();
        for (Map.Entry<BlockPos, List<AABB>> entry : template.relativeBoxes().entrySet()) {
            // Each template key is a cell offset from origin, and every box in that cell is moved
            // by the cell's coordinates into world space.
            BlockPos cell = origin.m_121955_(entry.getKey());
            for (AABB local : entry.getValue()) {
                AABB world = local.m_82386_(cell.m_123341_(), cell.m_123342_(), cell.m_123343_());
                if (world.m_82309_() <= EPS) {
                    continue;
                }
                parts.add(new CollisionPart(world, Shapes.m_83064_(world)));
            }
        }
        return parts;
    }

    private static AABB combinedBounds(List<CollisionPart> movement, List<CollisionPart> projectile) {
        AABB out = null;
        for (CollisionPart part : movement) {
            out = out == null ? part.bounds : minmax(out, part.bounds);
        }
        for (CollisionPart part : projectile) {
            out = out == null ? part.bounds : minmax(out, part.bounds);
        }
        // An Instance with no parts gets a zero-size box at 0,0,0 and is still filed under chunk
        // 0,0.
        return out == null ? new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0) : out;
    }

    private static AABB minmax(AABB a, AABB b) {
        return new AABB(
                Math.min(a.f_82288_, b.f_82288_),
                Math.min(a.f_82289_, b.f_82289_),
                Math.min(a.f_82290_, b.f_82290_),
                Math.max(a.f_82291_, b.f_82291_),
                Math.max(a.f_82292_, b.f_82292_),
                Math.max(a.f_82293_, b.f_82293_)
        );
    }

    // Picks the box face the hit lies on; if none matches, uses the direction opposite to travel.
    private static Direction hitDirection(AABB box, Vec3 hit, Vec3 start, Vec3 end) {
        double epsilon = 1.0e-4;
        // Faces are tested in a fixed order, so a hit on an edge or corner reports the first face
        // that matches, with x faces before y and y before z.
        if (Math.abs(hit.f_82479_ - box.f_82288_) <= epsilon) return Direction.WEST;
        if (Math.abs(hit.f_82479_ - box.f_82291_) <= epsilon) return Direction.EAST;
        if (Math.abs(hit.f_82480_ - box.f_82289_) <= epsilon) return Direction.DOWN;
        if (Math.abs(hit.f_82480_ - box.f_82292_) <= epsilon) return Direction.UP;
        if (Math.abs(hit.f_82481_ - box.f_82290_) <= epsilon) return Direction.NORTH;
        if (Math.abs(hit.f_82481_ - box.f_82293_) <= epsilon) return Direction.SOUTH;

        // Reached when the hit is on no face, such as a ray starting inside the box at start.
        Vec3 travel = end.m_82546_(start);
        return Direction.m_122366_(-travel.f_82479_, -travel.f_82480_, -travel.f_82481_);
    }

    public static FLPVStructures projectileStructureAt(Level level, Vec3 point) {
        if (level == null || point == null) {
            return null;
        }

        AABB query = new AABB(point, point).m_82400_(SURFACE_TOLERANCE);
        // Returns the structure of the first candidate with a projectile part near the point, in
        // candidate order.
        for (Instance instance : candidates(level, query)) {
            for (CollisionPart part : instance.projectileParts) {
                if (part.bounds.m_82400_(SURFACE_TOLERANCE).m_82381_(query)) {
                    return instance.structure;
                }
            }
        }

        return null;
    }

    public static FLPVStructures structureNear(Level level, Vec3 point) {
        if (level == null || point == null) {
            return null;
        }

        AABB query = new AABB(point, point).m_82400_(SURFACE_TOLERANCE);
        // Same as projectileStructureAt but against movement parts.
        for (Instance instance : candidates(level, query)) {
            for (CollisionPart part : instance.movementParts) {
                if (part.bounds.m_82400_(SURFACE_TOLERANCE).m_82381_(query)) {
                    return instance.structure;
                }
            }
        }

        return null;
    }

    /**
     * Id of the Instance hit, hit point, and the face from hitDirection.
     */
    public record StructureHit(long structureId, Vec3 location, Direction direction) {
    }

    private static final class LevelIndex {
        /**
         * Instances of one level keyed by their registered id.
         */
        private final Map<Long, Instance> instances = new LinkedHashMap<>();
        // Chunk key -> ids of instances whose bounds overlap that chunk.
        private final Map<Long, Set<Long>> chunks = new LinkedHashMap<>();
    }

    private record CollisionPart(AABB bounds, VoxelShape shape) {
    }

    /**
     * World-space collider for one registered id; bounds cover every movement and projectile part
     * and drive chunk indexing.
     */
    private record Instance(
            long id,
            FLPVStructures structure,
            AABB bounds,
            List<CollisionPart> movementParts,
            List<CollisionPart> projectileParts
    ) {
    }
}
