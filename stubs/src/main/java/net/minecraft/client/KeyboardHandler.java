// Stand-in for Minecraft's KeyboardHandler: an in-memory clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private final String clipboard = "";

    /**
     * Always empty here; Minecraft reads the system clipboard.
     */
    public String m_90876_() {
        return clipboard;
    }
}
