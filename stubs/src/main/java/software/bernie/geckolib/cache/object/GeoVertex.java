// Stand-in for GeckoLib's GeoVertex: only the members this project uses.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position) {
}
