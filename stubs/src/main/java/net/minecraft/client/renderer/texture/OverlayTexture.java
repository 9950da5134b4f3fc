// Stand-in for Minecraft's OverlayTexture: only the members this project uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 655360;
}
