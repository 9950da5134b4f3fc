/*
 * Keeps each player's side by id, plus a randomly drawn uniform key for RED and BLUE players, in
 * two static maps behind the class lock. A missing entry reads as NONE, so setting NONE or null
 * removes both entries instead of storing them. The ServerPlayer overloads delegate to the id
 * forms, and setTeam with a player also refreshes that player's tab-list display.
 */
package com.eltavel.server;

import com.eltavel.data.FLPVTeam;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class FLPVTeams {
    /**
     * Insertion-ordered, so copies from allUniforms list ids in the order they were first added.
     */
    private static final Map<UUID, FLPVTeam> TEAMS = new LinkedHashMap<>();
    private static final Map<UUID, String> UNIFORMS = new LinkedHashMap<>();

    private FLPVTeams() {
    }

    public static synchronized FLPVTeam teamOf(ServerPlayer player) {
        return teamOf(player.m_20148_());
    }

    public static synchronized FLPVTeam teamOf(UUID playerId) {
        return TEAMS.getOrDefault(playerId, FLPVTeam.NONE);
    }

    public static synchronized FLPVTeam requireTeam(ServerPlayer player) {
        return requireTeam(player.m_20148_());
    }

    public static synchronized FLPVTeam requireTeam(UUID playerId) {
        FLPVTeam team = teamOf(playerId);
        // Throws for NONE or any team whose isPlayable is false.
        if (!team.isPlayable()) {
            throw new IllegalStateException("FLPV team is not selected for " + playerId + ".");
        }
        return team;
    }

    public static synchronized boolean canChangeTeam(ServerPlayer player) {
        return canChangeTeam(player.m_20148_());
    }

    /**
     * A player may choose a side only while it has no playable one; after that it stays locked
     * until cleared.
     */
    public static synchronized boolean canChangeTeam(UUID playerId) {
        return !teamOf(playerId).isPlayable();
    }

    public static synchronized void setTeam(ServerPlayer player, FLPVTeam team) {
        setTeam(player.m_20148_(), team);
        // Reads the team back instead of using the argument, so a null team is shown as NONE.
        FLPVTabList.applyTeam(player, teamOf(player));
        player.refreshTabListName();
    }

    public static synchronized void setTeam(UUID playerId, FLPVTeam team) {
        if (team == null || team == FLPVTeam.NONE) {
            TEAMS.remove(playerId);
            UNIFORMS.remove(playerId);
            return;
        }
        TEAMS.put(playerId, team);
        // Each call draws again, so setting the same side twice can change the uniform. BLUE picks
        // one of three keys and RED one of four; e.g. Math.random() returning 0.6 for RED gives
        // index 2.
        if (team == FLPVTeam.BLUE) {
            String[] vsuSkins = {"vsu_1", "vsu_2", "vsu_3"};
            String uniform = vsuSkins[(int) (Math.random() * vsuSkins.length)];
            UNIFORMS.put(playerId, uniform);
        } else if (team == FLPVTeam.RED) {
            String[] vsrfSkins = {"vsrf_1", "vsrf_2", "vsrf_3", "vsrf_4"};
            String uniform = vsrfSkins[(int) (Math.random() * vsrfSkins.length)];
            UNIFORMS.put(playerId, uniform);
        }
    }

    public static synchronized String uniformOf(UUID playerId) {
        return UNIFORMS.get(playerId);
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    public static synchronized Map<UUID, String> allUniforms() {
        return new LinkedHashMap<>(UNIFORMS);
    }

    public static synchronized void clearTeam(UUID playerId) {
        TEAMS.remove(playerId);
        UNIFORMS.remove(playerId);
    }

    public static synchronized void resetMatch() {
        TEAMS.clear();
        UNIFORMS.clear();
    }

    public static synchronized void clearAll() {
        resetMatch();
    }
}
