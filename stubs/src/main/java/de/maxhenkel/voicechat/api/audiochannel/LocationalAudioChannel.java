// Stand-in for Simple Voice Chat's LocationalAudioChannel: only the members this project uses.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.UUID;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;

/** Audio heard around a fixed position. */
public class LocationalAudioChannel extends AudioChannel {
    private final ServerLevel level;
    private Position location;
    private float distance;

    public LocationalAudioChannel(UUID id, ServerLevel level, Position location) {
        super(id);
        this.level = level;
        this.location = location;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Position getLocation() {
        return location;
    }

    public void updateLocation(Position location) {
        this.location = location;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
