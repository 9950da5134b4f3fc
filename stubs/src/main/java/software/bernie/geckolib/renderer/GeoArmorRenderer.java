// Stand-in for GeckoLib's GeoArmorRenderer: only the members this project uses (a mixin target).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** Armor renderer for a GeckoLib model; drawing does nothing here. */
public class GeoArmorRenderer {
    protected Entity currentEntity;

    public Entity getCurrentEntity() {
        return currentEntity;
    }

    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    }
}
