// Stand-in for Minecraft's AbstractTexture: only the members this project uses.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Empty here; Minecraft's sets the GL filter.
     */
    public void m_117960_(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
    }
}
