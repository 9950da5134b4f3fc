/*
 * Holds the geo model path and texture path for one build structure, and meets GeckoLib's
 * stateless animatable contract with no animations, so the model and renderer can read resources
 * from it. Instances come from the constructor or from forStructure, which copies both paths from
 * an FLPVStructures entry.
 */
package com.eltavel.client.render;

import com.eltavel.data.FLPVStructures;

import software.bernie.geckolib.animatable.stateless.StatelessGeoObject;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class BuildStructureAnimatable implements StatelessGeoObject {

    /**
     * There is one cache per object, and BuildStructureRenderer keeps one object per structure, so
     * the cache is reused on every draw of that structure.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String geoPath;
    private final String texturePath;

    public BuildStructureAnimatable(String geoPath, String texturePath) {
        this.geoPath = geoPath;
        this.texturePath = texturePath;
    }

    public static BuildStructureAnimatable forStructure(FLPVStructures structure) {
        return new BuildStructureAnimatable(structure.geoPath(), structure.texturePath());
    }

    public String geoPath() {
        return geoPath;
    }

    public String texturePath() {
        return texturePath;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Las estructuras de construcción actuales son modelos estáticos.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // A constant tick of zero matches the lack of controllers, since nothing here advances
        // over time.
        return 0;
    }

    /**
     * Play and stop do nothing, because no controllers are registered to act on them.
     */
    @Override
    public void playAnimation(RawAnimation animation) {
    }

    @Override
    public void stopAnimation(String animation) {
    }
}
