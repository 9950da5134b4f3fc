// Stand-in for GeckoLib's DefaultedItemGeoModel: only the members this project uses.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Model, texture and animation under geo/item/, textures/item/ and animations/item/ for one asset name. */
public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        this.assetSubpath = assetSubpath;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath(assetSubpath.m_135827_(), "geo/item/" + assetSubpath.m_135815_() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath(assetSubpath.m_135827_(), "textures/item/" + assetSubpath.m_135815_() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return ResourceLocation.fromNamespaceAndPath(assetSubpath.m_135827_(), "animations/item/" + assetSubpath.m_135815_() + ".animation.json");
    }
}
