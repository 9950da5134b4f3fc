// Stand-in for Simple Voice Chat's VoicechatConnection: only the members this project uses.
package de.maxhenkel.voicechat.api;

/** A player's voice connection. */
public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
