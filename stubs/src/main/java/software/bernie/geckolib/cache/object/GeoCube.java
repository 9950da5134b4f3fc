// Stand-in for GeckoLib's GeoCube: only the members this project uses.
package software.bernie.geckolib.cache.object;

public record GeoCube(GeoQuad[] quads) {
}
