// Stand-in for Simple Voice Chat's ClientReceiveSoundEvent: only the members this project uses.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

import de.maxhenkel.voicechat.api.Position;

/** Decoded audio arrived at the client on a channel; listeners may replace the samples. */
public class ClientReceiveSoundEvent extends Event {
    private final UUID id;
    private short[] rawAudio;

    public ClientReceiveSoundEvent(UUID id, short[] rawAudio) {
        this.id = id;
        this.rawAudio = rawAudio;
    }

    public UUID getId() {
        return id;
    }

    public short[] getRawAudio() {
        return rawAudio;
    }

    public void setRawAudio(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }

    public static class StaticSound extends ClientReceiveSoundEvent {
        public StaticSound(UUID id, short[] rawAudio) {
            super(id, rawAudio);
        }
    }

    public static class LocationalSound extends ClientReceiveSoundEvent {
        private final Position position;

        public LocationalSound(UUID id, short[] rawAudio, Position position) {
            super(id, rawAudio);
            this.position = position;
        }

        public Position getPosition() {
            return position;
        }
    }
}
