// Stand-in for Simple Voice Chat's MicrophonePacketEvent: only the members this project uses.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A voice frame arrived at the server; cancelling stops the normal proximity routing. */
public class MicrophonePacketEvent extends Event {
    private final VoicechatServerApi api;
    private final VoicechatConnection senderConnection;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatServerApi api, VoicechatConnection senderConnection, MicrophonePacket packet) {
        this.api = api;
        this.senderConnection = senderConnection;
        this.packet = packet;
    }

    public VoicechatServerApi getVoicechat() {
        return api;
    }

    public VoicechatConnection getSenderConnection() {
        return senderConnection;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }
}
