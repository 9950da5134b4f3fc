// Stand-in for Simple Voice Chat's VoicechatApi: only the members this project uses.
package de.maxhenkel.voicechat.api;

/** Wraps game objects for the other API calls. */
public interface VoicechatApi {
    default Position createPosition(double x, double y, double z) {
        return new Position(x, y, z);
    }

    default Entity fromEntity(Object entity) {
        return new Entity(entity);
    }

    default ServerPlayer fromServerPlayer(Object player) {
        return new ServerPlayer(player);
    }

    default ServerLevel fromServerLevel(Object level) {
        return new ServerLevel(level);
    }
}
