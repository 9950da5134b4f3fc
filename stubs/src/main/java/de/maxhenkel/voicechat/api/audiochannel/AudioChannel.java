// Stand-in for Simple Voice Chat's AudioChannel: only the members this project uses.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A server-side audio channel; it records the frames sent through it. */
public abstract class AudioChannel {
    private final UUID id;
    private String category;
    private boolean closed;
    private Predicate<ServerPlayer> filter = player -> true;
    public final List<byte[]> sentFrames = new ArrayList<>();
    public int flushCount;

    protected AudioChannel(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** Only players the filter accepts hear this channel. */
    public void setFilter(Predicate<ServerPlayer> filter) {
        this.filter = filter;
    }

    public Predicate<ServerPlayer> getFilter() {
        return filter;
    }

    /**
     * Records the frame only; the voice chat mod sends it to players in range.
     */
    public void send(byte[] opusData) {
        sentFrames.add(opusData);
    }

    public void send(MicrophonePacket packet) {
        send(packet.getOpusEncodedData());
    }

    public void flush() {
        flushCount++;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
