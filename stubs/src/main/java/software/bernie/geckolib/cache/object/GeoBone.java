// Stand-in for GeckoLib's GeoBone: only the members this project uses.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final List<GeoCube> cubes = new ArrayList<>();
    private boolean hidden;

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
