// Stand-in for Minecraft's Style: only the members this project uses.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final ResourceLocation font;

    private Style(Integer color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public Style m_131136_(Boolean bold) {
        return new Style(color, bold, clickEvent, hoverEvent, font);
    }

    public Style m_131142_(ClickEvent e) {
        return new Style(color, bold, e, hoverEvent, font);
    }

    public Style m_131144_(HoverEvent e) {
        return new Style(color, bold, clickEvent, e, font);
    }

    public Style m_131150_(ResourceLocation font) {
        return new Style(color, bold, clickEvent, hoverEvent, font);
    }

    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) {
            return m_131136_(true);
        }
        // Every format but BOLD becomes a colour here; Minecraft sets italic, underline and such
        // as flags, and RESET empties the style.
        return new Style(format.m_126665_(), bold, clickEvent, hoverEvent, font);
    }

    public Style m_131146_(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, clickEvent, hoverEvent, font);
    }
}
