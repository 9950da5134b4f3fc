// Stand-in for Simple Voice Chat's StaticSoundPacket: only the members this project uses.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public record StaticSoundPacket(UUID getChannelId, byte[] getOpusEncodedData) {
}
