// Stand-in for Simple Voice Chat's ServerLevel wrapper: only the members this project uses.
package de.maxhenkel.voicechat.api;

/** Wraps a game server level. */
public class ServerLevel {
    private final Object level;

    public ServerLevel(Object level) {
        this.level = level;
    }

    public Object getServerLevel() {
        return level;
    }
}
