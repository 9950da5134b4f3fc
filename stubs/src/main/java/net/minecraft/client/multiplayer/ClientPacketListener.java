// Stand-in for Minecraft's ClientPacketListener: the client's connection and its tab list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    /** Host side: adds or replaces a tab-list entry. */
    public void addPlayer(PlayerInfo info) {
        playerInfoMap.put(info.m_105312_().getId(), info);
    }

    /** Host side: removes a tab-list entry. */
    public void removePlayer(UUID id) {
        playerInfoMap.remove(id);
    }

    public Collection<PlayerInfo> m_105142_() {
        return playerInfoMap.values();
    }

    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.m_105312_().getName().equals(name)) {
                return info;
            }
        }
        return null;
    }
}
