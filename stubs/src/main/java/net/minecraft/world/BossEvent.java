// Stand-in for Minecraft's BossEvent: only the members this project uses.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    private final BossBarColor color;
    private final BossBarOverlay overlay;
    private Component name;
    private float progress = 1.0F;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component m_18861_() { return name; }

    public void m_6456_(Component name) { this.name = name; }

    public void m_142711_(float progress) { this.progress = progress; }

    public enum BossBarColor {
        BLUE, RED
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
