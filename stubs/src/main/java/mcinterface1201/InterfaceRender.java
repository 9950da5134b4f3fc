// Stand-in for Minecraft Transport Simulator's InterfaceRender: only the members this project uses.
package mcinterface1201;

import com.mojang.blaze3d.vertex.PoseStack;

import minecrafttransportsimulator.baseclasses.Point3D;

import net.minecraft.client.renderer.MultiBufferSource;

/** The render target MTS draws into; the project swaps these and the private renderingGUI flag (by reflection). */
public final class InterfaceRender {
    public static PoseStack matrixStack;
    public static MultiBufferSource renderBuffer;
    public static Point3D renderCameraOffset = new Point3D();
    private static boolean renderingGUI;

    private InterfaceRender() {
    }
}
