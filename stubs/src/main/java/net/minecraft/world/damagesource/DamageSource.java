// Stand-in for Minecraft's DamageSource: only the members this project uses.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public Entity m_7639_() { return causingEntity; }

    public Entity m_7640_() { return directEntity; }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }

    /**
     * Only the explosion tag matches; the game checks any tag.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.equals(DamageTypeTags.f_268415_) && (type == DamageTypes.EXPLOSION || type == DamageTypes.PLAYER_EXPLOSION);
    }
}
