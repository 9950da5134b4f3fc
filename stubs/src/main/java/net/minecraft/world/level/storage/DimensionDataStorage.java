// Stand-in for Minecraft's DimensionDataStorage: only the members this project uses (kept in memory).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** Where the data files live (<world>/data/<name>.dat, as SNBT text here); null keeps them in memory only. */
    private final java.nio.file.Path dir;

    public DimensionDataStorage() {
        this(null);
    }

    public DimensionDataStorage(java.nio.file.Path dir) {
        this.dir = dir;
    }

    /** Loads the data from its file if one was saved, else makes it new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, k -> {
            java.nio.file.Path file = dir == null ? null : dir.resolve(name + ".dat");
            if (file == null || !java.nio.file.Files.exists(file)) return factory.get();
            try {
                return loader.apply(net.minecraft.nbt.TagParser.m_129359_(java.nio.file.Files.readString(file)).m_128469_("data"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** Writes every loaded data to its file, as the game does when the world is saved. */
    public void m_78151_() {
        if (dir == null) return;
        try {
            java.nio.file.Files.createDirectories(dir);
            // Every cached entry is written, marked dirty or not. The game writes only the dirty
            // ones.
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
                java.nio.file.Files.writeString(dir.resolve(e.getKey() + ".dat"), root.toString());
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
