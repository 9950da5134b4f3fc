// Stand-in for Simple Voice Chat's Entity wrapper: only the members this project uses.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

/** Wraps a game entity (net.minecraft.world.entity.Entity). */
public class Entity {
    private final Object entity;

    public Entity(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }

    public UUID getUuid() {
        return entity instanceof net.minecraft.world.entity.Entity e ? e.m_20148_() : null;
    }
}
