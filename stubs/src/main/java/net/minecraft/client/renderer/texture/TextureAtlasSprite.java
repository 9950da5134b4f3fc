// Stand-in for Minecraft's TextureAtlasSprite: an opaque sprite handle.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
