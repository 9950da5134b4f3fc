// Stand-in for Simple Voice Chat's VoicechatServerApi: only the members this project uses.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

public interface VoicechatServerApi extends VoicechatApi {
    /** The voice connection of that player, or null when they have none. */
    VoicechatConnection getConnectionOf(UUID playerId);

    void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet);

    EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity);

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position);
}
