/*
 * Holds server-side match state behind one class lock: red and blue scores, per-team MS and ticket
 * counters, map bounds settings, and the map PNG bytes with their MD5 hex hash. reload rebuilds
 * the settings from FLPVConfig, finds and reads the map file, recomputes the hash, and reports
 * whether the bytes changed. Until the first reload, defaultSettings and an empty map are in
 * effect. Scores and the economy counters are changed only through the synchronized add, reset and
 * zero methods.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.eltavel.data.FLPVSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

public final class FLPVServerData {
    private static FLPVSettings settings = defaultSettings();
    private static byte[] mapBytes = new byte[0];
    /**
     * Empty while there is no loaded map; otherwise 32 lowercase hex digits.
     */
    private static String mapHash = "";
    private static int redScore = 0;
    private static int blueScore = 0;

    public static final int START_MS = 500;
    public static final int START_TICKETS = 1500;

    private static int redMS = START_MS;
    private static int blueMS = START_MS;
    private static int redTickets = START_TICKETS;
    private static int blueTickets = START_TICKETS;

    public static synchronized int getRedScore() { return redScore; }
    public static synchronized int getBlueScore() { return blueScore; }
    public static synchronized void addRedScore(int points) { redScore += points; }
    public static synchronized void addBlueScore(int points) { blueScore += points; }

    public static synchronized int getRedMS() { return redMS; }
    public static synchronized int getBlueMS() { return blueMS; }
    public static synchronized int getRedTickets() { return redTickets; }
    public static synchronized int getBlueTickets() { return blueTickets; }

    /**
     * The economy counters are clamped at zero: redMS 500 plus -700 gives 0. Scores have no such
     * clamp.
     */
    public static synchronized void addRedMS(int amount) { redMS = Math.max(0, redMS + amount); }
    public static synchronized void addBlueMS(int amount) { blueMS = Math.max(0, blueMS + amount); }
    public static synchronized void addRedTickets(int amount) { redTickets = Math.max(0, redTickets + amount); }
    public static synchronized void addBlueTickets(int amount) { blueTickets = Math.max(0, blueTickets + amount); }

    public static synchronized void resetEconomy() {
        redMS = START_MS;
        blueMS = START_MS;
        redTickets = START_TICKETS;
        blueTickets = START_TICKETS;
    }

    public static synchronized void zeroEconomy() {
        redMS = 0;
        blueMS = 0;
        redTickets = 0;
        blueTickets = 0;
    }

    /**
     * Scores go to 0 and the economy goes back to the start values (500 MS, 1500 tickets);
     * zeroScores below sets everything to 0.
     */
    public static synchronized void resetScores() {
        redScore = 0;
        blueScore = 0;
        resetEconomy();
    }

    public static synchronized void zeroScores() {
        redScore = 0;
        blueScore = 0;
        zeroEconomy();
    }

    private FLPVServerData() {
    }

    public static synchronized boolean reload(MinecraftServer server) {
        // Spawns are reloaded first. A failure to create the config directory is only logged, and
        // the map lookup still proceeds.
        FLPVSpawns.load();
        Path configMapDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
        Path rootMapDir = FMLPaths.GAMEDIR.get().resolve("flpv");
        try {
            Files.createDirectories(configMapDir);
        } catch (IOException exception) {
            FLPV.LOGGER.warn("Failed to create FLPV directory {}", configMapDir, exception);
        }
        settings = fromConfig();
        Path mapPath = resolveMapPath(configMapDir, rootMapDir, settings.mapFile());
        byte[] oldBytes = mapBytes;
        try {
            // A missing file and a read error both leave an empty array, which the other methods
            // treat as no map.
            mapBytes = Files.exists(mapPath) ? Files.readAllBytes(mapPath) : new byte[0];
            if (mapBytes.length == 0) {
                FLPV.LOGGER.warn("FLPV map PNG not found or empty at {}", mapPath.toAbsolutePath());
            } else {
                FLPV.LOGGER.info("Loaded FLPV map {} ({} bytes)", mapPath.toAbsolutePath(), mapBytes.length);
            }
        } catch (IOException exception) {
            mapBytes = new byte[0];
            FLPV.LOGGER.warn("Failed to load FLPV map {}", mapPath.toAbsolutePath(), exception);
        }

        mapHash = computeHash(mapBytes);

        // True only when the contents differ, so two empty loads in a row return false.
        return !Arrays.equals(oldBytes, mapBytes);
    }

    public static synchronized String mapHash() {
        return mapHash;
    }

    private static String computeHash(byte[] bytes) {
        // No bytes means no hash.
        if (bytes == null || bytes.length == 0) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit bytes, so 0x0a becomes "0a" instead of "a" and the string
                // stays 32 characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // If hashing fails, the byte count is used as the hash.
            return String.valueOf(bytes.length);
        }
    }

    public static synchronized FLPVSettings settings() {
        return settings;
    }

    public static synchronized byte[] mapBytes() {
        // Returns a copy, so callers cannot change the shared array.
        return mapBytes.clone();
    }

    public static synchronized int mapSize() {
        return mapBytes.length;
    }

    private static FLPVSettings fromConfig() {
        double x1 = FLPVConfig.MAP_MIN_X.get();
        double z1 = FLPVConfig.MAP_MIN_Z.get();
        double x2 = FLPVConfig.MAP_MAX_X.get();
        double z2 = FLPVConfig.MAP_MAX_Z.get();

        // Orders the configured corners: x1 300 and x2 -100 give minX -100 and maxX 300.
        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minZ = Math.min(z1, z2);
        double maxZ = Math.max(z1, z2);

        return new FLPVSettings(minX, minZ, maxX, maxZ, FLPVConfig.GRID_SIZE.get(), FLPVConfig.SHOW_PLAYER_ROTATION.get(), FLPVConfig.MAP_FILE.get());
    }

    private static FLPVSettings defaultSettings() {
        return new FLPVSettings(0.0, 0.0, 2000.0, 2000.0, 100, true, "map.png");
    }

    /**
     * An absolute path is used as given. A relative one is looked up first under config/flpv and
     * otherwise under the game directory's flpv, even if it does not exist there, in which case
     * reload logs it as not found.
     */
    private static Path resolveMapPath(Path configMapDir, Path rootMapDir, String mapFile) {
        Path configured = Path.of(mapFile);
        if (configured.isAbsolute()) {
            return configured.normalize();
        }
        Path inConfig = configMapDir.resolve(configured).normalize();
        if (Files.exists(inConfig)) {
            return inConfig;
        }
        return rootMapDir.resolve(configured).normalize();
    }
}
