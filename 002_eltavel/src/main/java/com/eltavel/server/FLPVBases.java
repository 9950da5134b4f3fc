package com.eltavel.server;

import com.eltavel.config.FLPVConfig;
import com.eltavel.data.MapBase;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Server-side store of base rectangles loaded from the config.
 *
 * Each base is stored as an axis-aligned rectangle defined by its two opposing
 * corners: (x1, z1) — the first corner, and (x2, z2) — the second.
 */
public final class FLPVBases {

    // In-progress corner selections: team → [x1, z1, x2, z2]
    private static final Map<MapBase.Team, double[]> PENDING = new EnumMap<>(MapBase.Team.class);
    // Completed bases
    private static final Map<MapBase.Team, MapBase> BASES = new EnumMap<>(MapBase.Team.class);

    private FLPVBases() {}

    /** Reload from config. */
    public static synchronized void loadFromConfig() {
        // Both maps are rebuilt from scratch, so bases absent from the config are dropped.
        PENDING.clear();
        BASES.clear();
        for (String entry : FLPVConfig.BASES.get()) {
            MapBase parsed = parse(entry);
            if (parsed == null) continue;
            BASES.put(parsed.team(), parsed);
            // Loaded bases also seed pending corners, so redefining one corner keeps the other.
            PENDING.put(parsed.team(), new double[]{parsed.x1(), parsed.z1(), parsed.x2(), parsed.z2()});
        }
    }

    /**
     * Record one corner of a base rectangle. Returns true when both corners
     * are set and the base is complete (saved to config immediately).
     *
     * @param team  which team is defining this base
     * @param corner 1 for the first corner, 2 for the second
     * @param x     position along the X axis
     * @param z     position along the Z axis
     */
    public static synchronized boolean setCorner(MapBase.Team team, int corner, double x, double z) {
        double[] slot = PENDING.computeIfAbsent(
                team, k -> new double[]{ Double.NaN, Double.NaN, Double.NaN, Double.NaN });
        // Any corner value other than 1 is treated as the second corner.
        int offset = corner == 1 ? 0 : 2; // corner 1 → indices 0-1, corner 2 → indices 2-3
        slot[offset]     = x;
        slot[offset + 1] = z;

        // Only x is checked for NaN, since x and z of a corner are always set together here.
        if (!Double.isNaN(slot[0]) && !Double.isNaN(slot[2])) {
            MapBase base = new MapBase(team, slot[0], slot[1], slot[2], slot[3]);
            BASES.put(team, base);
            // Every completed base is written to the config at once, including later corner edits.
            save();
            return true;
        }
        return false;
    }

    /** All completed bases. */
    public static synchronized List<MapBase> all() {
        return new ArrayList<>(BASES.values());
    }

    public static synchronized void clear() {
        PENDING.clear();
        BASES.clear();
        // Saves an empty list, which deletes every base from the config.
        save();
    }

    // ─── private helpers ─────────────────────────────────────────────────────

    private static void save() {
        List<String> serialized = new ArrayList<>(BASES.size());
        for (MapBase b : BASES.values()) {
            // Team names are lowercased here; MapBase.Team.parse has to accept that form when
            // loading.
            serialized.add(b.team().name().toLowerCase()
                    + ":" + b.x1() + ":" + b.z1()
                    + ":" + b.x2() + ":" + b.z2());
        }
        FLPVConfig.BASES.set(serialized);
        FLPVConfig.SPEC.save();
    }

    /** Accepts "team:x1:z1:x2:z2" only. */
    private static MapBase parse(String entry) {
        if (entry == null) return null;
        String[] parts = entry.split(":");
        // Exactly five colon-separated fields are required; anything else is silently skipped.
        if (parts.length != 5) return null;
        try {
            MapBase.Team team = MapBase.Team.parse(parts[0]);
            return new MapBase(team,
                    Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
