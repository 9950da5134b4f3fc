// Stand-in for Minecraft's GameRules: only the members this project uses.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46139_ = new Key<>("rule_46139", () -> new BooleanValue(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final java.util.function.Supplier<T> factory;

        Key(String id, java.util.function.Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public void m_46246_(boolean value, MinecraftServer server) {
            // The server is ignored; Minecraft's value also runs its change callback with it.
            this.value = value;
        }
    }
}
