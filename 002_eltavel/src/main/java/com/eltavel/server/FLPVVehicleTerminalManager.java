/*
 * Keeps each team's list of spawnable vehicles in a JSON file under the Forge config directory,
 * and tracks an in-memory stock count and refill cooldown for each listed vehicle. init resolves
 * the file and loads it. Every edit through addVehicle or removeVehicle saves the file, then
 * rebuilds stockStates so its keys match the list. tick counts cooldowns down and refills stock;
 * every 20 game ticks it also sends each tracked terminal viewer a packet with the vehicles and
 * stock for that terminal's team and category. Viewer locks store a player's coordinates and
 * angles so enforceViewerLock can compare later positions against them.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVVehicleTerminalSyncPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

public final class FLPVVehicleTerminalManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set only by init; while it is null, save does nothing and load treats the file as missing.
     */
    private static Path configFile;
    private static boolean loaded = false;

    /**
     * Holds both sides in one list, told apart by the side field, which load and save set from the
     * JSON array an entry belongs to.
     */
    private static final List<VehicleConfig> configuredVehicles = new ArrayList<>();
    /**
     * Keyed by TEAM_CATEGORY_REGISTRYNAME_SUBNAME in upper case; the state is never written to
     * disk.
     */
    private static final Map<String, StockState> stockStates = new ConcurrentHashMap<>();

    /**
     * The field initializers are the defaults for any key missing from the JSON, because Gson
     * builds entries through the no-argument constructor.
     */
    public static class VehicleConfig {
        public int id; // unique per side
        public String side; // "red" or "blue"
        public String registryName; // entity registry name
        public String subName;
        public String displayName;
        public String minRank = "Private";
        public int spawnCostMS = 100;
        public int cooldownTicks = 600; // 30 seconds at 20 TPS
        public boolean available = true;
        public String category = "LAND"; // LAND or AIR
        public int maxStock = 3;

        public VehicleConfig() {}

        /**
         * Side is lower-cased (null becomes an empty string) and category is upper-cased (null
         * becomes LAND). Entries read from JSON skip this constructor and keep whatever case the
         * file uses.
         */
        public VehicleConfig(int id, String side, String registryName, String subName, String displayName, String minRank, int spawnCostMS, int cooldownTicks, boolean available, String category, int maxStock) {
            this.id = id;
            this.side = side != null ? side.toLowerCase(Locale.ROOT) : "";
            this.registryName = registryName;
            this.subName = subName;
            this.displayName = displayName;
            this.minRank = minRank;
            this.spawnCostMS = spawnCostMS;
            this.cooldownTicks = cooldownTicks;
            this.available = available;
            this.category = category != null ? category.toUpperCase(Locale.ROOT) : "LAND";
            this.maxStock = maxStock;
        }

        /**
         * Creates a red entry with id 0 whose display name is the part after the first colon:
         * "mod:tank" gives "tank", and a name with no colon is used whole.
         */
        public VehicleConfig(String registryName, String subName, String minRank, int spawnCostMS, int cooldownTicks, boolean available, String category, int maxStock) {
            this(0, "red", registryName, subName, registryName.contains(":") ? registryName.split(":")[1] : registryName, minRank, spawnCostMS, cooldownTicks, available, category, maxStock);
        }
    }

    /**
     * Mirrors the file layout: a "red" array and a "blue" array of vehicle entries.
     */
    private static class ConfigFileFormat {
        public List<VehicleConfig> red = new ArrayList<>();
        public List<VehicleConfig> blue = new ArrayList<>();
    }

    /**
     * currentStock is refilled to the matching config's maxStock by tick. cooldownTicks counts
     * down once per tick, and the refill happens when it reaches zero.
     */
    public static class StockState {
        public String registryName;
        public String subName;
        public int currentStock;
        public int cooldownTicks; // Ticks remaining until refill

        public StockState() {}

        public StockState(String registryName, String subName, int currentStock, int cooldownTicks) {
            this.registryName = registryName;
            this.subName = subName;
            this.currentStock = currentStock;
            this.cooldownTicks = cooldownTicks;
        }
    }

    private FLPVVehicleTerminalManager() {
    }

    /**
     * Creates the flpv config folder if needed before the file path is set, so save can write the
     * default file on first run.
     */
    public static synchronized void init() {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            configFile = configDir.resolve("vehicle_terminal.json");
            load();
            // load catches its own errors, so this stays true even when the file could not be
            // parsed; only failures in the path setup clear it.
            loaded = true;
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to initialize FLPV vehicle terminal manager", e);
            loaded = false;
        }
    }

    public static synchronized void load() {
        // With no file, the list is emptied and an empty red/blue file is written. stockStates is
        // not rebuilt on this path.
        if (configFile == null || !Files.exists(configFile)) {
            populateDefaults();
            save();
            return;
        }
        
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            ConfigFileFormat data = GSON.fromJson(reader, ConfigFileFormat.class);
            // The clear comes after parsing, so a parse failure leaves the previous list in place.
            configuredVehicles.clear();
            if (data != null) {
                if (data.red != null) {
                    for (VehicleConfig cfg : data.red) {
                        // The side comes from the array an entry sits in, overriding any side
                        // value stored in the entry itself.
                        cfg.side = "red";
                        configuredVehicles.add(cfg);
                    }
                }
                if (data.blue != null) {
                    for (VehicleConfig cfg : data.blue) {
                        cfg.side = "blue";
                        configuredVehicles.add(cfg);
                    }
                }
            }
            reinitStocks();
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to load FLPV vehicle terminal config", e);
            try {
                // Copies the unreadable file to a sibling named with ".corrupt-" plus the current
                // epoch milliseconds. The original stays in place, so the next save overwrites it.
                Files.copy(configFile, configFile.resolveSibling(configFile.getFileName() + ".corrupt-" + System.currentTimeMillis()), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyError) {
                FLPV.LOGGER.error("Failed to back up unreadable FLPV vehicle terminal config", copyError);
            }
        }
    }

    public static synchronized void save() {
        if (configFile == null) return;
        Path tempFile = configFile.getParent().resolve(configFile.getFileName().toString() + ".tmp");
        try {
            ConfigFileFormat data = new ConfigFileFormat();
            for (VehicleConfig cfg : configuredVehicles) {
                // Any side other than "blue", null included, is stored under red, and the config
                // object itself is changed to "red".
                if (cfg.side != null && cfg.side.equalsIgnoreCase("blue")) {
                    data.blue.add(cfg);
                } else {
                    cfg.side = "red";
                    data.red.add(cfg);
                }
            }
            // Writes to a ".tmp" sibling first, then moves it over the real file atomically, so
            // the real file is never left half written. On failure the temp file is deleted.
            try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
            Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to save FLPV vehicle terminal config", e);
            try {
                Files.deleteIfExists(tempFile);
            } catch (Exception ignored) {}
        }
    }

    private static void populateDefaults() {
        configuredVehicles.clear();
    }

    /**
     * Every caller is synchronized, so this runs under the class lock. Vehicles whose side is
     * neither red nor blue get no stock entry.
     */
    private static void reinitStocks() {
        // Prune and update stocks to match current configuration
        Map<String, StockState> newStocks = new HashMap<>();
        String[] teams = {"RED", "BLUE"};
        for (String team : teams) {
            for (VehicleConfig cfg : configuredVehicles) {
                if (cfg.side != null && cfg.side.equalsIgnoreCase(team)) {
                    // For example, side "red", category "LAND", registryName "mod:tank" and
                    // subName "a" give the key "RED_LAND_MOD:TANK_A".
                    String key = (team + "_" + cfg.category + "_" + cfg.registryName + "_" + cfg.subName).toUpperCase(Locale.ROOT);
                    StockState existing = stockStates.get(key);
                    if (existing != null) {
                        // Keep existing state but ensure it doesn't exceed maxStock
                        existing.currentStock = Math.min(existing.currentStock, cfg.maxStock);
                        newStocks.put(key, existing);
                    } else {
                        // A newly listed vehicle starts full, with no cooldown.
                        newStocks.put(key, new StockState(cfg.registryName, cfg.subName, cfg.maxStock, 0));
                    }
                }
            }
        }
        // Replacing the whole map drops the state of vehicles that are no longer configured.
        stockStates.clear();
        stockStates.putAll(newStocks);
    }

    public static synchronized List<VehicleConfig> getConfiguredVehicles() {
        // Returns an unmodifiable shallow copy, so callers can iterate outside the lock, but the
        // elements are the live config objects.
        return List.copyOf(configuredVehicles);
    }

    public static synchronized void addVehicle(VehicleConfig cfg) {
        // An entry with the same side, registryName and subName (ignoring case) is replaced,
        // whatever its id or category.
        configuredVehicles.removeIf(v -> v.side != null && v.side.equalsIgnoreCase(cfg.side) && v.registryName.equalsIgnoreCase(cfg.registryName) && v.subName.equalsIgnoreCase(cfg.subName));
        configuredVehicles.add(cfg);
        save();
        reinitStocks();
    }

    public static synchronized boolean removeVehicle(String registryName, String subName) {
        // Matches on either side, so a vehicle listed for both teams is removed from both.
        boolean removed = configuredVehicles.removeIf(v -> v.registryName.equalsIgnoreCase(registryName) && v.subName.equalsIgnoreCase(subName));
        if (removed) {
            save();
            reinitStocks();
        }
        return removed;
    }

    public static synchronized boolean removeVehicle(String side, int id) {
        boolean removed = configuredVehicles.removeIf(v -> v.side != null && v.side.equalsIgnoreCase(side) && v.id == id);
        if (removed) {
            save();
            reinitStocks();
        }
        return removed;
    }

    /**
     * Returns the smallest positive id not used on that side: with ids 1, 2 and 4 taken it returns
     * 3.
     */
    public static synchronized int getNextFreeId(String side) {
        int id = 1;
        while (true) {
            boolean taken = false;
            for (VehicleConfig cfg : configuredVehicles) {
                if (cfg.side != null && cfg.side.equalsIgnoreCase(side) && cfg.id == id) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return id;
            }
            id++;
        }
    }

    public static synchronized boolean isRegistered(String side, String registryName, String subName) {
        for (VehicleConfig cfg : configuredVehicles) {
            if (cfg.side != null && cfg.side.equalsIgnoreCase(side) && cfg.registryName.equalsIgnoreCase(registryName) && cfg.subName.equalsIgnoreCase(subName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not synchronized. An unknown key gets a new entry with 0 stock and no cooldown, and that
     * entry stays in the map until the next rebuild.
     */
    public static StockState getStockState(String team, String category, String registryName, String subName) {
        String key = (team + "_" + category + "_" + registryName + "_" + subName).toUpperCase(Locale.ROOT);
        return stockStates.computeIfAbsent(key, k -> new StockState(registryName, subName, 0, 0));
    }

    /**
     * Maps each viewing player to the id of the terminal they are viewing; tick looks that id up
     * with FLPVBuild.findPlacedById.
     */
    public static final Map<UUID, Long> activeTerminalViewers = new ConcurrentHashMap<>();
    public static final Map<UUID, ViewerLock> viewerLocks = new ConcurrentHashMap<>();

    public record ViewerLock(double x, double y, double z, float yRot, float xRot) {}

    public static void rememberViewerPosition(ServerPlayer player) {
        viewerLocks.put(player.m_20148_(), new ViewerLock(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_()));
    }

    public static void forgetViewer(UUID playerId) {
        activeTerminalViewers.remove(playerId);
        viewerLocks.remove(playerId);
    }

    /**
     * Does nothing for players without a stored lock. Otherwise m_20334_ is called with zeros and
     * f_19789_ is reset before the position check.
     */
    public static void enforceViewerLock(ServerPlayer player) {
        ViewerLock lock = viewerLocks.get(player.m_20148_());
        if (lock == null) {
            return;
        }
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0f;

        double dx = player.m_20185_() - lock.x();
        double dy = player.m_20186_() - lock.y();
        double dz = player.m_20189_() - lock.z();
        // The squared limit 0.0004 equals 0.02 squared, so the player is only sent back to the
        // stored point and angles through m_8999_ after moving more than 0.02 blocks.
        if ((dx * dx + dy * dy + dz * dz) > 0.0004D) {
            player.m_8999_(player.m_284548_(), lock.x(), lock.y(), lock.z(), lock.yRot(), lock.xRot());
        }
    }

    /**
     * Returns at once when no vehicles are configured, so neither cooldowns nor viewer syncing run
     * in that case.
     */
    public static void tick(MinecraftServer server) {
        if (configuredVehicles.isEmpty()) {
            return;
        }

        boolean dirty = false;

        // Tick cooldowns for all vehicles
        for (Map.Entry<String, StockState> entry : stockStates.entrySet()) {
            StockState state = entry.getValue();
            // A limit of 3 keeps the team prefix whole even when a registry name contains
            // underscores; only parts[0] is used.
            String[] parts = entry.getKey().split("_", 3); // Key starts with TEAM_
            String teamStr = parts.length > 0 ? parts[0] : "";
            VehicleConfig config = null;
            for (VehicleConfig cfg : configuredVehicles) {
                if (cfg.registryName.equalsIgnoreCase(state.registryName) &&
                    cfg.subName.equalsIgnoreCase(state.subName) &&
                    cfg.side != null && cfg.side.equalsIgnoreCase(teamStr)) {
                    config = cfg;
                    break;
                }
            }
            if (config != null) {
                // A running cooldown refills stock to maxStock on the tick it reaches zero. With
                // no cooldown, stock is reset to maxStock on every tick.
                if (state.cooldownTicks > 0) {
                    state.cooldownTicks--;
                    if (state.cooldownTicks <= 0) {
                        state.currentStock = config.maxStock;
                        dirty = true;
                    }
                } else {
                    state.currentStock = config.maxStock;
                }
            }
        }

        long gameTime = server.m_129783_().m_46467_();
        // Viewers are checked and synced once per 20 game ticks. Returning true from removeIf
        // drops a viewer whose player is offline, whose terminal is gone or incomplete, or who has
        // walked too far away.
        if (gameTime % 20L == 0L) {
            activeTerminalViewers.entrySet().removeIf(entry -> {
                ServerPlayer viewer = server.m_6846_().m_11259_(entry.getKey());
                if (viewer == null) {
                    return true;
                }

                FLPVBuild.PlacedStructureState terminal = FLPVBuild.findPlacedById(entry.getValue());
                if (terminal == null || !terminal.complete()) {
                    return true;
                }

                // Check if player is still within 60 blocks horizontally
                double dx = viewer.m_20185_() - terminal.x;
                double dz = viewer.m_20189_() - terminal.z;
                // The check is horizontal only and squared: a player 40 blocks off in x and 50 in
                // z is at 1600 + 2500 = 4100, which is more than 3600, so they are dropped.
                if (dx * dx + dz * dz > 60.0 * 60.0) {
                    return true;
                }

                // Sync vehicle list
                FLPVTeam terminalTeam = terminal.team != FLPVTeam.NONE ? terminal.team : FLPVTeams.teamOf(viewer);
                String category = (terminal.structure == FLPVStructures.HELIPAD) ? "AIR" : "LAND";
                String sideStr = terminalTeam.configName();
                List<VehicleConfig> configs = new ArrayList<>();
                List<StockState> stocks = new ArrayList<>();
                for (VehicleConfig vehicleConfig : getConfiguredVehicles()) {
                    if (vehicleConfig.category.equalsIgnoreCase(category) && vehicleConfig.side != null && vehicleConfig.side.equalsIgnoreCase(sideStr)) {
                        configs.add(vehicleConfig);
                        // Uses the enum name as the team part of the key; the key is upper-cased,
                        // so it matches the keys built by reinitStocks.
                        stocks.add(getStockState(terminalTeam.name(), category, vehicleConfig.registryName, vehicleConfig.subName));
                    }
                }
                double spawnX = terminal.x;
                double spawnY = terminal.y + 1.0D;
                double spawnZ = terminal.z;
                // The spawn point is one block above the terminal, with yaw in quarter turns:
                // rotationQuarter 3 gives 270 degrees.
                float spawnYaw = terminal.rotationQuarter * 90.0F;
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                        new FLPVVehicleTerminalSyncPacket(terminal.id, category, configs, stocks, spawnX, spawnY, spawnZ, spawnYaw));

                return false; // keep the viewer
            });
        }

        // Only the vehicle list file is written; stock counts are kept in memory only.
        if (dirty) {
            save();
        }
    }

    private static void syncToActiveTerminalViewers(MinecraftServer server) {
    }

    /**
     * Accepts a number from 0 to 5, or else a name matched by substring in Cyrillic or English. A
     * number out of range, such as "7", falls through to the name checks, and no match gives 0.
     */
    public static int parseRank(String input) {
        try {
            int idx = Integer.parseInt(input);
            if (idx >= 0 && idx <= 5) return idx;
        } catch (NumberFormatException ignored) {}
        String norm = input.trim().toLowerCase(Locale.ROOT);
        if (norm.contains("ряд") || norm.contains("priv")) return 0;
        if (norm.contains("капр") || norm.contains("corp")) return 1;
        if (norm.contains("серж") || norm.contains("serg")) return 2;
        if (norm.contains("лейт") || norm.contains("lieut")) return 3;
        // This check must come after the one for index 1, because "капр" also contains "кап".
        if (norm.contains("кап") || norm.contains("capt")) return 4;
        if (norm.contains("май") || norm.contains("maj")) return 5;
        return 0;
    }
}
