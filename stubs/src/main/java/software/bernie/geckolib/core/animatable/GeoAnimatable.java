// Stand-in for GeckoLib's GeoAnimatable (the base of every animatable): only the members this project uses.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /**
     * Always 0 in this stub; GeckoLib's entities and items give their current tick.
     */
    default double getTick(Object object) {
        return 0;
    }
}
