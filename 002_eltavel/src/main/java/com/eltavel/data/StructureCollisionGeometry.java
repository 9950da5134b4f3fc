/*
 * Loads GEO model JSON from the class path and turns each cube into rotated corner points in
 * metres, from which it builds collision data. cubesFor parses a structure's bones and cubes once.
 * boxesFor and boundsFor give local bounds. worldBoundsFor and collisionPositionsFor place those
 * bounds in the world with a rotation about Y. collisionTemplateFor builds per-block AABB lists
 * for movement or projectiles, cutting openings where the texture is transparent. Five static maps
 * hold the shared state, and each is guarded by synchronizing on itself. A template or box build
 * holds its own cache lock while it fills the cube and texture caches.
 */
package com.eltavel.data;

import com.eltavel.FLPV;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** Reads structure GEO files and exposes their model footprint for collision. */
public final class StructureCollisionGeometry {
    /**
     * Minimum and maximum corners of an axis-aligned box, in metres.
     */
    public record ModelBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    // Prebuilt AABBs are cached per structure *and* rotation quarter, so the boxes are not rebuilt
    // for every lookup.
    private static final Map<FLPVStructures, List<ModelCube>> CUBE_CACHE = new EnumMap<>(FLPVStructures.class);
    /**
     * One entry per structure, built by loadBoxes. An empty list is stored as well, so a structure
     * whose model failed to load is not parsed again.
     */
    private static final Map<FLPVStructures, List<ModelBox>> BOX_CACHE = new EnumMap<>(FLPVStructures.class);
    /**
     * Movement templates keyed by structure and normalized quarter (0 to 3).
     */
    private static final Map<TemplateKey, CollisionTemplate> TEMPLATE_CACHE = new HashMap<>();
    /**
     * Projectile templates, kept apart because they leave out net cubes.
     */
    private static final Map<TemplateKey, CollisionTemplate> PROJECTILE_TEMPLATE_CACHE = new HashMap<>();
    /**
     * Only images that were read successfully are stored, so a missing or unreadable texture is
     * looked up again on each call.
     */
    private static final Map<FLPVStructures, BufferedImage> TEXTURE_CACHE = new EnumMap<>(FLPVStructures.class);
    /**
     * One GEO pixel is 1/16 metre. transformedCorners multiplies by this, so a 16-pixel cube edge
     * becomes 1.0 m.
     */
    private static final double PX = 0.0625D;
    /**
     * Tolerance used to treat sizes and extents as zero and to keep block ranges from reaching an
     * extra block at exact boundaries.
     */
    private static final double EPS = 1.0E-5D;
    /**
     * Only pixels whose alpha is exactly 0 count as clear. Alpha 1 already counts as solid.
     */
    private static final int ALPHA_TRANSPARENT_MAX = 0;
    // Cube dimensions are stored in GEO pixels. 0.25 stores 1/64 of a metre, the thickness given to
    // zero-thickness flat planes.
    private static final double FLAT_PLANE_THICKNESS = 0.25D;
    // Net models only open where a transparent area is wide enough to hold a two-pixel-radius core;
    // narrower transparent gaps stay solid.
    private static final int REGULAR_OPENING_RADIUS = 0;
    /**
     * A radius of 2 means a 5x5 window of sampled pixels must be fully clear. The sheet itself
     * must then be at least 5 samples each way. Radius 0 makes every single clear pixel an
     * opening.
     */
    private static final int NET_OPENING_RADIUS = 2;
    /**
     * Largest rectangle side, in sampled pixels, for sheets with a non-right-angle rotation. It
     * keeps the axis-aligned box of each rotated rectangle small.
     */
    private static final int ROTATED_ALPHA_TILE_SIZE = 2;

    private StructureCollisionGeometry() {}

    /** Collision AABBs in structure-local metres, before rotation and block translation. */
    public static List<ModelBox> boxesFor(FLPVStructures structure) {
        // The guard keeps null away from the EnumMap key and skips structures without a model,
        // without caching anything for them.
        if (structure == null || !structure.hasGeoModel()) return Collections.emptyList();
        // EnumMap is not thread-safe. loadBoxes runs inside the lock, so concurrent first callers
        // wait for a single parse.
        synchronized (BOX_CACHE) {
            return BOX_CACHE.computeIfAbsent(structure, StructureCollisionGeometry::loadBoxes);
        }
    }

    /** Local bounds enclosing all model boxes, or the configured footprint when there are none. */
    public static ModelBox boundsFor(FLPVStructures structure) {
        List<ModelBox> boxes = boxesFor(structure);
        if (boxes.isEmpty()) {
            // With no model boxes, the fallback is centred on the local X/Z origin and runs from
            // the floor up to the configured height.
            return new ModelBox(
                    -structure.footprintHalfLength(), 0.0D, -structure.footprintHalfDepth(),
                    structure.footprintHalfLength(), structure.height(), structure.footprintHalfDepth());
        }

        // The infinite seeds are always replaced, because the list is non-empty here.
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (ModelBox box : boxes) {
            minX = Math.min(minX, box.minX()); minY = Math.min(minY, box.minY()); minZ = Math.min(minZ, box.minZ());
            maxX = Math.max(maxX, box.maxX()); maxY = Math.max(maxY, box.maxY()); maxZ = Math.max(maxZ, box.maxZ());
        }
        return new ModelBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** World-space axis-aligned bounds of the structure placed at the given position and rotation. */
    public static AABB worldBoundsFor(FLPVStructures structure, double x, double y, double z, float rotation) {
        // A null structure gives a zero-volume box at the placement point.
        if (structure == null) return new AABB(x, y, z, x, y, z);
        List<ModelBox> boxes = boxesFor(structure);
        if (boxes.isEmpty()) {
            // Fallback path: rotate the footprint rectangle and take its axis-aligned extent. At
            // 90 degrees cos is 0 and sin is 1, so halfX becomes the half depth and halfZ the half
            // length.
            double rad = Math.toRadians(rotation);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            double absCos = Math.abs(cos);
            double absSin = Math.abs(sin);
            // Structures with a GEO model use the GEO offset, others their render offset.
            double offsetX = structure.hasGeoModel() ? structure.geoWorldXOffset() : structure.renderXOffset();
            double offsetZ = structure.hasGeoModel() ? structure.geoWorldZOffset() : structure.renderZOffset();
            // Rotates the offset with the same formula as worldCorner, so the centre follows the
            // structure's rotation.
            double centerX = x + offsetX * cos + offsetZ * sin;
            double centerZ = z - offsetX * sin + offsetZ * cos;
            double halfX = structure.footprintHalfLength() * absCos + structure.footprintHalfDepth() * absSin;
            double halfZ = structure.footprintHalfLength() * absSin + structure.footprintHalfDepth() * absCos;
            // The bottom is clamped to the placement height.
            double minY = Math.max(y, y + structure.renderYOffset() + structure.geoWorldYOffset());
            // The top is not clamped. If the offsets push it below y, the box can be inverted in
            // Y.
            double maxY = y + structure.renderYOffset() + structure.geoWorldYOffset() + structure.height();
            return new AABB(
                    centerX - halfX, minY, centerZ - halfZ,
                    centerX + halfX, maxY, centerZ + halfZ);
        }
        // Model path: take the union of all local boxes, offset it, and rotate its four plan
        // corners. The min and max of the rotated corners give the world box. At 90 degrees, local
        // x 0..2 and z 0..1 map through wx = x + lz and wz = z - lx, giving wx x..x+1 and wz
        // z-2..z.
        ModelBox b = boundsFor(structure);
        double rad = Math.toRadians(rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double minLx = structure.geoWorldXOffset() + b.minX();
        double maxLx = structure.geoWorldXOffset() + b.maxX();
        double minLz = structure.geoWorldZOffset() + b.minZ();
        double maxLz = structure.geoWorldZOffset() + b.maxZ();
        double[] wx = new double[4];
        double[] wz = new double[4];
        worldCorner(minLx, minLz, x, z, cos, sin, wx, wz, 0);
        worldCorner(maxLx, minLz, x, z, cos, sin, wx, wz, 1);
        worldCorner(minLx, maxLz, x, z, cos, sin, wx, wz, 2);
        worldCorner(maxLx, maxLz, x, z, cos, sin, wx, wz, 3);

        // Y is not rotated, only shifted by the render and GEO Y offsets. The bottom is kept at or
        // above the placement height.
        double minY = Math.max(y, y + structure.renderYOffset() + structure.geoWorldYOffset() + b.minY());
        double maxY = y + structure.renderYOffset() + structure.geoWorldYOffset() + b.maxY();
        return new AABB(min(wx), minY, min(wz), max(wx), maxY, max(wz));
    }

    /**
     * Rotation-corrected collision shapes per block, relative to the placement column. Rotated GEO
     * cubes are not reduced to one axis-aligned cover box. Templates are cached per structure and
     * rotation quarter.
     */
    public static CollisionTemplate collisionTemplateFor(FLPVStructures structure, int rotationQuarter) {
        // Movement collision keeps net cubes, either as alpha-aware sheets or as solid cubes.
        return collisionTemplateFor(structure, rotationQuarter, CollisionMode.MOVEMENT);
    }

    /**
     * Same cubes and placement as the movement template, except net cubes are left out entirely.
     */
    public static CollisionTemplate projectileCollisionTemplateFor(FLPVStructures structure, int rotationQuarter) {
        return collisionTemplateFor(structure, rotationQuarter, CollisionMode.PROJECTILE);
    }

    private static CollisionTemplate collisionTemplateFor(
            FLPVStructures structure, int rotationQuarter, CollisionMode mode) {
        if (structure == null || !structure.hasGeoModel()) {
            // Structures without a model get an empty template that is not cached. A null
            // structure is recorded with ordinal -1.
            return CollisionTemplate.empty(structure == null ? -1 : structure.ordinal(), rotationQuarter);
        }
        // floorMod maps any integer onto 0 to 3, so -1 and 3 share one entry, as do 5 and 1.
        TemplateKey key = new TemplateKey(structure, Math.floorMod(rotationQuarter, 4));
        Map<TemplateKey, CollisionTemplate> cache = mode == CollisionMode.PROJECTILE
                ? PROJECTILE_TEMPLATE_CACHE : TEMPLATE_CACHE;
        synchronized (cache) {
            // The template is built inside the cache lock. Other callers of the same mode wait
            // rather than building it twice.
            return cache.computeIfAbsent(key, ignored -> loadTemplate(key, mode));
        }
    }

    private static CollisionTemplate loadTemplate(TemplateKey key, CollisionMode mode) {
        long started = System.nanoTime();
        // The template is built at the centre of block column (0, 0) at height 0. The resulting
        // BlockPos keys are therefore offsets from the placement column, and the quarter times 90
        // gives the rotation in degrees.
        Map<BlockPos, List<AABB>> boxes = buildBoxes(key.structure(), 0.5D, 0.0D, 0.5D,
                key.rotationQuarter() * 90.0f, mode);
        // The logged part count is the total number of AABBs across all blocks.
        int parts = boxes.values().stream().mapToInt(List::size).sum();
        FLPV.LOGGER.info("Built {} collision template for {} rotation {}: {} parts in {} ms",
                mode.name().toLowerCase(Locale.ROOT),
                key.structure().name(), key.rotationQuarter(),
                parts, (System.nanoTime() - started) / 1_000_000L);
        return new CollisionTemplate(key.structure().ordinal(), key.rotationQuarter(), boxes);
    }

    private static Map<BlockPos, List<AABB>> buildBoxes(
            FLPVStructures structure, double x, double y, double z, float rotation, CollisionMode mode) {
        List<ModelCube> cubes = cubesFor(structure);
        if (cubes.isEmpty()) return Collections.emptyMap();
        Map<BlockPos, List<AABB>> mutable = new LinkedHashMap<>();
        double rad = Math.toRadians(rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        // This is always true here, because collisionTemplateFor returns early for structures
        // without a model.
        boolean alphaCollision = usesAlphaCollision(structure);
        for (ModelCube cube : cubes) {
            // Net cubes: projectiles skip them. Movement tries a sheet with the wide net opening
            // radius and falls back to the full cube when no sheet can be built.
            if (alphaCollision && cube.net()) {
                if (mode == CollisionMode.PROJECTILE
                        || addAlphaAwareSheetShapes(mutable, structure, cube, NET_OPENING_RADIUS,
                        x, y, z, cos, sin)) {
                    continue; // Projectiles ignore nets; otherwise the alpha-aware sheet was added.
                }
                addCubeShapes(mutable, structure, cube, x, y, z, cos, sin);
                continue;
            }

            // Other cubes also try a sheet first, with radius 0, so every fully transparent pixel
            // becomes a hole. When the cube is not a sheet, they fall back to plain cube shapes.
            if (alphaCollision && addAlphaAwareSheetShapes(mutable, structure, cube, REGULAR_OPENING_RADIUS,
                    x, y, z, cos, sin)) {
                continue;
            }

            addCubeShapes(mutable, structure, cube, x, y, z, cos, sin);
        }
        if (mutable.isEmpty()) return Collections.emptyMap();

        // Each block's list is frozen with List.copyOf. LinkedHashMap keeps blocks in the order
        // cubes first touched them.
        Map<BlockPos, List<AABB>> immutable = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, List<AABB>> entry : mutable.entrySet())
            immutable.put(entry.getKey(), List.copyOf(entry.getValue()));
        return Collections.unmodifiableMap(immutable);
    }

    private static boolean usesAlphaCollision(FLPVStructures structure) {
        return structure != null && structure.hasGeoModel();
    }

    /** Block positions covered by the structure's model boxes at the given placement. */
    public static List<BlockPos> collisionPositionsFor(
            FLPVStructures structure, double x, double y, double z, float rotation) {
        // Works from the per-cube local bounds in boxesFor, not from the subdivided template
        // shapes, so rotated cubes are covered by their full axis-aligned bounds.
        if (structure == null || !structure.hasGeoModel()) return Collections.emptyList();
        List<ModelBox> boxes = boxesFor(structure);
        if (boxes.isEmpty()) return Collections.emptyList();
        // Used as an insertion-ordered set. putIfAbsent drops blocks already added by an earlier
        // box.
        Map<BlockPos, BlockPos> out = new LinkedHashMap<>();
        double rad = Math.toRadians(rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        for (ModelBox box : boxes) addModelBoxPositions(out, structure, box, x, y, z, cos, sin);
        return out.isEmpty() ? Collections.emptyList() : List.copyOf(out.keySet());
    }

    private static void addModelBoxPositions(Map<BlockPos, BlockPos> out, FLPVStructures structure,
                                             ModelBox box, double x, double y, double z,
                                             double cos, double sin) {
        // The box's plan rectangle, in structure-local metres after the GEO offset.
        double minLx = structure.geoWorldXOffset() + box.minX(), maxLx = structure.geoWorldXOffset() + box.maxX();
        double minLz = structure.geoWorldZOffset() + box.minZ(), maxLz = structure.geoWorldZOffset() + box.maxZ();
        double[] wx = new double[4], wz = new double[4];
        worldCorner(minLx, minLz, x, z, cos, sin, wx, wz, 0);
        worldCorner(maxLx, minLz, x, z, cos, sin, wx, wz, 1);
        worldCorner(minLx, maxLz, x, z, cos, sin, wx, wz, 2);
        worldCorner(maxLx, maxLz, x, z, cos, sin, wx, wz, 3);
        // The rotated corners bound the search area, and one block of padding is added on each
        // side.
        int minX = (int) Math.floor(min(wx)) - 1, maxX = (int) Math.ceil(max(wx)) + 1;
        int minZ = (int) Math.floor(min(wz)) - 1, maxZ = (int) Math.ceil(max(wz)) + 1;
        double minY = Math.max(y, y + structure.renderYOffset() + structure.geoWorldYOffset() + box.minY());
        double maxY = y + structure.renderYOffset() + structure.geoWorldYOffset() + box.maxY();
        // Boxes with no height above the placement height add nothing.
        if (maxY <= minY + EPS) return;
        // Subtracting EPS keeps a top at exactly 2.0 from including block row 2.
        int y0 = (int) Math.floor(minY), y1 = (int) Math.floor(maxY - EPS);

        // Test each candidate block centre against the rotated plan rectangle; the search range is
        // padded by one block on every side.
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double wdx = bx + 0.5D - x;
                double wdz = bz + 0.5D - z;
                // Inverse of the local-to-world rotation used by worldCorner/addWorldAabb.
                double lx = wdx * cos - wdz * sin;
                // This inverts the world-to-local step, so the test below runs in the rectangle's
                // own axes.
                double lz = wdx * sin + wdz * cos;
                // Measures how much a unit square around the block centre, taken in local axes,
                // overlaps the rectangle. With lx 0.3 and a range of 0 to 2, overlapX is min(0.8,
                // 2) - max(-0.2, 0) = 0.8.
                double overlapX = Math.min(lx + 0.5D, maxLx) - Math.max(lx - 0.5D, minLx);
                double overlapZ = Math.min(lz + 0.5D, maxLz) - Math.max(lz - 0.5D, minLz);
                if (overlapX <= 0.02D || overlapZ <= 0.02D) continue; // ignore a sub-block edge sliver

                for (int by = y0; by <= y1; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz).m_7949_();
                    out.putIfAbsent(pos, pos);
                }
            }
        }
    }

    /**
     * Rotates a local plan point about Y and translates it to the placement. At 0 degrees this
     * reduces to wx = x + localX and wz = z + localZ.
     */
    private static void worldCorner(double localX, double localZ, double x, double z,
                                    double cos, double sin, double[] wx, double[] wz, int index) {
        wx[index] = x + localX * cos + localZ * sin;
        wz[index] = z - localX * sin + localZ * cos;
    }

    /**
     * One box per cube: the axis-aligned bounds of its eight fully transformed corners, in metres,
     * without the structure offsets. Cubes whose bounds are flat are dropped.
     */
    private static List<ModelBox> loadBoxes(FLPVStructures structure) {
        List<ModelCube> cubes = cubesFor(structure);
        if (cubes.isEmpty()) return Collections.emptyList();
        List<ModelBox> out = new ArrayList<>(cubes.size());
        for (ModelCube cube : cubes) {
            ModelBox b = bounds(transformedCorners(cube, 0.0D, 0.0D, 0.0D, cube.size()[0], cube.size()[1], cube.size()[2]), false);
            if (b != null) out.add(b);
        }
        return out.isEmpty() ? Collections.emptyList() : List.copyOf(out);
    }

    private static List<ModelCube> cubesFor(FLPVStructures structure) {
        // Shared by boxesFor and buildBoxes. A failed load stores an empty list, so the file is
        // not read again.
        synchronized (CUBE_CACHE) {
            return CUBE_CACHE.computeIfAbsent(structure, StructureCollisionGeometry::loadCubes);
        }
    }

    private static List<ModelCube> loadCubes(FLPVStructures structure) {
        // The GEO path of the structure is resolved under assets/flpv on the class path.
        String path = "assets/flpv/" + structure.geoPath();
        try (InputStream stream = StructureCollisionGeometry.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) return Collections.emptyList();
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // Gson throws ClassCastException when a key holds a non-array value. That exception is
            // caught as a RuntimeException below.
            JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
            if (geometry == null || geometry.isEmpty()) return Collections.emptyList();
            List<ModelCube> out = new ArrayList<>();
            for (JsonElement geometryElement : geometry) {
                JsonArray bonesJson = geometryElement.getAsJsonObject().getAsJsonArray("bones");
                if (bonesJson == null || bonesJson.isEmpty()) continue;
                // Names are looked up only within the same geometry entry. When two bones share a
                // name, the later one wins as a parent target.
                Map<String, Bone> bones = new HashMap<>();
                List<Bone> ordered = new ArrayList<>();
                for (JsonElement boneElement : bonesJson) {
                    JsonObject boneJson = boneElement.getAsJsonObject();
                    Bone b = new Bone(
                            stringOrNull(boneJson, "name"), stringOrNull(boneJson, "parent"),
                            vec3(boneJson, "pivot"), vec3(boneJson, "rotation"), boneJson.getAsJsonArray("cubes"));
                    ordered.add(b);
                    if (b.name() != null) bones.put(b.name(), b);
                }
                // Bones are processed in file order, so cube order, and with it template insertion
                // order, follows the file.
                for (Bone bone : ordered) {
                    if (bone.cubes() == null) continue;
                    List<Transform> transforms = transformsFor(bone, bones);
                    for (JsonElement c : bone.cubes()) {
                        ModelCube cube = cubeFromJson(c.getAsJsonObject(), bone, transforms);
                        if (cube != null) out.add(cube);
                    }
                }
            }
            return out.isEmpty() ? Collections.emptyList() : List.copyOf(out);
        } catch (RuntimeException | IOException ignored) {
            return Collections.emptyList();
        }
    }

    private static ModelCube cubeFromJson(JsonObject cube, Bone bone, List<Transform> transforms) {
        // vec3 returns a fresh array, so the in-place edits below do not affect other values.
        double[] origin = vec3(cube, "origin");
        double[] size = vec3(cube, "size");
        double inflate = cube.has("inflate") ? cube.get("inflate").getAsDouble() : 0.0D;

        boolean net = isNetBone(bone.name());
        for (int i = 0; i < 3; i++) {
            // A negative size on any axis rejects the whole cube.
            if (size[i] < 0.0D) return null;
            // A flat axis is given a small thickness centred on the plane. Size [16, 0, 16] with
            // origin y 8 becomes origin y 7.875 and size 0.25.
            if (size[i] <= EPS) {
                // Centre flat sheets on their origin plane.
                origin[i] -= FLAT_PLANE_THICKNESS * 0.5D;
                size[i] = FLAT_PLANE_THICKNESS;
            }
        }
        // Inflate grows every side. Origin 0, size 2 and inflate 0.5 become origin -0.5 and size
        // 3. A negative inflate can shrink a side to zero, and then the cube is dropped.
        origin[0] -= inflate;
        origin[1] -= inflate;
        origin[2] -= inflate;
        size[0] += inflate * 2.0D;
        size[1] += inflate * 2.0D;
        size[2] += inflate * 2.0D;
        if (size[0] <= 0.0D || size[1] <= 0.0D || size[2] <= 0.0D) return null;

        // A cube without its own pivot rotates about its bone's pivot.
        double[] pivot = cube.has("pivot") ? vec3(cube, "pivot") : bone.pivot();
        double[] rotation = vec3(cube, "rotation");
        // The cube counts as arbitrarily rotated if its own rotation, or any rotation in its bone
        // chain, is not a multiple of 90 degrees.
        boolean arbitrary = hasArbitraryRotation(rotation);
        for (Transform transform : transforms) arbitrary |= hasArbitraryRotation(transform.rotation());
        return new ModelCube(origin, size, pivot, rotation, transforms, arbitrary, net, faceUvs(cube));
    }

    /**
     * Matches case-insensitively on substrings, not whole names. Any bone name containing one of
     * the three markers counts as a net, and its cubes inherit that flag.
     */
    private static boolean isNetBone(String name) {
        if (name == null) return false;
        String normalized = name.toLowerCase(Locale.ROOT);
        return normalized.contains("сетка") || normalized.contains("mesh") || normalized.contains("net");
    }

    /**
     * Per-face UV rectangles exist only when "uv" is an object. With an array or a missing value
     * the map is empty, and the cube can never become an alpha-aware sheet.
     */
    private static Map<ModelFace, FaceUv> faceUvs(JsonObject cube) {
        JsonElement uvElement = cube.get("uv");
        if (uvElement == null || !uvElement.isJsonObject()) return Collections.emptyMap();
        JsonObject uv = uvElement.getAsJsonObject();
        Map<ModelFace, FaceUv> out = new EnumMap<>(ModelFace.class);
        for (ModelFace face : ModelFace.values()) {
            // getAsJsonObject returns null for a missing face, so that face is skipped.
            JsonObject faceUv = uv.getAsJsonObject(face.jsonName());
            if (faceUv == null) continue;
            double[] origin = vec2(faceUv, "uv");
            double[] size = vec2(faceUv, "uv_size");
            // uv_size may be negative for mirrored faces; only near-zero sizes are skipped.
            if (Math.abs(size[0]) <= EPS || Math.abs(size[1]) <= EPS) continue;
            out.put(face, new FaceUv(origin[0], origin[1], size[0], size[1]));
        }
        return out.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(out);
    }

    /**
     * Walks from the bone up through its parents, with the bone's own pivot and rotation first.
     * transformedCorners applies them in this order, child before parent. An unknown parent name
     * ends the chain.
     */
    private static List<Transform> transformsFor(Bone bone, Map<String, Bone> bones) {
        List<Transform> transforms = new ArrayList<>();
        for (Bone current = bone; current != null; current = current.parent() == null ? null : bones.get(current.parent()))
            transforms.add(new Transform(current.pivot(), current.rotation()));
        return transforms.isEmpty() ? Collections.emptyList() : List.copyOf(transforms);
    }

    /**
     * Returns false when the cube is not a textured sheet or its texture has no opening, and the
     * caller then adds the whole cube. Otherwise it adds only the non-opening parts and returns
     * true.
     */
    private static boolean addAlphaAwareSheetShapes(Map<BlockPos, List<AABB>> out, FLPVStructures structure,
                                                    ModelCube cube, int openingRadius,
                                                    double x, double y, double z, double cos, double sin) {
        int thin = thinAxis(cube.size());
        if (thin < 0) return false;
        ModelFace face = bestSheetFace(cube, thin);
        if (face == null) return false;
        FaceUv uv = cube.faceUvs().get(face);
        BufferedImage texture = textureFor(structure);
        if (uv == null || texture == null) return false;

        // The sample grid matches the UV size in texture pixels, rounded and clamped to 1 to 256.
        // A mirrored width of -12 gives 12 columns.
        int resolutionU = Math.max(1, Math.min(256, (int) Math.round(Math.abs(uv.width()))));
        int resolutionV = Math.max(1, Math.min(256, (int) Math.round(Math.abs(uv.height()))));
        // The grid must fit at least one fully clear core. With radius 2 it needs 5 samples each
        // way.
        if (resolutionU < (openingRadius * 2) + 1 || resolutionV < (openingRadius * 2) + 1) return false;

        boolean[][] clear = sampleTransparency(texture, uv, resolutionU, resolutionV);
        boolean[][] keepAsOpening = largeTransparentOpenings(clear, resolutionU, resolutionV, openingRadius);
        // Without any opening the sheet is not used, and the cube takes the plain cube path
        // instead.
        if (!containsTrue(keepAsOpening)) return false;

        // Greedily merge the remaining pixels into rectangles. Rotated sheets are limited to small
        // tiles because each rectangle becomes an axis-aligned box.
        boolean[][] used = new boolean[resolutionV][resolutionU];
        for (int v = 0; v < resolutionV; v++) {
            for (int u = 0; u < resolutionU; u++) {
                if (keepAsOpening[v][u] || used[v][u]) continue;

                // Unrotated sheets merge without limit, while rotated ones stop at 2x2 samples.
                int maxSpan = cube.arbitraryRotation() ? ROTATED_ALPHA_TILE_SIZE : Integer.MAX_VALUE;
                // Grows right along the row while samples are solid and unused. It then grows down
                // while the whole width stays solid and unused. On an open 4x3 area with no limit
                // this yields one 4x3 rectangle.
                int width = 1;
                while (width < maxSpan && u + width < resolutionU
                        && !keepAsOpening[v][u + width] && !used[v][u + width]) width++;
                int height = 1;
                outer:
                while (height < maxSpan && v + height < resolutionV) {
                    for (int px = 0; px < width; px++) {
                        if (keepAsOpening[v + height][u + px] || used[v + height][u + px]) break outer;
                    }
                    height++;
                }

                for (int py = 0; py < height; py++)
                    for (int px = 0; px < width; px++) used[v + py][u + px] = true;
                // Pixel bounds become fractions of the face, for example columns 2 to 6 of 8 give
                // 0.25 to 0.75.
                addSheetRectangle(out, structure, cube, face,
                        u / (double) resolutionU, (u + width) / (double) resolutionU,
                        v / (double) resolutionV, (v + height) / (double) resolutionV,
                        x, y, z, cos, sin);
            }
        }
        return true;
    }

    /** The smallest axis, or -1 when either other axis is shorter than one pixel. */
    private static int thinAxis(double[] size) {
        // Ties keep the earlier axis, because the comparison is strict. Size [16, 0.25, 16] gives
        // axis 1.
        int axis = 0;
        if (size[1] < size[axis]) axis = 1;
        if (size[2] < size[axis]) axis = 2;
        int other1 = (axis + 1) % 3;
        int other2 = (axis + 2) % 3;
        if (size[other1] < 1.0D || size[other2] < 1.0D) return -1;
        return axis;
    }

    /**
     * Picks between the two faces that lie across the thin axis, choosing the one with the larger
     * UV area. The first candidate wins a tie, and null means neither face has UVs.
     */
    private static ModelFace bestSheetFace(ModelCube cube, int thinAxis) {
        ModelFace[] candidates;
        switch (thinAxis) {
            case 0 -> candidates = new ModelFace[]{ModelFace.WEST, ModelFace.EAST};
            case 1 -> candidates = new ModelFace[]{ModelFace.UP, ModelFace.DOWN};
            default -> candidates = new ModelFace[]{ModelFace.NORTH, ModelFace.SOUTH};
        }
        ModelFace best = null;
        double bestAreaUv = 0.0D;
        for (ModelFace candidate : candidates) {
            FaceUv uv = cube.faceUvs().get(candidate);
            if (uv == null) continue;
            double area = Math.abs(uv.width() * uv.height());
            if (area > bestAreaUv) {
                bestAreaUv = area;
                best = candidate;
            }
        }
        return best;
    }

    private static BufferedImage textureFor(FLPVStructures structure) {
        synchronized (TEXTURE_CACHE) {
            // Only successful reads are stored, so a missing texture is retried on every call.
            BufferedImage cached = TEXTURE_CACHE.get(structure);
            if (cached != null) return cached;
            String path = "assets/flpv/" + structure.texturePath();
            try (InputStream stream = StructureCollisionGeometry.class.getClassLoader().getResourceAsStream(path)) {
                // ImageIO.read returns null for a format it cannot decode.
                BufferedImage image = stream == null ? null : ImageIO.read(stream);
                if (image != null) TEXTURE_CACHE.put(structure, image);
                return image;
            } catch (IOException ignored) {
                return null;
            }
        }
    }

    /**
     * Samples each grid cell at its centre. A negative UV size walks backwards through the
     * texture. With u 10, width -4 and 4 columns, column 0 reads 10 + 0.5 * -4 / 4 = 9.5, which is
     * pixel 9. Samples outside the image stay false, that is solid.
     */
    private static boolean[][] sampleTransparency(BufferedImage image, FaceUv uv, int width, int height) {
        boolean[][] clear = new boolean[height][width];
        for (int v = 0; v < height; v++) {
            double sourceV = uv.v() + ((v + 0.5D) * uv.height() / height);
            int py = (int) Math.floor(sourceV);
            for (int u = 0; u < width; u++) {
                double sourceU = uv.u() + ((u + 0.5D) * uv.width() / width);
                int px = (int) Math.floor(sourceU);
                if (px < 0 || px >= image.getWidth() || py < 0 || py >= image.getHeight()) continue;
                int argb = image.getRGB(px, py);
                clear[v][u] = (argb >>> 24) <= ALPHA_TRANSPARENT_MAX;
            }
        }
        return clear;
    }

    /**
     * Marks transparent pixels lying within radius of a fully transparent square core. Thin
     * transparent gaps therefore remain collidable while broad holes in the same texture are omitted.
     */
    private static boolean[][] largeTransparentOpenings(boolean[][] clear, int width, int height, int radius) {
        // First pass: a cell is a core centre when its whole (2r+1)-square window is clear. Cells
        // closer than r to the border can never be centres.
        boolean[][] robustClear = new boolean[height][width];
        for (int v = radius; v < height - radius; v++)
            for (int u = radius; u < width - radius; u++) {
                boolean allClear = true;
                for (int py = -radius; py <= radius && allClear; py++)
                    for (int px = -radius; px <= radius; px++) {
                        if (!clear[v + py][u + px]) {
                            allClear = false;
                            break;
                        }
                    }
                robustClear[v][u] = allClear;
            }

        // Second pass: a clear cell becomes an opening when a core centre lies within r on both
        // axes. A 3-sample-wide clear gap with r 2 has no 5x5 core, so it stays solid. With r 0
        // the openings are exactly the clear cells.
        boolean[][] openings = new boolean[height][width];
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                if (!clear[v][u]) continue;
                for (int py = -radius; py <= radius && !openings[v][u]; py++) {
                    int source = v + py;
                    if (source < 0 || source >= height) continue;
                    for (int px = -radius; px <= radius; px++) {
                        int sourceU = u + px;
                        if (sourceU >= 0 && sourceU < width && robustClear[source][sourceU]) {
                            openings[v][u] = true;
                            break;
                        }
                    }
                }
            }
        }
        return openings;
    }

    private static boolean containsTrue(boolean[][] values) {
        for (boolean[] row : values) for (boolean value : row) if (value) return true;
        return false;
    }

    /**
     * Maps a face rectangle to a sub-box of the cube in GEO pixels, spanning the full thickness
     * along the face normal. V runs from the top of the texture, so for the vertical faces Y uses
     * 1 - v1. On NORTH with a cube height of 16, v 0 to 0.25 gives oy 12 and sy 4, which is the
     * top quarter.
     */
    private static void addSheetRectangle(Map<BlockPos, List<AABB>> out, FLPVStructures structure,
                                          ModelCube cube, ModelFace face, double u0, double u1,
                                          double v0, double v1,
                                          double x, double y, double z, double cos, double sin) {
        double ox, oy, oz, sx, sy, sz;
        switch (face) {
            case WEST, EAST -> {
                ox = 0.0D; sx = cube.size()[0];
                oy = (1.0D - v1) * cube.size()[1]; sy = (v1 - v0) * cube.size()[1];
                oz = u0 * cube.size()[2]; sz = (u1 - u0) * cube.size()[2];
            }
            case NORTH -> {
                ox = u0 * cube.size()[0]; sx = (u1 - u0) * cube.size()[0];
                oy = (1.0D - v1) * cube.size()[1]; sy = (v1 - v0) * cube.size()[1];
                oz = 0.0D; sz = cube.size()[2];
            }
            case SOUTH -> {
                // SOUTH mirrors U along X, so u 0 to 0.25 covers the high-X end of the cube.
                ox = (1.0D - u1) * cube.size()[0]; sx = (u1 - u0) * cube.size()[0];
                oy = (1.0D - v1) * cube.size()[1]; sy = (v1 - v0) * cube.size()[1];
                oz = 0.0D; sz = cube.size()[2];
            }
            case UP -> {
                ox = u0 * cube.size()[0]; sx = (u1 - u0) * cube.size()[0];
                oy = 0.0D; sy = cube.size()[1];
                // UP flips V along Z, while DOWN below uses V directly.
                oz = (1.0D - v1) * cube.size()[2]; sz = (v1 - v0) * cube.size()[2];
            }
            case DOWN -> {
                ox = u0 * cube.size()[0]; sx = (u1 - u0) * cube.size()[0];
                oy = 0.0D; sy = cube.size()[1];
                oz = v0 * cube.size()[2]; sz = (v1 - v0) * cube.size()[2];
            }
            // This branch is never reached, since the cases above cover all six faces. It lets the
            // compiler treat the six locals as assigned.
            default -> throw new IllegalStateException("Unsupported model face: " + face);
        }
        addWorldAabb(out, structure, transformedCorners(cube, ox, oy, oz, sx, sy, sz),
                x, y, z, cos, sin);
    }

    private static void addCubeShapes(Map<BlockPos, List<AABB>> out, FLPVStructures structure, ModelCube cube,
                                      double x, double y, double z, double cos, double sin) {
        // Right-angle cubes stay one box. Rotated cubes are split into small pieces so the stair-steps
        // follow the slope instead of one oversized axis-aligned box.
        double subdivision = cube.arbitraryRotation() ? voxelStepPixels(structure) : maxComponent(cube.size());
        // The EPS margin stops floating-point accumulation from adding a near-empty last piece.
        for (double ox = 0.0D; ox < cube.size()[0] - EPS; ox += subdivision) {
            double sx = Math.min(subdivision, cube.size()[0] - ox);
            for (double oy = 0.0D; oy < cube.size()[1] - EPS; oy += subdivision) {
                double sy = Math.min(subdivision, cube.size()[1] - oy);
                for (double oz = 0.0D; oz < cube.size()[2] - EPS; oz += subdivision) {
                    double sz = Math.min(subdivision, cube.size()[2] - oz);
                    double[][] modelCorners = transformedCorners(cube, ox, oy, oz, sx, sy, sz);
                    addWorldAabb(out, structure, modelCorners, x, y, z, cos, sin);
                }
            }
        }
    }

    /**
     * Takes the world axis-aligned bounds of the eight corners after the Y-axis rotation and the
     * structure offsets. Rotated sub-boxes therefore grow to cover their rotated extent.
     */
    private static void addWorldAabb(Map<BlockPos, List<AABB>> out, FLPVStructures structure,
                                     double[][] modelCorners, double x, double y, double z,
                                     double cos, double sin) {
        double minWx = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minWz = Double.POSITIVE_INFINITY;
        double maxWx = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxWz = Double.NEGATIVE_INFINITY;
        for (double[] corner : modelCorners) {
            double lx = structure.geoWorldXOffset() + corner[0];
            double lz = structure.geoWorldZOffset() + corner[2];
            double wx = x + lx * cos + lz * sin;
            double wy = y + structure.renderYOffset() + structure.geoWorldYOffset() + corner[1];
            double wz = z - lx * sin + lz * cos;
            minWx = Math.min(minWx, wx); minY = Math.min(minY, wy); minWz = Math.min(minWz, wz);
            maxWx = Math.max(maxWx, wx); maxY = Math.max(maxY, wy); maxWz = Math.max(maxWz, wz);
        }
        minY = Math.max(minY, y); // clamp to the placement height
        // Pieces that are flat, or lie entirely below the placement height, are dropped.
        if (maxY <= minY + EPS || maxWx <= minWx + EPS || maxWz <= minWz + EPS) return;

        // A GEO cube can cross several world blocks after rotation; split it into per-block parts.
        addSplitBox(out, minWx, minY, minWz, maxWx, maxY, maxWz);
    }

    /**
     * Cuts a world box at block boundaries. Each part is stored relative to its block's minimum
     * corner, in the range 0 to 1. X from 0.5 to 1.5 gives block 0 the range 0.5 to 1 and block 1
     * the range 0 to 0.5.
     */
    private static void addSplitBox(Map<BlockPos, List<AABB>> out,
                                    double minX, double minY, double minZ,
                                    double maxX, double maxY, double maxZ) {
        int bx0 = (int) Math.floor(minX), by0 = (int) Math.floor(minY), bz0 = (int) Math.floor(minZ);
        // Subtracting EPS keeps a maximum lying exactly on a block boundary from adding an empty
        // next block.
        int bx1 = (int) Math.floor(maxX - EPS), by1 = (int) Math.floor(maxY - EPS), bz1 = (int) Math.floor(maxZ - EPS);
        for (int bx = bx0; bx <= bx1; bx++) {
            for (int by = by0; by <= by1; by++) {
                for (int bz = bz0; bz <= bz1; bz++) {
                    double lx0 = clamp01(Math.max(minX, bx) - bx);
                    double ly0 = clamp01(Math.max(minY, by) - by);
                    double lz0 = clamp01(Math.max(minZ, bz) - bz);
                    double lx1 = clamp01(Math.min(maxX, bx + 1.0D) - bx);
                    double ly1 = clamp01(Math.min(maxY, by + 1.0D) - by);
                    double lz1 = clamp01(Math.min(maxZ, bz + 1.0D) - bz);
                    if (lx1 <= lx0 + EPS || ly1 <= ly0 + EPS || lz1 <= lz0 + EPS) continue;
                    BlockPos pos = new BlockPos(bx, by, bz).m_7949_();
                    AABB part = new AABB(lx0, ly0, lz0, lx1, ly1, lz1);
                    // Several parts can land in one block, and they are appended to that block's
                    // list.
                    out.computeIfAbsent(pos, ignored -> new ArrayList<>()).add(part);
                }
            }
        }
    }

    /**
     * Builds the eight corners of a sub-box given in GEO pixels relative to the cube origin. Each
     * corner is rotated by the cube about its pivot, then by each bone in the chain, and finally
     * scaled to metres.
     */
    private static double[][] transformedCorners(ModelCube cube, double ox, double oy, double oz,
                                                 double sx, double sy, double sz) {
        double[][] corners = new double[8][3];
        int index = 0;
        for (int xIndex = 0; xIndex <= 1; xIndex++) {
            for (int yIndex = 0; yIndex <= 1; yIndex++) {
                for (int zIndex = 0; zIndex <= 1; zIndex++) {
                    double[] point = new double[]{
                            cube.origin()[0] + ox + sx * xIndex,
                            cube.origin()[1] + oy + sy * yIndex,
                            cube.origin()[2] + oz + sz * zIndex};
                    point = rotateAround(point, cube.pivot(), cube.rotation());
                    for (Transform transform : cube.transforms())
                        point = rotateAround(point, transform.pivot(), transform.rotation());
                    corners[index++] = new double[]{point[0] * PX, point[1] * PX, point[2] * PX};
                }
            }
        }
        return corners;
    }

    /**
     * Returns null when the corners span almost nothing on any axis, so flat results are skipped.
     */
    private static ModelBox bounds(double[][] corners, boolean worldSpace) {
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (double[] p : corners) {
            minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]); minZ = Math.min(minZ, p[2]);
            maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]); maxZ = Math.max(maxZ, p[2]);
        }
        if (maxX <= minX + EPS || maxY <= minY + EPS || maxZ <= minZ + EPS) return null;
        return new ModelBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Edge length in GEO pixels of the pieces a rotated cube is split into. */
    private static double voxelStepPixels(FLPVStructures structure) {
        // Steps of 4 pixels give 0.25 m pieces. AMMO, MAINTENANCE and SAND_BLOCKS use 8 pixels,
        // which is 0.5 m, and every other structure uses 4.
        if (structure == FLPVStructures.RADIO || structure == FLPVStructures.RADIO_RELAY_STATION
                || structure == FLPVStructures.MAIN_TENT_STRUCTURE) return 4.0D;
        if (structure == FLPVStructures.AMMO || structure == FLPVStructures.MAINTENANCE) return 8.0D;
        if (structure == FLPVStructures.SAND_BLOCKS) return 8.0D;
        if (structure == FLPVStructures.SANDBAGS_LOW || structure == FLPVStructures.SANDBAGS_WALL) return 4.0D;
        return 4.0D;
    }

    /**
     * The floor of 1 keeps the subdivision step positive even for a cube smaller than one pixel.
     */
    private static double maxComponent(double[] values) {
        return Math.max(1.0D, Math.max(values[0], Math.max(values[1], values[2])));
    }

    /**
     * Expects a non-empty array. The callers here always pass four corners.
     */
    private static double min(double[] values) {
        double result = values[0];
        for (int i = 1; i < values.length; i++) result = Math.min(result, values[i]);
        return result;
    }

    private static double max(double[] values) {
        double result = values[0];
        for (int i = 1; i < values.length; i++) result = Math.max(result, values[i]);
        return result;
    }

    /**
     * Limits a block-relative coordinate to the block's unit range.
     */
    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    private static boolean isGridAligned(double x, double y, double z) {
        return isNearInteger(x - 0.5D) && isNearInteger(y) && isNearInteger(z - 0.5D);
    }

    private static boolean isQuarterTurn(float rotation) {
        if (!Float.isFinite(rotation)) return false;
        float normalized = ((rotation % 360.0F) + 360.0F) % 360.0F;
        return Math.abs(normalized - Math.round(normalized / 90.0F) * 90.0F) < 0.001F;
    }

    private static int quarterTurn(float rotation) {
        float normalized = ((rotation % 360.0F) + 360.0F) % 360.0F;
        return Math.floorMod(Math.round(normalized / 90.0F), 4);
    }

    private static boolean isNearInteger(double value) {
        return Math.abs(value - Math.rint(value)) < 0.0001D;
    }

    /**
     * A single off-grid angle on any axis makes the whole rotation arbitrary.
     */
    private static boolean hasArbitraryRotation(double[] rotation) {
        return !isRightAngle(rotation[0]) || !isRightAngle(rotation[1]) || !isRightAngle(rotation[2]);
    }

    /**
     * The Java % operator keeps the sign, so abs is taken first, and -90 gives 0. The second test
     * catches a remainder just under 90 from floating error. A 45-degree angle fails both tests.
     */
    private static boolean isRightAngle(double angle) {
        double remainder = Math.abs(angle % 90.0D);
        return remainder < 0.0001D || Math.abs(remainder - 90.0D) < 0.0001D;
    }

    /** Rotates a point around a pivot, applying the X, then Y, then Z rotation in degrees. */
    private static double[] rotateAround(double[] point, double[] pivot, double[] rotation) {
        if (isZero(rotation)) return point;
        double x = point[0] - pivot[0], y = point[1] - pivot[1], z = point[2] - pivot[2];
        // The X and Z angles are negated before use, while Y is used as given. A Y rotation of 90
        // sends the offset (1, 0, 0) to (0, 0, -1).
        if (rotation[0] != 0.0D) {
            double rad = Math.toRadians(-rotation[0]);
            double cos = Math.cos(rad), sin = Math.sin(rad);
            double oldY = y, oldZ = z;
            y = oldY * cos - oldZ * sin;
            z = oldY * sin + oldZ * cos;
        }
        if (rotation[1] != 0.0D) {
            double rad = Math.toRadians(rotation[1]);
            double cos = Math.cos(rad), sin = Math.sin(rad);
            double oldX = x, oldZ = z;
            x = oldX * cos + oldZ * sin;
            z = -oldX * sin + oldZ * cos;
        }
        if (rotation[2] != 0.0D) {
            double rad = Math.toRadians(-rotation[2]);
            double cos = Math.cos(rad), sin = Math.sin(rad);
            double oldX = x, oldY = y;
            x = oldX * cos - oldY * sin;
            y = oldX * sin + oldY * cos;
        }
        // Offsets are rotated about the pivot and then moved back. Zero rotation returns the input
        // array itself.
        return new double[]{x + pivot[0], y + pivot[1], z + pivot[2]};
    }

    private static boolean isZero(double[] vec) {
        return vec[0] == 0.0D && vec[1] == 0.0D && vec[2] == 0.0D;
    }

    /**
     * Both a missing key and an explicit JSON null give null.
     */
    private static String stringOrNull(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * A missing or short array gives a fresh zero vector, so absent rotations are treated as no
     * rotation. Elements after the third are ignored.
     */
    private static double[] vec3(JsonObject object, String key) {
        JsonArray array = object.getAsJsonArray(key);
        if (array == null || array.size() < 3) return new double[]{0.0D, 0.0D, 0.0D};
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()};
    }

    private static double[] vec2(JsonObject object, String key) {
        JsonArray array = object.getAsJsonArray(key);
        if (array == null || array.size() < 2) return new double[]{0.0D, 0.0D};
        return new double[]{array.get(0).getAsDouble(), array.get(1).getAsDouble()};
    }

    /**
     * The cubes are kept as raw JSON and parsed only after every bone in the geometry is known, so
     * parents can be resolved.
     */
    private record Bone(String name, String parent, double[] pivot, double[] rotation, JsonArray cubes) {}
    private record Transform(double[] pivot, double[] rotation) {}
    /**
     * Each face's key in a cube's UV object.
     */
    private enum ModelFace {
        NORTH("north"), EAST("east"), SOUTH("south"), WEST("west"), UP("up"), DOWN("down");

        private final String jsonName;

        ModelFace(String jsonName) { this.jsonName = jsonName; }

        private String jsonName() { return jsonName; }
    }
    /**
     * Origin and size in texture pixels. A negative width or height marks a mirrored face.
     */
    private record FaceUv(double u, double v, double width, double height) {}
    /**
     * Origin and size are in GEO pixels, after flat-plane thickening and inflate are applied.
     */
    private record ModelCube(double[] origin, double[] size, double[] pivot, double[] rotation,
                             List<Transform> transforms, boolean arbitraryRotation, boolean net,
                             Map<ModelFace, FaceUv> faceUvs) {}
    /**
     * Record equality makes this a map key. The quarter is already normalized to 0 to 3 when the
     * key is built.
     */
    private record TemplateKey(FLPVStructures structure, int rotationQuarter) {}
    private enum CollisionMode { MOVEMENT, PROJECTILE }

    /** Immutable cached collision boxes as integer block offsets from their placement column. */
    public static final class CollisionTemplate {
        /**
         * The value is -1 when the template was requested for a null structure.
         */
        private final int structureOrdinal;
        private final int rotationQuarter;
        private final Map<BlockPos, List<AABB>> relativeBoxes;

        private CollisionTemplate(int structureOrdinal, int rotationQuarter, Map<BlockPos, List<AABB>> relativeBoxes) {
            this.structureOrdinal = structureOrdinal;
            // Normalized here as well, so templates made by empty() carry a quarter from 0 to 3.
            this.rotationQuarter = Math.floorMod(rotationQuarter, 4);
            // The map is copied into a new LinkedHashMap, which keeps the block order from
            // buildBoxes and wraps it against changes.
            this.relativeBoxes = relativeBoxes.isEmpty() ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(relativeBoxes));
        }

        private static CollisionTemplate empty(int structureOrdinal, int rotationQuarter) {
            return new CollisionTemplate(structureOrdinal, rotationQuarter, Collections.emptyMap());
        }

        public int structureOrdinal() { return structureOrdinal; }
        public int rotationQuarter() { return rotationQuarter; }
        public Map<BlockPos, List<AABB>> relativeBoxes() { return relativeBoxes; }
    }
}
