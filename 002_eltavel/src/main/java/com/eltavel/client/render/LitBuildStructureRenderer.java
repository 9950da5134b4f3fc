/*
 * Samples world light for each cube of an animated build structure, so that each part is lit by
 * the blocks around it rather than by one light value for the whole model. A caller brackets
 * rendering with beginWorldLighting, which stores the level, the inverted render-base matrix and
 * the structure's world origin and yaw, and endWorldLighting, which clears them. For each visible
 * cube, renderCubesOfBone asks packedLightForCube for a light value, which maps the cube's centre
 * from pose space back into world space. setForcedAlpha scales every cube's alpha, for example to
 * fade the whole structure.
 */
package com.eltavel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.RenderUtils;

final class LitBuildStructureRenderer extends GeoObjectRenderer<BuildStructureAnimatable> {
        /**
         * Set only between beginWorldLighting and endWorldLighting; while it is null, cubes use
         * the caller's packed light.
         */
        private Level lightingLevel;
        private Matrix4f inverseRenderBase;
        private double worldBaseX;
        private double worldBaseY;
        private double worldBaseZ;
        /**
         * Cosine and sine of the yaw are cached once per begin call, so each cube needs no
         * trigonometry.
         */
        private double worldYawCos;
        private double worldYawSin;

        private float forcedAlpha = 1f;

        LitBuildStructureRenderer(BuildStructureModel model) {
                super(model);
        }

        void beginWorldLighting(Level level,
                        Matrix4f renderBase,
                        double worldX,
                        double worldY,
                        double worldZ,
                        float rotation) {
                this.lightingLevel = level;
                // The matrix is copied before inverting, so the caller's renderBase is left
                // unchanged; the inverse undoes the camera and base transforms that were already
                // applied to the pose.
                this.inverseRenderBase = new Matrix4f(renderBase).invert();
                this.worldBaseX = worldX;
                this.worldBaseY = worldY;
                this.worldBaseZ = worldZ;
                double yaw = Math.toRadians(rotation);
                this.worldYawCos = Math.cos(yaw);
                this.worldYawSin = Math.sin(yaw);
        }

        void endWorldLighting() {
                this.lightingLevel = null;
                this.inverseRenderBase = null;
        }

        void setForcedAlpha(float alpha) {
                // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
                this.forcedAlpha = Math.max(0f, Math.min(1f, alpha));
        }

        @Override
        public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
                if (bone.isHidden()) {
                        return;
                }

                for (GeoCube cube : bone.getCubes()) {
                        poseStack.m_85836_();
                        // Light is computed per cube rather than per bone, so a long bone that
                        // spans several blocks can be lit differently along its length.
                        int cubeLight = this.packedLightForCube(poseStack, cube, packedLight);
                        this.renderCube(poseStack, cube, buffer, cubeLight, packedOverlay,
                                        red, green, blue, alpha * this.forcedAlpha);
                        poseStack.m_85849_();
                }
        }

        private int packedLightForCube(PoseStack poseStack, GeoCube cube, int fallbackPackedLight) {
                Level level = this.lightingLevel;
                Matrix4f inverseBase = this.inverseRenderBase;
                if (level == null || inverseBase == null) {
                        return fallbackPackedLight;
                }

                Vector3f centre = cubeCentre(cube);
                if (centre == null) {
                        return fallbackPackedLight;
                }

                // The cube's own pivot rotation is applied to a temporary pose state and undone
                // straight after, so the pose used for drawing is not altered.
                poseStack.m_85836_();
                RenderUtils.translateToPivotPoint(poseStack, cube);
                RenderUtils.rotateMatrixAroundCube(poseStack, cube);
                RenderUtils.translateAwayFromPivotPoint(poseStack, cube);

                Vector4f transformed = new Vector4f(centre.x(), centre.y(), centre.z(), 1f);
                poseStack.m_85850_().m_252922_().transform(transformed);
                poseStack.m_85849_();

                // Multiplying by the inverse base gives the centre in structure-local units,
                // independent of the camera.
                new Matrix4f(inverseBase).transform(transformed);
                double localX = stableLocal(transformed.x);
                double localY = stableLocal(transformed.y);
                double localZ = stableLocal(transformed.z);

                // Rotates local X/Z by the yaw and adds the world origin. At rotation 90 (cos 0,
                // sin 1), local (1, 0, 0) lands at worldX = baseX and worldZ = baseZ - 1.
                double worldX = this.worldBaseX + localX * this.worldYawCos + localZ * this.worldYawSin;
                double worldY = this.worldBaseY + localY;
                double worldZ = this.worldBaseZ - localX * this.worldYawSin + localZ * this.worldYawCos;

                BlockPos samplePos = new BlockPos(
                                stableFloor(worldX),
                                stableFloor(worldY),
                                stableFloor(worldZ));
                // When the sampled block fails this check, the code tries offsets 1 to 4 from that
                // position and takes light from the first one that passes. If none of them passes,
                // it falls through and samples the original position.
                if (!level.m_8055_(samplePos).m_60812_(level, samplePos).m_83281_()) {
                        for (int offset = 1; offset <= 4; offset++) {
                                BlockPos exposed = samplePos.m_6630_(offset);
                                if (level.m_8055_(exposed).m_60812_(level, exposed).m_83281_()) {
                                        return LevelRenderer.m_109541_(level, exposed);
                                }
                        }
                }

                return LevelRenderer.m_109541_(level, samplePos);
        }

        /**
         * Rounds to four decimals, so float noise such as 0.49999996 becomes 0.5 before the world
         * coordinate is built.
         */
        private static double stableLocal(double value) {
                return Math.rint(value * 10_000.0) / 10_000.0;
        }

        private static int stableFloor(double value) {
                // The small bias stops a value just below an integer from dropping a block:
                // 2.99995 floors to 3, and -0.00005 floors to 0.
                return (int) Math.floor(value + 0.0001);
        }

        /**
         * Averages the position of every non-null vertex across all quads. A corner shared by
         * several faces is counted once per face, which for a box still gives its geometric
         * centre. Returns null when there are no vertices, and the caller then falls back to the
         * given light.
         */
        private static Vector3f cubeCentre(GeoCube cube) {
                double x = 0.0;
                double y = 0.0;
                double z = 0.0;
                int count = 0;
                for (GeoQuad quad : cube.quads()) {
                        if (quad == null) {
                                continue;
                        }
                        for (GeoVertex vertex : quad.vertices()) {
                                if (vertex == null) {
                                        continue;
                                }
                                Vector3f position = vertex.position();
                                x += position.x();
                                y += position.y();
                                z += position.z();
                                count++;
                        }
                }
                if (count == 0) {
                        return null;
                }
                return new Vector3f((float) (x / count), (float) (y / count), (float) (z / count));
        }
}
