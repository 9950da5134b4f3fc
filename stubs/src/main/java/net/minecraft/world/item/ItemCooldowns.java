// Stand-in for Minecraft's ItemCooldowns: only the members this project uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, ticks); }

    public boolean m_41519_(Item item) { return cooldowns.getOrDefault(item, 0) > 0; }

    public void m_41518_() { cooldowns.replaceAll((item, ticks) -> ticks - 1); cooldowns.values().removeIf(t -> t <= 0); }

    /** For the stand-in host: the server's cooldowns reach the client, as the game's cooldown packets bring them. */
    public void copyTo(ItemCooldowns client) {
        client.cooldowns.clear();
        client.cooldowns.putAll(cooldowns);
    }
}
