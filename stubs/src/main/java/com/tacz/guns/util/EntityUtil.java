// Stand-in for TaCZ's EntityUtil: only the members this project uses (a mixin target).
package com.tacz.guns.util;

public final class EntityUtil {
    private EntityUtil() {
    }
}
