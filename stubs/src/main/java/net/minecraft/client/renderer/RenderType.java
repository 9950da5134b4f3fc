// Stand-in for Minecraft's RenderType: named render types; a texture-bound type per texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType LINES = new Simple("lines");
    private static final RenderType DEBUG_QUADS = new Simple("debug_quads");
    private static final RenderType GUI = new Simple("gui");

    public RenderType(String name) {
        super(name);
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public static RenderType m_269313_() {
        return DEBUG_QUADS;
    }

    public static RenderType m_269508_() {
        return GUI;
    }

    /**
     * A fresh type on each call; Minecraft reuses one per texture.
     */
    public static RenderType m_110458_(ResourceLocation texture) {
        return new Simple("entity_translucent:" + texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new Simple("entity_translucent_cull:" + texture);
    }

    private static final class Simple extends RenderType {
        Simple(String name) {
            super(name);
        }
    }
}
