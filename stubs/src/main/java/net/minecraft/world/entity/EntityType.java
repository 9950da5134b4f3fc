// Stand-in for Minecraft's EntityType: only the members this project uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Projectile> f_20548_ = new EntityType<>(EntityDimensions.m_20395_(0.5F, 0.5F), "minecraft:arrow");

    private final EntityDimensions dimensions;
    private final String id;
    private final EntityFactory<T> factory;

    public EntityType(EntityDimensions dimensions, String id) {
        this(dimensions, id, null);
    }

    private EntityType(EntityDimensions dimensions, String id, EntityFactory<T> factory) {
        this.dimensions = dimensions;
        this.id = id;
        this.factory = factory;
    }

    public EntityDimensions m_20680_() { return dimensions; }

    /** A new entity of this type in the level, or null for a type made without a factory. */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    @Override
    public String toString() { return id; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private EntityFactory<T> factory;

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            Builder<T> builder = new Builder<>();
            builder.factory = factory;
            return builder;
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /**
         * Tracking range and update interval are dropped in this stub; the game keeps them for
         * syncing entities to clients.
         */
        public Builder<T> m_20702_(int range) { return this; }

        public Builder<T> m_20717_(int interval) { return this; }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(dimensions, id, factory);
        }
    }
}
