// Stand-in for GeckoLib's GeoQuad: only the members this project uses.
package software.bernie.geckolib.cache.object;

public record GeoQuad(GeoVertex[] vertices) {
}
