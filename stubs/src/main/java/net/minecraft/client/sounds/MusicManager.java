// Stand-in for Minecraft's MusicManager: only the members this project uses.
package net.minecraft.client.sounds;

public class MusicManager {
    /**
     * Empty here; Minecraft's stops the current music.
     */
    public void m_120186_() {
    }
}
