// Stand-in for GeckoLib's StatelessGeoObject: only the members this project uses.
package software.bernie.geckolib.animatable.stateless;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.RawAnimation;

public interface StatelessGeoObject extends GeoAnimatable {
    void playAnimation(RawAnimation animation);

    void stopAnimation(String animation);
}
