// Stand-in for Forge's ForgeRegistry: a plain ordered id -> value map, filled when the host fires RegisterEvent.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final List<ForgeRegistry<?>> ALL = new CopyOnWriteArrayList<>();

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    /** Makes a vanilla entry on first look-up, where this registry stands in for one that holds every vanilla id. */
    private java.util.function.Supplier<V> vanilla;

    private ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    /** The registry for a registry key, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) {
        for (ForgeRegistry<?> r : ALL) {
            if (r.key.m_135782_().equals(key.m_135782_())) return (ForgeRegistry<V>) r;
        }
        ForgeRegistry<V> r = new ForgeRegistry<>((ResourceKey<Registry<V>>) key);
        ALL.add(r);
        return r;
    }

    static <V> ForgeRegistry<V> named(String path) {
        return of(ResourceKey.m_135788_(new ResourceLocation("minecraft", path)));
    }

    static <V> ForgeRegistry<V> named(String path, java.util.function.Supplier<V> vanilla) {
        ForgeRegistry<V> registry = named(path);
        registry.vanilla = vanilla;
        return registry;
    }

    public static List<ForgeRegistry<?>> all() {
        return ALL;
    }

    public synchronized void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        }
        values.put(id, value);
        keys.put(value, id);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        V value = values.get(id);
        // A lookup here can register an entry, so containsKey and getKeys change after it; Forge
        // lookups never add entries.
        if (value == null && vanilla != null && "minecraft".equals(id.m_135827_())) {
            value = vanilla.get();
            register(id, value);
        }
        return value;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Set.copyOf(values.keySet());
    }

    @Override
    public synchronized Collection<V> getValues() {
        return List.copyOf(values.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
