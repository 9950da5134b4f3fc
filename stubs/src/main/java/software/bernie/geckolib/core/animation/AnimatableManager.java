// Stand-in for GeckoLib's AnimatableManager: only the members this project uses.
package software.bernie.geckolib.core.animation;

public class AnimatableManager {
    /** Collects an animatable's animation controllers; the project registers none. */
    public static class ControllerRegistrar {
    }
}
