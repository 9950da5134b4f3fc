/*
 * Turns a structure's geo.json into a cached list of line segments and draws them in one colour.
 * Loading reads the file from the class path and indexes bones by name. For each cube it builds
 * eight corners, inflates them, rotates them around the cube pivot and then up the bone parent
 * chain, and scales them from pixels to blocks. Each face adds four edges and one diagonal. render
 * fetches segments through the locked cache, shifts the pose by the structure's geo world offset
 * and flushes the line batch.
 */
package com.eltavel.client.render;

import com.eltavel.data.FLPVStructures;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Dibuja como líneas las aristas (y una diagonal por cara) de los cubos del
 * .geo.json de una estructura de construcción, aplicando las rotaciones de
 * cubos y huesos. Los segmentos se cachean por estructura.
 */
public final class BuildStructureWireframeRenderer {

    private BuildStructureWireframeRenderer() {}

    /**
     * Dibuja el wireframe de la estructura con el color y alpha dados.
     *
     * @return true si dibujó; false si la estructura no tiene modelo o no se
     *         obtuvo ningún segmento (archivo ausente o no parseable).
     */
    public static boolean render(FLPVStructures structure, PoseStack pose,
                                 MultiBufferSource.BufferSource buffer,
                                 float r, float g, float b, float a) {
        // Structures without a geo model return false before the cache or the pose is touched.
        if (!structure.hasGeoModel()) return false;

        List<Segment> segments = segmentsFor(structure);
        // An empty list also covers missing or unparseable files, which loadSegments turns into an
        // empty list; that result is cached too, so the file is not read again.
        if (segments.isEmpty()) return false;

        pose.m_85836_();
        pose.m_85837_(
                structure.geoWorldXOffset(),
                structure.geoWorldYOffset(),
                structure.geoWorldZOffset()
        );
        // The segment coordinates are in blocks, relative to the geo world offset just applied.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110504_());
        for (Segment segment : segments) {
            line(pose, consumer, segment.a(), segment.b(), r, g, b, a);
        }
        pose.m_85849_();

        // Cierra el batch de líneas.
        buffer.m_109912_(RenderType.m_110504_());
        // The pop and the flush have both run by this point, so the caller's pose and line batch
        // are back in order.
        return true;
    }

    private static List<Segment> segmentsFor(FLPVStructures structure) {
        synchronized (CACHE) {
            // computeIfAbsent runs loadSegments at most once per structure while the lock is held,
            // so concurrent callers wait for one load; the EnumMap itself does no locking.
            return CACHE.computeIfAbsent(structure, BuildStructureWireframeRenderer::loadSegments);
        }
    }

    private static List<Segment> loadSegments(FLPVStructures structure) {
        // geoPath is relative to assets/flpv, so geo/structures/x.geo.json is read from
        // assets/flpv/geo/structures/x.geo.json on the class path.
        String resourcePath = "assets/flpv/" + structure.geoPath();
        try (InputStream stream = BuildStructureWireframeRenderer.class
                .getClassLoader().getResourceAsStream(resourcePath)) {
            // A missing resource gives an empty list, not an error.
            if (stream == null) return Collections.emptyList();
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // Several geometry entries are allowed, and their segments all go into one list.
            JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
            if (geometry == null || geometry.isEmpty()) return Collections.emptyList();

            List<Segment> out = new ArrayList<>();
            for (JsonElement geometryEntry : geometry) {
                JsonObject geometryJson = geometryEntry.getAsJsonObject();
                JsonArray bonesJson = geometryJson.getAsJsonArray("bones");
                if (bonesJson == null || bonesJson.isEmpty()) continue;

                // Bones are kept by name for parent lookups and in file order for walking cubes; a
                // bone with no name still has its cubes drawn but can't be a parent, and a
                // repeated name keeps the last bone in the map.
                Map<String, Bone> bones = new HashMap<>();
                List<Bone> orderedBones = new ArrayList<>();
                for (JsonElement boneElement : bonesJson) {
                    JsonObject boneJson = boneElement.getAsJsonObject();
                    Bone bone = new Bone(
                            stringOrNull(boneJson, "name"),
                            stringOrNull(boneJson, "parent"),
                            vec3(boneJson, "pivot"),
                            vec3(boneJson, "rotation"),
                            boneJson.getAsJsonArray("cubes")
                    );
                    orderedBones.add(bone);
                    if (bone.name() != null) bones.put(bone.name(), bone);
                }

                // Cubes are handled only after every bone of this geometry has been read, so a
                // parent listed after its child is still found.
                for (Bone bone : orderedBones) {
                    if (bone.cubes() == null) continue;
                    for (JsonElement cubeElement : bone.cubes()) {
                        addCubeSegments(bones, bone, cubeElement.getAsJsonObject(), out);
                    }
                }
            }
            // The result is an unmodifiable copy, so the cached list can't be changed through a
            // caller.
            return out.isEmpty() ? Collections.emptyList() : List.copyOf(out);
        } catch (RuntimeException | IOException ignored) {
            return Collections.emptyList();
        }
    }

    private static void addCubeSegments(Map<String, Bone> bones, Bone bone,
                                        JsonObject cube, List<Segment> out) {
        double[] origin = vec3(cube, "origin");
        double[] size = vec3(cube, "size");
        // Inflate defaults to 0, and a cube with any size component at or below zero is skipped
        // before inflation is added.
        double inflate = cube.has("inflate") ? cube.get("inflate").getAsDouble() : 0.0;
        if (size[0] <= 0 || size[1] <= 0 || size[2] <= 0) return;

        // Inflation grows the box on every side: origin (0,0,0) and size (2,2,2) with inflate 0.5
        // become origin (-0.5,-0.5,-0.5) and size (3,3,3).
        origin[0] -= inflate;
        origin[1] -= inflate;
        origin[2] -= inflate;
        size[0] += inflate * 2.0;
        size[1] += inflate * 2.0;
        size[2] += inflate * 2.0;

        // The cube's own pivot wins over the bone's pivot, and a missing rotation reads as zero,
        // which rotateAround skips.
        double[] cubePivot = cube.has("pivot") ? vec3(cube, "pivot") : bone.pivot();
        double[] cubeRotation = vec3(cube, "rotation");

        Point[] corners = new Point[8];
        for (int xi = 0; xi <= 1; xi++) {
            for (int yi = 0; yi <= 1; yi++) {
                for (int zi = 0; zi <= 1; zi++) {
                    double[] point = new double[] {
                            origin[0] + size[0] * xi,
                            origin[1] + size[1] * yi,
                            origin[2] + size[2] * zi
                    };
                    // Order matters here: the cube's own rotation comes first, then the bone's,
                    // then each ancestor's, from innermost to outermost.
                    point = rotateAround(point, cubePivot, cubeRotation);
                    point = applyBoneRotations(point, bone, bones);
                    // Coordinates stay in pixels until this point, and PX divides them by 16, so a
                    // 16-pixel edge becomes 1 block.
                    corners[index(xi, yi, zi)] = new Point(
                            point[0] * PX,
                            point[1] * PX,
                            point[2] * PX
                    );
                }
            }
        }

        // FACES gives six corner loops using the indices built above.
        for (int[] face : FACES) {
            addFaceSegments(corners, face, out);
        }
    }

    private static void addFaceSegments(Point[] c, int[] face, List<Segment> out) {
        addSegment(c[face[0]], c[face[1]], out);
        addSegment(c[face[1]], c[face[2]], out);
        addSegment(c[face[2]], c[face[3]], out);
        addSegment(c[face[3]], c[face[0]], out);
        // The fifth segment is the diagonal from the first corner to the third, and edges shared
        // by neighbouring faces are added again, so each cube yields up to 30 segments.
        addSegment(c[face[0]], c[face[2]], out);
    }

    private static void addSegment(Point a, Point b, List<Segment> out) {
        // Segments with equal endpoints are dropped, as happens when a negative inflate brings a
        // size to zero, for example size 2 with inflate -1.
        if (a == null || b == null || a.equals(b)) return;
        out.add(new Segment(a, b));
    }

    private static int index(int x, int y, int z) {
        // The flags are packed as bits x=4, y=2, z=1, so index(1,0,1) is 5 and index(1,1,0) is 6.
        return (x * 4) + (y * 2) + z;
    }

    private static void line(PoseStack pose, VertexConsumer consumer, Point a, Point b,
                             float r, float g, float blue, float alpha) {
        // Positions go through the 4x4 pose matrix and the normal through the 3x3 normal matrix of
        // the current pose entry.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normalMatrix = pose.m_85850_().m_252943_();

        float nx = (float) (b.x() - a.x());
        float ny = (float) (b.y() - a.y());
        float nz = (float) (b.z() - a.z());
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The normal is the unit direction from a to b, and segments shorter than 1e-5 are skipped
        // so the division by len never divides by zero.
        if (len < 1.0e-5f) return;
        nx /= len;
        ny /= len;
        nz /= len;

        // Both vertices carry the same colour and normal, so together they form one line.
        consumer.m_252986_(matrix, (float) a.x(), (float) a.y(), (float) a.z())
                .m_85950_(r, g, blue, alpha)
                .m_252939_(normalMatrix, nx, ny, nz)
                .m_5752_();
        consumer.m_252986_(matrix, (float) b.x(), (float) b.y(), (float) b.z())
                .m_85950_(r, g, blue, alpha)
                .m_252939_(normalMatrix, nx, ny, nz)
                .m_5752_();
    }

    private static double[] applyBoneRotations(double[] point, Bone bone, Map<String, Bone> bones) {
        double[] out = point;
        Bone current = bone;
        // The walk follows parent names and stops at a bone with no parent or a parent name
        // missing from the map, so an unknown parent just ends the chain.
        while (current != null) {
            out = rotateAround(out, current.pivot(), current.rotation());
            current = current.parent() == null ? null : bones.get(current.parent());
        }
        return out;
    }

    private static double[] rotateAround(double[] point, double[] pivot, double[] rotation) {
        // An all-zero rotation returns the same array instead of a new one, and callers only
        // reassign it.
        if (isZero(rotation)) return point;
        double x = point[0] - pivot[0];
        double y = point[1] - pivot[1];
        double z = point[2] - pivot[2];

        // X and Z angles are negated and Y is not, and the axes apply in the order X, Y, Z; for
        // example, rotation (0,90,0) around pivot (0,0,0) takes (1,0,0) to (0,0,-1).
        if (rotation[0] != 0.0) {
            double r = Math.toRadians(-rotation[0]);
            double cos = Math.cos(r);
            double sin = Math.sin(r);
            double ny = y * cos - z * sin;
            double nz = y * sin + z * cos;
            y = ny;
            z = nz;
        }
        if (rotation[1] != 0.0) {
            double r = Math.toRadians(rotation[1]);
            double cos = Math.cos(r);
            double sin = Math.sin(r);
            double nx = x * cos + z * sin;
            double nz = -x * sin + z * cos;
            x = nx;
            z = nz;
        }
        if (rotation[2] != 0.0) {
            double r = Math.toRadians(-rotation[2]);
            double cos = Math.cos(r);
            double sin = Math.sin(r);
            double nx = x * cos - y * sin;
            double ny = x * sin + y * cos;
            x = nx;
            y = ny;
        }
        // The pivot is added back, so a point at the pivot never moves.
        return new double[] { x + pivot[0], y + pivot[1], z + pivot[2] };
    }

    private static boolean isZero(double[] v) {
        return v[0] == 0.0 && v[1] == 0.0 && v[2] == 0.0;
    }

    private static String stringOrNull(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key and a JSON null both become null, and other values go through getAsString.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static double[] vec3(JsonObject object, String key) {
        JsonArray array = object.getAsJsonArray(key);
        // Absent or short arrays read as zero, which is why a missing origin, pivot or rotation
        // defaults to (0,0,0); elements past the third are ignored.
        if (array == null || array.size() < 3) return new double[] { 0.0, 0.0, 0.0 };
        return new double[] {
                array.get(0).getAsDouble(),
                array.get(1).getAsDouble(),
                array.get(2).getAsDouble()
        };
    }

    /**
     * Geo coordinates are in sixteenths of a block.
     */
    private static final double PX = 1.0 / 16.0;
    private static final Map<FLPVStructures, List<Segment>> CACHE =
            new EnumMap<>(FLPVStructures.class);

    /**
     * Each row lists one face's corners in loop order: the first two rows are the x=0 and x=1
     * faces, then come the y=0 and y=1 faces, then z=0 and z=1.
     */
    private static final int[][] FACES = new int[][] {
            {0, 1, 3, 2},
            {4, 6, 7, 5},
            {0, 4, 5, 1},
            {2, 3, 7, 6},
            {0, 2, 6, 4},
            {1, 5, 7, 3},
    };

    /**
     * cubes stays as the raw JSON array and is null when a bone lists no cubes.
     */
    private record Bone(String name, String parent, double[] pivot, double[] rotation, JsonArray cubes) {}

    private record Point(double x, double y, double z) {}

    private record Segment(Point a, Point b) {}

}
