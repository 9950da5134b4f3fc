// Stand-in for Minecraft's BlockRenderDispatcher: only the members this project uses.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    public BlockModelShaper m_110907_() {
        return blockModelShaper;
    }
}
