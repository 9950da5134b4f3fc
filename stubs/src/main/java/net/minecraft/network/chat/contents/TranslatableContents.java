// Stand-in for Minecraft's TranslatableContents: only the members this project uses (no language: shows the key).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/**
 * No equals here, so two with the same key differ, unlike Minecraft, which compares key and
 * arguments.
 */
public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key) {
        this.key = key;
    }

    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        return key;
    }
}
