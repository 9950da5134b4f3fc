// Stand-in for TaCZ's BlockRayTrace: only the members this project uses (a mixin target).
package com.tacz.guns.util.block;

public final class BlockRayTrace {
    private BlockRayTrace() {
    }
}
