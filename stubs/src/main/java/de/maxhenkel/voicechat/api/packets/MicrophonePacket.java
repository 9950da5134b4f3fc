// Stand-in for Simple Voice Chat's MicrophonePacket: only the members this project uses.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

/** One Opus frame from a player's microphone. */
public class MicrophonePacket {
    private final UUID sender;
    private final byte[] opusEncodedData;

    public MicrophonePacket(UUID sender, byte[] opusEncodedData) {
        this.sender = sender;
        this.opusEncodedData = opusEncodedData;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }

    /** The same frame as a non-positional packet on the sender's channel. */
    public StaticSoundPacket toStaticSoundPacket() {
        return new StaticSoundPacket(sender, opusEncodedData);
    }
}
