// Stand-in for GeckoLib's RawAnimation: only the members this project uses.
package software.bernie.geckolib.core.animation;

public class RawAnimation {
}
