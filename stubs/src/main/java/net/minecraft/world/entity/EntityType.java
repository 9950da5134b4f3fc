// Stand-in for Minecraft's EntityType: only the members this project uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Projectile> f_20548_ = new EntityType<>(EntityDimensions.m_20395_(0.5F, 0.5F), "minecraft:arrow");

    private final EntityDimensions dimensions;
    private final String id;

    public EntityType(EntityDimensions dimensions, String id) {
        this.dimensions = dimensions;
        this.id = id;
    }

    public EntityDimensions m_20680_() { return dimensions; }

    @Override
    public String toString() { return id; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>();
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) { return this; }

        public Builder<T> m_20717_(int interval) { return this; }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(dimensions, id);
        }
    }
}
