/*
 * Keeps two process-wide tables of voxel shapes for structure blocks, one for movement and one for
 * projectiles, filled by putAll and read by shapeFor and projectileShapeFor. Each table is a pair
 * of maps: one keyed by dimension, side and position, and one keyed by position alone for callers
 * whose BlockGetter is not a Level. Every write goes to both maps of a pair, and removeAll and
 * clear rebuild the position-only entry from whatever keyed entry still has that position. All
 * maps are static ConcurrentHashMaps shared across every level and side.
 */
package com.eltavel.data;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StructureCollisionShapeIndex {
    /**
     * Keyed by Key, so two Level objects with the same dimension and side read and write the same
     * entries.
     */
    private static final Map<Key, VoxelShape> MOVEMENT_SHAPES = new ConcurrentHashMap<>();
    private static final Map<Key, VoxelShape> PROJECTILE_SHAPES = new ConcurrentHashMap<>();
    /**
     * One shape per position across all levels; when several levels index a position, the latest
     * put or the rebuild in rebuildFallbackShape decides which shape it holds.
     */
    private static final Map<BlockPos, VoxelShape> MOVEMENT_SHAPES_BY_POS = new ConcurrentHashMap<>();
    private static final Map<BlockPos, VoxelShape> PROJECTILE_SHAPES_BY_POS = new ConcurrentHashMap<>();

    private StructureCollisionShapeIndex() {
    }

    /**
     * A Level gets its exact dimension-and-side entry; any other BlockGetter has only the
     * position, so it reads the position-only map. Absent entries yield Shapes.m_83040_() instead
     * of null.
     */
    public static VoxelShape shapeFor(BlockGetter level, BlockPos pos) {
        if (level instanceof Level world) {
            return MOVEMENT_SHAPES.getOrDefault(key(world, pos), Shapes.m_83040_());
        }

        return MOVEMENT_SHAPES_BY_POS.getOrDefault(pos, Shapes.m_83040_());
    }

    public static VoxelShape projectileShapeFor(BlockGetter level, BlockPos pos) {
        if (level instanceof Level world) {
            return PROJECTILE_SHAPES.getOrDefault(key(world, pos), Shapes.m_83040_());
        }

        return PROJECTILE_SHAPES_BY_POS.getOrDefault(pos, Shapes.m_83040_());
    }

    /**
     * The single map feeds both the movement and the projectile tables.
     */
    public static void putAll(Level level, Map<BlockPos, VoxelShape> shapes) {
        putAll(level, shapes, shapes);
    }

    public static void putAll(
            Level level,
            Map<BlockPos, VoxelShape> movementShapes,
            Map<BlockPos, VoxelShape> projectileShapes
    ) {
        // Without a level no Key can be built, so nothing is written to either pair.
        if (level == null) {
            return;
        }

        putShapes(level, movementShapes, MOVEMENT_SHAPES, MOVEMENT_SHAPES_BY_POS);
        putShapes(level, projectileShapes, PROJECTILE_SHAPES, PROJECTILE_SHAPES_BY_POS);
    }

    private static void putShapes(
            Level level,
            Map<BlockPos, VoxelShape> shapes,
            Map<Key, VoxelShape> indexed,
            Map<BlockPos, VoxelShape> fallback
    ) {
        if (shapes == null || shapes.isEmpty()) {
            return;
        }

        for (Map.Entry<BlockPos, VoxelShape> entry : shapes.entrySet()) {
            // Null shapes and shapes for which m_83281_() is true are skipped, leaving any earlier
            // entry for that position untouched.
            if (entry.getValue() == null || entry.getValue().m_83281_()) {
                continue;
            }

            // Both maps key on the m_7949_() copy, the same form removeAll builds, so later
            // removals match; a repeated position overwrites the older shape.
            BlockPos pos = entry.getKey().m_7949_();
            indexed.put(key(level, pos), entry.getValue());
            fallback.put(pos, entry.getValue());
        }
    }

    public static void removeAll(Level level, Iterable<BlockPos> positions) {
        if (level == null || positions == null) {
            return;
        }

        for (BlockPos pos : positions) {
            BlockPos immutablePos = pos.m_7949_();
            // The keyed entries are removed before the rebuild, otherwise rebuildFallbackShape
            // would find them and restore the shape just removed.
            MOVEMENT_SHAPES.remove(key(level, immutablePos));
            PROJECTILE_SHAPES.remove(key(level, immutablePos));
            rebuildFallbackShape(immutablePos, MOVEMENT_SHAPES, MOVEMENT_SHAPES_BY_POS);
            rebuildFallbackShape(immutablePos, PROJECTILE_SHAPES, PROJECTILE_SHAPES_BY_POS);
        }
    }

    public static void clear(Level level) {
        if (level == null) {
            return;
        }

        clear(level, MOVEMENT_SHAPES, MOVEMENT_SHAPES_BY_POS);
        clear(level, PROJECTILE_SHAPES, PROJECTILE_SHAPES_BY_POS);
    }

    public static void clearAll() {
        MOVEMENT_SHAPES.clear();
        PROJECTILE_SHAPES.clear();
        MOVEMENT_SHAPES_BY_POS.clear();
        PROJECTILE_SHAPES_BY_POS.clear();
    }

    private static void clear(
            Level level,
            Map<Key, VoxelShape> indexed,
            Map<BlockPos, VoxelShape> fallback
    ) {
        ResourceKey<Level> dimension = level.m_46472_();
        boolean clientSide = level.f_46443_;
        // Positions are gathered first and rebuilt after the loop, because rebuildFallbackShape
        // scans the same indexed map this loop is removing from.
        Set<BlockPos> removed = ConcurrentHashMap.newKeySet();

        Iterator<Key> iterator = indexed.keySet().iterator();
        while (iterator.hasNext()) {
            Key key = iterator.next();
            // The match is on dimension and side, not on Level identity, so entries put through
            // another Level with the same dimension and side are cleared too.
            if (key.dimension().equals(dimension) && key.clientSide() == clientSide) {
                removed.add(key.pos());
                iterator.remove();
            }
        }

        for (BlockPos pos : removed) {
            rebuildFallbackShape(pos, indexed, fallback);
        }
    }

    // Keeps the position-only fallback in sync: reuse a shape still indexed for this position in another level, else drop it.
    private static void rebuildFallbackShape(
            BlockPos pos,
            Map<Key, VoxelShape> indexed,
            Map<BlockPos, VoxelShape> fallback
    ) {
        // This scans every indexed entry for each position, and when several levels hold the
        // position, ConcurrentHashMap iteration order picks the shape.
        for (Map.Entry<Key, VoxelShape> entry : indexed.entrySet()) {
            if (entry.getKey().pos().equals(pos)) {
                fallback.put(pos, entry.getValue());
                return;
            }
        }

        fallback.remove(pos);
    }

    private static Key key(Level level, BlockPos pos) {
        return new Key(level.m_46472_(), level.f_46443_, pos.m_7949_());
    }

    private record Key(ResourceKey<Level> dimension, boolean clientSide, BlockPos pos) {
    }
}
