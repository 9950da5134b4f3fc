// Stand-in for GeckoLib's RenderUtils: only the members this project uses.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import software.bernie.geckolib.cache.object.GeoCube;

/** Cube transforms; the stand-in cubes carry no pivot or rotation, so these leave the pose as it is. */
public final class RenderUtils {
    private RenderUtils() {
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
    }
}
