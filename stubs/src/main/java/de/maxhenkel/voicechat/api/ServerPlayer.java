// Stand-in for Simple Voice Chat's ServerPlayer wrapper: only the members this project uses.
package de.maxhenkel.voicechat.api;

/** Wraps a game server player. */
public class ServerPlayer extends Entity {
    public ServerPlayer(Object player) {
        super(player);
    }

    public Object getPlayer() {
        return getEntity();
    }
}
