// Stand-in for Forge's IClientItemExtensions: only the members this project uses.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    BlockEntityWithoutLevelRenderer DEFAULT_RENDERER = new BlockEntityWithoutLevelRenderer();

    /**
     * Forge returns the game's shared item renderer; this stub returns its own instance.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return DEFAULT_RENDERER;
    }
}
