// Stand-in for GeckoLib's GeckoLib: only the members this project uses.
package software.bernie.geckolib;

public final class GeckoLib {
    private GeckoLib() {
    }

    public static void initialize() {
    }
}
