// Stand-in for GeckoLib's AnimatableInstanceCache: only the members this project uses.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
    protected final Object animatable;

    public AnimatableInstanceCache(Object animatable) {
        this.animatable = animatable;
    }
}
