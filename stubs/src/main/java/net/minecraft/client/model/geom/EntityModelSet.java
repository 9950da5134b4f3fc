// Stand-in for Minecraft's EntityModelSet: every layer bakes to a fresh root part.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Never throws for an unknown layer, unlike Minecraft.
     */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart();
    }
}
