/*
 * Keeps each player's level (an XP count) in a concurrent map keyed by UUID, read from a JSON file
 * under the Forge config directory by init and rewritten by save after every change. init has to
 * run first: save does nothing until init has set the file path and read it without error. The
 * mutators clamp levels at zero, save, and then push ranks and stats to connected clients through
 * ServerNetworkHelper. Static helpers turn an XP value into a rank index from 0 to 5, a full or
 * short rank name, and the fraction of progress toward the next rank, and map a vehicle system
 * name to a required rank index.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.server.network.ServerNetworkHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FLPVLevels {
  /**
   * Values are truncated from the file in init, so a negative number stored there stays negative
   * until setLevel or addLevel writes it again.
   */
  private static final Map<UUID, Integer> playerLevels = new java.util.concurrent.ConcurrentHashMap<>();
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static Path levelsFile;
  /**
   * Stays false if loading threw, so save never overwrites a file that could not be read.
   */
  private static boolean loaded = false;

  private FLPVLevels() {}

  public static synchronized void init() {
    try {
      Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
      if (!Files.exists(configDir)) Files.createDirectories(configDir);
      levelsFile = configDir.resolve("player_levels.json");
      if (Files.exists(levelsFile)) {
        try (Reader reader = Files.newBufferedReader(levelsFile, StandardCharsets.UTF_8)) {
          // Numbers are read as Double and truncated with intValue, e.g. 150.7 becomes 150.
          Map<String, Double> loadedMap = GSON.fromJson(reader, new TypeToken<Map<String, Double>>(){}.getType());
          // An empty file makes Gson return null, which leaves the map unchanged.
          if (loadedMap != null) {
            for (Map.Entry<String, Double> entry : loadedMap.entrySet()) {
              try {
                // A key that is not a UUID, or a null value, throws here and only that entry is
                // skipped. The map is never cleared, so calling init again merges the file into
                // the entries already held.
                playerLevels.put(UUID.fromString(entry.getKey()), entry.getValue().intValue());
              } catch (Exception ignore) {}
            }
          }
        }
      }
      loaded = true;
    } catch (Exception e) {
      FLPV.LOGGER.error("Failed to load FLPV player levels", e);
      loaded = false;
    }
  }

  public static synchronized void save() {
    if (levelsFile == null) return;
    if (!loaded) return;
    // The temp file sits in the same directory so the move can be atomic.
    Path tempFile = levelsFile.getParent().resolve("player_levels.json.tmp");
    try {
      // JSON object keys are strings, so UUIDs are written in their string form.
      Map<String, Integer> toSave = new HashMap<>();
      for (Map.Entry<UUID, Integer> entry : playerLevels.entrySet()) {
        toSave.put(entry.getKey().toString(), entry.getValue());
      }
      try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
        GSON.toJson(toSave, writer);
      }
      // Readers see either the old file or the complete new one. If the filesystem cannot move
      // atomically the move throws, the catch logs it, and the old file is kept.
      Files.move(tempFile, levelsFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (Exception e) {
      FLPV.LOGGER.error("Failed to save FLPV player levels", e);
      try { Files.deleteIfExists(tempFile); } catch (Exception ignore) {}
    }
  }

  public static synchronized int getLevel(UUID uuid) {
    return playerLevels.getOrDefault(uuid, 0);
  }

  public static synchronized Map<UUID, Integer> getAllLevels() {
    // Callers get a snapshot copy, so changing it does not affect stored levels.
    return new HashMap<>(playerLevels);
  }

  public static synchronized void setLevel(UUID uuid, int level) {
    // Negative input is stored as 0, e.g. -5 becomes 0.
    playerLevels.put(uuid, Math.max(0, level));
    save();
    triggerSync(uuid);
  }

  public static synchronized void addLevel(UUID uuid, int amount) {
    // The default reason is passed on to the XP notification when the amount is positive.
    addLevel(uuid, amount, "Опыт");
  }

  public static synchronized void addLevel(UUID uuid, int amount, String reason) {
    int current = getLevel(uuid);
    // The result is clamped at zero, e.g. current 40 and amount -100 store 0.
    playerLevels.put(uuid, Math.max(0, current + amount));
    save();
    triggerSync(uuid);
    // Saving and syncing happen for any amount; only gains send a notification, and only if the
    // m_11259_ lookup finds the player.
    if (amount > 0) {
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      if (server != null) {
        ServerPlayer player = server.m_6846_().m_11259_(uuid);
        if (player != null) {
          ServerNetworkHelper.sendXpNotification(player, amount, reason);
        }
      }
    }
  }

  public static synchronized void resetAll() {
    // save then writes an empty JSON object, and every player from m_11314_() gets a refreshed tab
    // name and stats.
    playerLevels.clear();
    save();
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      for (ServerPlayer player : server.m_6846_().m_11314_()) {
        player.refreshTabListName();
        ServerNetworkHelper.sendStatsTo(player);
      }
    }
  }

  /**
   * Not synchronized itself, but it is only called from synchronized mutators. It does nothing
   * when ServerLifecycleHooks has no current server.
   */
  private static void triggerSync(UUID uuid) {
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server != null) {
      ServerNetworkHelper.sendRanksToAll(server);
      ServerPlayer player = server.m_6846_().m_11259_(uuid);
      if (player != null) {
        player.refreshTabListName();
        ServerNetworkHelper.sendStatsTo(player);
      }
    }
  }

  /**
   * Thresholds are inclusive, e.g. 99 gives 0, 100 gives 1, and anything from 1500 up gives 5.
   */
  public static int getRankIndex(int xp) {
    if (xp >= 1500) return 5;
    if (xp >= 1000) return 4;
    if (xp >= 600) return 3;
    if (xp >= 300) return 2;
    if (xp >= 100) return 1;
    return 0;
  }

  /**
   * Any index outside 1 to 5, negatives included, falls to the default name.
   */
  public static String getRankNameForIndex(int idx) {
    switch (idx) {
      case 1: return "Капрал";
      case 2: return "Сержант";
      case 3: return "Лейтенант";
      case 4: return "Капитан";
      case 5: return "Майор";
      default: return "Рядовой";
    }
  }

  /**
   * Takes raw XP rather than an index and converts it through getRankIndex.
   */
  public static String getRankShortName(int xp) {
    int idx = getRankIndex(xp);
    switch (idx) {
      case 1: return "[Капр]";
      case 2: return "[Серж.]";
      case 3: return "[Лейт.]";
      case 4: return "[Кап.]";
      case 5: return "[Май.]";
      default: return "[Ряд.]";
    }
  }

  /**
   * Example: xp 450 gives index 2, so the span runs 300 to 600, the range is 300, the progress is
   * 150, and the result is 0.5.
   */
  public static float getProgressRatio(int xp) {
    int idx = getRankIndex(xp);
    if (idx >= 5) return 1.0f;
    int currentReq = 0;
    int nextReq = 0;
    switch (idx) {
      case 0: currentReq = 0; nextReq = 100; break;
      case 1: currentReq = 100; nextReq = 300; break;
      case 2: currentReq = 300; nextReq = 600; break;
      case 3: currentReq = 600; nextReq = 1000; break;
      case 4: currentReq = 1000; nextReq = 1500; break;
    }
    int range = nextReq - currentReq;
    int progress = xp - currentReq;
    return (float) progress / (float) range;
  }

  /**
   * Returns 0 to 4. Null or an unmatched name needs 0.
   */
  public static int getRequiredRankForVehicle(String systemName) {
    if (systemName == null) return 0;
    // Matching uses lowercase substrings, and groups are checked from the highest rank down, so
    // the first match wins: "t72_heavy" contains "heavy" and returns 3 before the "t72" check is
    // reached.
    systemName = systemName.toLowerCase(java.util.Locale.ROOT);

    if (systemName.contains("mi24") || systemName.contains("su25") || systemName.contains("heli") || systemName.contains("plane") || systemName.contains("ka50") || systemName.contains("mi8") || systemName.contains("mig") || systemName.contains("air")) {
      return 4;
    }

    if (systemName.contains("t90") || systemName.contains("abrams") || systemName.contains("t14") || systemName.contains("leopard") || systemName.contains("heavy")) {
      return 3;
    }

    if (systemName.contains("t72") || systemName.contains("t80") || systemName.contains("t62") || systemName.contains("bmp") || systemName.contains("marder") || systemName.contains("bradley")) {
      return 2;
    }

    if (systemName.contains("btr") || systemName.contains("brdm") || systemName.contains("bmd") || systemName.contains("btr80") || systemName.contains("btr90") || systemName.contains("m113") || systemName.contains("light")) {
      return 1;
    }

    return 0;
  }
}
