// Stand-in for Minecraft's SynchedEntityData: only the members this project uses (a map of values per entity).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ENTITY_ID_POOL) {
            int id = 0;
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                Integer last = ENTITY_ID_POOL.get(c);
                if (last != null) {
                    id = last + 1;
                    break;
                }
            }
            // Unbounded here; Minecraft rejects ids above 254.
            ENTITY_ID_POOL.put(clazz, id);
            return serializer.m_135021_(id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        }
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) {
            throw new IllegalArgumentException("Unknown data accessor " + key.m_135015_() + " for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(key.m_135015_());
    }

    /** Every value of this entity's data, as the data packet carries them to the client's copy. */
    public void copyTo(SynchedEntityData copy) {
        copy.values.putAll(values);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        // No change callback; Minecraft notifies the entity when the value changes.
        values.put(key.m_135015_(), value);
    }
}
