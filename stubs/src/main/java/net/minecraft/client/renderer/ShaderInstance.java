// Stand-in for Minecraft's ShaderInstance: an opaque shader handle.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
