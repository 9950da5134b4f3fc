// Stand-in for Simple Voice Chat's EntityAudioChannel: only the members this project uses.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.UUID;

import de.maxhenkel.voicechat.api.Entity;

/** Audio heard around an entity. */
public class EntityAudioChannel extends AudioChannel {
    private final Entity entity;
    private float distance;

    public EntityAudioChannel(UUID id, Entity entity) {
        super(id);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
