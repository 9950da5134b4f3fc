// Stand-in for Forge's ModList: the mod ids the stand-in host has loaded or stands in for.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** Called by the stand-in host for each mod it loads or stands in for. */
    public void add(String modId) {
        ids.add(modId);
    }
}
