// Stand-in for Minecraft's Component: only the members this project uses.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    ComponentContents m_214077_();

    Style m_7383_();

    List<Component> m_7360_();

    default String getString() {
        StringBuilder sb = new StringBuilder().append(m_214077_().text());
        for (Component c : m_7360_()) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    default MutableComponent m_6879_() {
        return new MutableComponent(m_214077_());
    }

    /**
     * Only plain text; Minecraft's sequence also carries each part's style.
     */
    default FormattedCharSequence m_7532_() {
        String s = getString();
        return () -> s;
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    static MutableComponent m_237119_() {
        return new MutableComponent(ComponentContents.EMPTY);
    }
}
