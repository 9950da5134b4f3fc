/*
 * Keeps kill and death counts for each player UUID until reset. An entry is created on a player's
 * first kill or death, with name and team taken at that moment, and allStats gives callers a copy
 * of the map.
 */
package com.eltavel.server;

import com.eltavel.data.FLPVTeam;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FLPVStats {

    public static class PlayerStats {
        public final String name;
        public int kills, deaths;
        public final FLPVTeam team;

        public PlayerStats(String name, FLPVTeam team) {
            this.name = name;
            this.team = team;
        }
    }

    private static final Map<UUID, PlayerStats> STATS = new ConcurrentHashMap<>();

    private FLPVStats() {}

    public static synchronized void reset() {
        STATS.clear();
    }

    public static synchronized void recordKill(UUID killerId, String killerName, FLPVTeam killerTeam) {
        // Name and team are fixed when the entry is first created; later calls with a different
        // name or team only add to the count.
        PlayerStats s = STATS.computeIfAbsent(killerId, id -> new PlayerStats(killerName, killerTeam));
        s.kills++;
    }

    public static synchronized void recordDeath(UUID victimId, String victimName, FLPVTeam victimTeam) {
        PlayerStats s = STATS.computeIfAbsent(victimId, id -> new PlayerStats(victimName, victimTeam));
        s.deaths++;
    }

    public static synchronized Map<UUID, PlayerStats> allStats() {
        // This copy has its own map, but the PlayerStats objects in it are shared, so counts seen
        // through it keep changing as kills and deaths are recorded.
        return new ConcurrentHashMap<>(STATS);
    }
}
