// Stand-in for Minecraft's ServerBossEvent: a boss bar with the server players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /**
     * Only records the player; the game also sends them the bar.
     */
    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    public void m_7706_() {
        players.clear();
    }

    public boolean m_8323_() {
        return visible;
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableList(players);
    }
}
