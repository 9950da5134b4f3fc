/*
 * Turns two per-team base values into walkie-talkie frequencies for teams and squads. The bases
 * are randomized once when the class loads and again on each call to randomize. A team frequency
 * is its base plus 0.1. A squad frequency is its base plus 0.2 plus a slot picked from the leader
 * name's hash. Both are rounded to five decimals.
 */
package com.eltavel.config;

import com.eltavel.data.FLPVTeam;

import java.util.Random;

public class WalkieTalkieFrequencyManager {
    public static double redBase = 446.10;
    public static double blueBase = 446.70;

    static {
        randomize();
    }

    public static void randomize() {
        Random random = new Random();
        redBase = 446.10 + random.nextDouble() * 0.10; // 446.10 - 446.20
        blueBase = 446.70 + random.nextDouble() * 0.10; // 446.70 - 446.80
    }

    public static double getTeamFrequency(FLPVTeam team) {
        if (team == FLPVTeam.RED) {
            // For example, a redBase of 446.15 gives 446.25.
            return Math.round((redBase + 0.1) * 100000.0) / 100000.0;
        }
        if (team == FLPVTeam.BLUE) {
            return Math.round((blueBase + 0.1) * 100000.0) / 100000.0;
        }
        // Any team other than RED or BLUE gets 0.0.
        return 0.0;
    }

    public static double getSquadFrequency(FLPVTeam team, String squadLeaderName) {
        if (squadLeaderName == null || squadLeaderName.isEmpty()) {
            return 0.0;
        }
        
        // Every team that is not RED uses blueBase here.
        double base = (team == FLPVTeam.RED) ? redBase : blueBase;
        // Place squads 0.2 above the team base, in one of 80 slots spaced 0.0125 apart
        double freq = base + 0.2 + (Math.abs(squadLeaderName.hashCode()) % 80) * 0.0125;
        // For example, a hash remainder of 4 on a base of 446.70 gives 446.70 + 0.2 + 0.05 =
        // 446.95.
        return Math.round(freq * 100000.0) / 100000.0;
    }
}
