/*
 * Stores team spawn positions in two concurrent maps: base spawns keyed by lower-case team name,
 * and point spawns keyed by "LETTER:team". Both maps are persisted to flpv/spawns.txt under the
 * config directory. Each setter rewrites the whole file at once, and load replaces both maps from
 * that file. Lookups return null when no spawn is set. None of the methods take a lock; the maps
 * themselves are concurrent.
 */
package com.eltavel.server;

import com.eltavel.FLPV;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

public final class FLPVSpawns {

    /**
     * Immutable x, y, z triple, used for both base and point spawns.
     */
    public record SpawnPos(double x, double y, double z) {}

    private static final Map<String, SpawnPos> BASE_SPAWNS = new ConcurrentHashMap<>();
    private static final Map<String, SpawnPos> POINT_SPAWNS = new ConcurrentHashMap<>();

    private FLPVSpawns() {}

    public static void setBaseSpawn(String team, double x, double y, double z) {
        // Lower-casing the key makes team names case-insensitive, so "Red" and "red" share one
        // base spawn.
        BASE_SPAWNS.put(team.toLowerCase(), new SpawnPos(x, y, z));
        save();
    }

    public static SpawnPos getBaseSpawn(String team) {
        // Returns null when the team has no base spawn.
        return BASE_SPAWNS.get(team.toLowerCase());
    }

    public static void setPointSpawn(char letter, String team, double x, double y, double z) {
        // Letter 'a' with team "Blue" gives the key "A:blue"; save splits this key on ':' to
        // rebuild the file line.
        String key = Character.toUpperCase(letter) + ":" + team.toLowerCase();
        POINT_SPAWNS.put(key, new SpawnPos(x, y, z));
        save();
    }

    public static SpawnPos getPointSpawn(char letter, String team) {
        String key = Character.toUpperCase(letter) + ":" + team.toLowerCase();
        return POINT_SPAWNS.get(key);
    }

    /**
     * Clears both maps before reading, so a missing file leaves no spawns. Any bad line is logged
     * and skipped, and the rest of the file still loads.
     */
    public static void load() {
        BASE_SPAWNS.clear();
        POINT_SPAWNS.clear();
        // The same path that save writes, the flpv folder under the config directory.
        Path file = FMLPaths.CONFIGDIR.get().resolve("flpv").resolve("spawns.txt");
        if (!Files.exists(file)) return;
        try {
            List<String> lines = Files.readAllLines(file);
            for (String line : lines) {
                line = line.trim();
                // save never writes blank or '#' lines, but a hand-edited file may contain them.
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    String[] parts = line.split(":");
                    // A point line needs six fields; with exactly five, parts[5] throws and the line
                    // is skipped by the catch below.
                    if (parts.length < 5) continue;
                    // The type is matched case-insensitively; lines of any other type are skipped
                    // without a message.
                    String type = parts[0];
                    if (type.equalsIgnoreCase("base")) {
                        String team = parts[1];
                        double x = Double.parseDouble(parts[2]);
                        double y = Double.parseDouble(parts[3]);
                        double z = Double.parseDouble(parts[4]);
                        BASE_SPAWNS.put(team.toLowerCase(), new SpawnPos(x, y, z));
                    } else if (type.equalsIgnoreCase("point")) {
                        // Upper-casing the first character lets a line written as "point:a:..."
                        // match keys built by setPointSpawn.
                        char letter = parts[1].toUpperCase().charAt(0);
                        String team = parts[2];
                        double x = Double.parseDouble(parts[3]);
                        double y = Double.parseDouble(parts[4]);
                        double z = Double.parseDouble(parts[5]);
                        String key = letter + ":" + team.toLowerCase();
                        POINT_SPAWNS.put(key, new SpawnPos(x, y, z));
                    }
                } catch (RuntimeException e) {
                    FLPV.LOGGER.warn("Skipping bad line in spawns.txt: " + line, e);
                }
            }
        } catch (Exception e) {
            FLPV.LOGGER.warn("Failed to load spawns.txt", e);
        }
    }

    public static void save() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("flpv");
        try {
            // Creates the flpv folder on first save; createDirectories does nothing if it already
            // exists.
            Files.createDirectories(dir);
            List<String> lines = new java.util.ArrayList<>();
            BASE_SPAWNS.forEach((team, pos) -> {
                // Base line example: team "red" at 1.0, 64.0, 2.0 becomes "base:red:1.0:64.0:2.0",
                // which load reads back field by field.
                lines.add("base:" + team + ":" + pos.x + ":" + pos.y + ":" + pos.z);
            });
            POINT_SPAWNS.forEach((key, pos) -> {
                String[] parts = key.split(":");
                // The key "A:blue" splits into letter and team, giving "point:A:blue:x:y:z", the
                // six-field form that load expects.
                lines.add("point:" + parts[0] + ":" + parts[1] + ":" + pos.x + ":" + pos.y + ":" + pos.z);
            });
            // Files.write with default options creates or truncates the file, so it is fully
            // replaced with the current maps.
            Files.write(dir.resolve("spawns.txt"), lines);
        } catch (IOException e) {
            FLPV.LOGGER.warn("Failed to save spawns.txt", e);
        }
    }
}
