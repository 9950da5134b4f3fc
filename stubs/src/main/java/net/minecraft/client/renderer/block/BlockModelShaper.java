// Stand-in for Minecraft's BlockModelShaper (with Forge's getTexture): one blank sprite for every block.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final TextureAtlasSprite sprite = new TextureAtlasSprite();

    public TextureAtlasSprite getTexture(BlockState state, Level level, BlockPos pos) {
        return sprite;
    }
}
