// Stand-in for Minecraft's PlayerTeam: only the members this project uses.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new HashSet<>();
    private Component playerPrefix = Component.m_237119_();
    private ChatFormatting color;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String m_5758_() { return name; }

    public Set<String> m_6809_() { return players; }

    /**
     * Keeps null; Minecraft stores an empty component instead.
     */
    public void m_83360_(Component prefix) { this.playerPrefix = prefix; }

    public void m_83351_(ChatFormatting color) { this.color = color; }
}
