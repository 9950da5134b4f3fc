/*
 * Keeps each player's persistent profile (coins, level, stats, equipped items and timed inventory)
 * as one pretty-printed JSON file per lowercased name under player_inventories, cached in memory.
 * init must run first, since it creates the directory and sets the flag that lets loading and
 * saving touch disk. getUserData resolves a key from the name or UUID and returns the cached
 * record unless the file on disk is newer. saveUserData writes through a temp file, records the
 * file's new timestamp so its own write does not force a reload, and appends a change log.
 * triggerSync copies live stats in, prunes expired items, saves, and sends the player a sync
 * packet, while refreshCoinsFromProfileApi fetches coins asynchronously and feeds them back
 * through triggerSync.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.eltavel.data.FLPVTeam;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Manages persistent server-side user data including custom coins.
 */
public final class FLPVUserDataManager {
    /**
     * Pretty printing keeps the saved files readable, and the same instance serves both reads and
     * writes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cached records keyed by the lowercased name, which is also the file name without ".json".
     */
    private static final Map<String, UserData> USER_DATA = new ConcurrentHashMap<>();
    /**
     * Holds names already lowercased, so a lookup through this map gives a ready cache key.
     */
    private static final Map<UUID, String> UUID_TO_NAME = new ConcurrentHashMap<>();
    /**
     * Per key, the file modification time the cache is known to match; a file newer than this is
     * read again on the next getUserData.
     */
    private static final Map<String, Long> LAST_LOAD_TIME = new ConcurrentHashMap<>();
    
    private static Path dataDir;
    /**
     * While false, loadOrCreate hands out defaults without reading and every saveUserData call
     * returns without writing.
     */
    private static boolean loaded = false;

    /**
     * Field initializers act as defaults for keys missing from a JSON file, but an explicit null
     * in the file overrides them, which is why loadOrCreate repairs null lists.
     */
    public static class UserData {
        public int coins = 0;
        public int level = 1;
        public int kills = 0;
        public int deaths = 0;
        public int wins = 0;
        public int playtimeSeconds = 0;
        public String equippedPatch = "";
        public String equippedKnife = "";
        public boolean elite = false;
        public java.util.List<String> equippedItems = new java.util.ArrayList<>();
        public java.util.List<ItemData> inventory = new java.util.ArrayList<>();
        public java.util.List<String> equippedWeapons = new java.util.ArrayList<>();
        public java.util.List<String> equippedAttachments = new java.util.ArrayList<>();
        public boolean florenkaReset = false;
    }

    /**
     * An expiryTimestamp of 0 means either no time limit or a limit not yet stamped; triggerSync
     * stamps it when durationDays is positive.
     */
    public static class ItemData {
        public String name;
        public String rarity;
        public String type;
        public String patchId;
        public String knifeId;
        public int count = 1;
        public int durationDays = 0;
        public long expiryTimestamp = 0L;

        public ItemData() {}

        public ItemData(String name, String rarity, String type, String patchId, String knifeId, int count) {
            this.name = name;
            this.rarity = rarity;
            this.type = type;
            this.patchId = patchId;
            this.knifeId = knifeId;
            this.count = count;
        }

        /**
         * A positive duration fixes an absolute expiry at construction, for example 3 days adds
         * 259,200,000 ms to the current time; zero or less leaves the item permanent.
         */
        public ItemData(String name, String rarity, String type, String patchId, String knifeId, int count, int durationDays) {
            this(name, rarity, type, patchId, knifeId, count);
            this.durationDays = durationDays;
            if (durationDays > 0) {
                this.expiryTimestamp = System.currentTimeMillis() + durationDays * 86400000L;
            }
        }
    }

    private FLPVUserDataManager() {}

    /**
     * Only a failure to create the directory leaves loaded false, and later saves then do nothing.
     */
    public static synchronized void init() {
        try {
            dataDir = Path.of("player_inventories");
            if (!Files.exists(dataDir)) {
                Files.createDirectories(dataDir);
            }
            loaded = true;
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to initialize FLPV user data manager", e);
            loaded = false;
        }
    }

    /**
     * Either argument may be null; the name wins, then the remembered name for the UUID, then the
     * server lookup, and finally the UUID text or "unknown", so the key is never null.
     */
    public static UserData getUserData(UUID uuid, String name) {
        if (name == null && uuid != null) {
            name = UUID_TO_NAME.get(uuid);
        }
        // Any exception in this fallback is swallowed, leaving the name null for the next step.
        if (name == null) {
            try {
                var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    var player = server.m_6846_().m_11259_(uuid);
                    if (player != null) {
                        name = player.m_36316_().getName();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (name == null) {
            name = uuid != null ? uuid.toString() : "unknown";
        }
        // The mapping is refreshed on every call, so a name passed in for a UUID replaces the one
        // stored before.
        if (uuid != null) {
            UUID_TO_NAME.put(uuid, name.toLowerCase(java.util.Locale.ROOT));
        }

        String key = name.toLowerCase(java.util.Locale.ROOT);
        long lastLoad = LAST_LOAD_TIME.getOrDefault(key, 0L);
        Path file = dataDir.resolve(key + ".json");
        // A missing file counts as 0, so only a cache miss can trigger loadOrCreate for a player
        // without a file.
        long lastModified = Files.exists(file) ? file.toFile().lastModified() : 0L;

        // If the file has been modified after our last load, or we've never loaded it, reload it!
        if (lastModified > lastLoad || !USER_DATA.containsKey(key)) {
            UserData data = loadOrCreate(key);
            USER_DATA.put(key, data);
            // When no file existed before, the current time is stored; the file that loadOrCreate
            // just wrote is therefore not newer, and the next call uses the cache.
            LAST_LOAD_TIME.put(key, lastModified > 0 ? lastModified : System.currentTimeMillis());
            return data;
        }
        return USER_DATA.get(key);
    }

    /**
     * Returns a usable record in every case: parsed data with repairs, or defaults written
     * straight back to disk.
     */
    private static UserData loadOrCreate(String name) {
        if (!loaded || dataDir == null) {
            return createDefault(name);
        }
        Path file = dataDir.resolve(name.toLowerCase(java.util.Locale.ROOT) + ".json");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                UserData data = GSON.fromJson(reader, UserData.class);
                if (data != null) {
                    // Repairs explicit nulls read from JSON so callers can iterate these lists
                    // without null checks.
                    if (data.inventory == null) data.inventory = new java.util.ArrayList<>();
                    if (data.equippedItems == null) data.equippedItems = new java.util.ArrayList<>();
                    if (data.equippedWeapons == null) data.equippedWeapons = new java.util.ArrayList<>();
                    if (data.equippedAttachments == null) data.equippedAttachments = new java.util.ArrayList<>();
                    // An empty inventory gets the same single starter item that createDefault
                    // adds.
                    if (data.inventory.isEmpty()) {
                        data.inventory.add(new ItemData("Дефолтный нож", "COMMON", "Нож", null, "", 1));
                    }
                    // One-time coin reset to 0 for a specific account
                    if ("sample_player".equalsIgnoreCase(name) && !data.florenkaReset) {
                        // Setting the flag and saving at once makes this reset happen only once
                        // per file, since later loads see florenkaReset as true.
                        data.coins = 0;
                        data.florenkaReset = true;
                        florenkaForceResetDone = true;
                        saveUserData(name, data);
                    }
                    return data;
                }
            } catch (Exception e) {
                FLPV.LOGGER.error("Failed to load user data for " + name, e);
                try {
                    // The unreadable file is copied with the current millisecond in its name
                    // before the code below overwrites it with defaults, so repeated failures keep
                    // separate copies.
                    Files.copy(file, file.resolveSibling(file.getFileName() + ".corrupt-" + System.currentTimeMillis()), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception copyError) {
                    FLPV.LOGGER.error("Failed to back up unreadable user data for " + name, copyError);
                }
            }
        }
        // A missing or unreadable file is replaced by defaults and saved at once; an unreadable
        // file is first copied aside so its contents are kept.
        UserData data = createDefault(name);
        saveUserData(name, data);
        return data;
    }

    /**
     * For the same account that loadOrCreate resets, the flag starts true, so a freshly created
     * file never has its coins reset.
     */
    private static UserData createDefault(String name) {
        UserData data = new UserData();
        if ("sample_player".equalsIgnoreCase(name)) {
            data.florenkaReset = true;
        }
        data.coins = 0;
        data.level = 1;
        data.inventory.add(new ItemData("Дефолтный нож", "COMMON", "Нож", null, "", 1));
        return data;
    }

    private static boolean florenkaForceResetDone = false;

    /**
     * Saves only a record already cached; unlike getUserData, it neither reads the file nor
     * creates one.
     */
    public static void saveUserData(UUID uuid) {
        String name = UUID_TO_NAME.get(uuid);
        if (name == null && uuid != null) {
            try {
                var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    var player = server.m_6846_().m_11259_(uuid);
                    if (player != null) {
                        name = player.m_36316_().getName().toLowerCase(java.util.Locale.ROOT);
                        UUID_TO_NAME.put(uuid, name);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // A UUID with no known name and no server match saves nothing.
        if (name != null) {
            UserData data = USER_DATA.get(name);
            if (data != null) {
                saveUserData(name, data);
            }
        }
    }

    /**
     * Writes the record given, even if it is not the cached one, under the name found for the
     * UUID.
     */
    public static synchronized void saveUserData(UUID uuid, UserData data) {
        String name = UUID_TO_NAME.get(uuid);
        if (name == null && uuid != null) {
            try {
                var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    var player = server.m_6846_().m_11259_(uuid);
                    if (player != null) {
                        name = player.m_36316_().getName().toLowerCase(java.util.Locale.ROOT);
                        UUID_TO_NAME.put(uuid, name);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (name != null) {
            saveUserData(name, data);
        }
    }

    private static final java.util.Map<String, String> LAST_LOGGED_STATE = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Appends a line to inventory_logs/<key>.log only when coins or the item names and counts
     * differ from the last logged state for that key.
     */
    private static void logInventoryState(String name, UserData data) {
        String key = name.toLowerCase(java.util.Locale.ROOT);
        
        // Build condensed inventory signature (exclude volatile duration countdowns)
        StringBuilder sigBuilder = new StringBuilder();
        // Durations and levels are left out of the signature, so daily countdowns alone never add
        // a log line.
        sigBuilder.append("coins:").append(data.coins).append(";items:");
        for (ItemData item : data.inventory) {
            sigBuilder.append(item.name).append("x").append(item.count).append(",");
        }
        String currentSig = sigBuilder.toString();

        String lastSig = LAST_LOGGED_STATE.get(key);
        if (currentSig.equals(lastSig)) {
            return; // State is identical, skip logging to prevent spam!
        }
        // The signature is stored before the write, so a failed write is not retried for the same
        // state.
        LAST_LOGGED_STATE.put(key, currentSig);

        try {
            Path logDir = Path.of("inventory_logs");
            if (!Files.exists(logDir)) {
                Files.createDirectories(logDir);
            }
            Path logFile = logDir.resolve(key + ".log");
            String timestamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(timestamp).append("] Coins: ").append(data.coins)
              .append(", Level: ").append(data.level).append(", Inventory: [");
              
            for (int i = 0; i < data.inventory.size(); i++) {
                ItemData item = data.inventory.get(i);
                sb.append(item.name).append(" (x").append(item.count).append(")");
                if (i < data.inventory.size() - 1) sb.append(", ");
            }
            sb.append("]\n");
            
            // CREATE with APPEND starts a new file on first use and otherwise adds to the end,
            // keeping the full history.
            Files.writeString(logFile, sb.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to write inventory log for " + name, e);
        }
    }

    /**
     * Synchronized with the other saves so two writers never share the same temp file.
     */
    public static synchronized void saveUserData(String name, UserData data) {
        if (!loaded || dataDir == null) return;
        String key = name.toLowerCase(java.util.Locale.ROOT);
        Path file = dataDir.resolve(key + ".json");
        Path tempFile = dataDir.resolve(key + ".json.tmp");
        try {
            // The JSON is written to a temp file first, so a failed write leaves the previous file
            // untouched.
            try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
            // ATOMIC_MOVE replaces the old file in one step, so a reader sees either the old or
            // the new contents.
            Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // Recording the new timestamp here stops getUserData from treating this write as an
            // outside change and reloading.
            LAST_LOAD_TIME.put(key, file.toFile().lastModified());
            logInventoryState(key, data);
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to save user data for " + name, e);
            try {
                // On failure the leftover temp file is removed, and the cache keeps whatever the
                // caller holds.
                Files.deleteIfExists(tempFile);
            } catch (Exception ignored) {
            }
        }
    }

    private static final Map<String, Long> LAST_PROFILE_FETCH = new ConcurrentHashMap<>();
    /**
     * Within 15 seconds of a fetch for a name, a call that is not forced returns without a
     * request.
     */
    private static final long PROFILE_FETCH_COOLDOWN_MS = 15 * 1000L;

    public static void refreshCoinsFromProfileApi(ServerPlayer player, boolean force) {
        if (player == null || !FLPVConfig.PROFILE_API_ENABLED.get()) {
            return;
        }

        String name = player.m_36316_().getName();
        String key = name.toLowerCase(java.util.Locale.ROOT);
        long now = System.currentTimeMillis();
        // The timestamp is stored before the request, so a failed fetch still waits out the
        // cooldown.
        if (!force && now - LAST_PROFILE_FETCH.getOrDefault(key, 0L) < PROFILE_FETCH_COOLDOWN_MS) {
            return;
        }
        LAST_PROFILE_FETCH.put(key, now);

        // The callback may run off the server thread, so the record is changed only inside the
        // task passed to server.execute.
        FLPVProfileApi.refreshCoinsAsync(name, coins -> {
            MinecraftServer server = player.m_20194_();
            if (server == null || !player.m_6084_()) {
                return;
            }
            server.execute(() -> {
                // The check is made again on the server thread because the player's state may have
                // changed since the callback ran.
                if (!player.m_6084_()) {
                    return;
                }
                // Coins from the profile service replace the local value outright, then
                // triggerSync pushes them to the client.
                UserData data = getUserData(player.m_20148_(), name);
                data.coins = coins;
                saveUserData(name, data);
                triggerSync(player);
            });
        });
    }

    /**
     * Copies live values into the stored record, saves it, and sends the client a full snapshot.
     */
    public static void triggerSync(ServerPlayer player) {
        if (player == null) return;
        // The callback calls triggerSync again, but that nested call falls within the cooldown
        // just set and starts no second fetch.
        refreshCoinsFromProfileApi(player, false);
        UserData data = getUserData(player.m_20148_(), player.m_36316_().getName());
        
        // Synchronize live stats so they persist in the local file as well!
        var p = FLPVStats.allStats().get(player.m_20148_());
        if (p != null) {
            data.kills = p.kills;
            data.deaths = p.deaths;
        }
        // Ticks are divided by 20 per second, so 1,250 ticks store 62 seconds after integer
        // division.
        int ptTicks = FLPVServerEvents.PLAYTIME_TICKS.getOrDefault(player.m_20148_(), 0);
        data.playtimeSeconds = ptTicks / 20;
        
        // A player on neither team keeps the stored wins value.
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (team == FLPVTeam.RED) {
            data.wins = FLPVServerData.getRedScore();
        } else if (team == FLPVTeam.BLUE) {
            data.wins = FLPVServerData.getBlueScore();
        }

        data.level = FLPVLevels.getLevel(player.m_20148_());

        // This save writes the copied stats even when no inventory entry changes.
        saveUserData(player.m_36316_().getName(), data);

        java.util.List<com.eltavel.network.FLPVSyncUserDataPacket.ItemData> pInv = new java.util.ArrayList<>();
        boolean inventoryChanged = false;
        // An explicit iterator allows entries to be removed in place while the packet list is
        // built.
        java.util.Iterator<ItemData> it = data.inventory.iterator();
        while (it.hasNext()) {
            ItemData i = it.next();
            if (i.name == null) {
                it.remove();
                inventoryChanged = true;
                continue;
            }

            // Items saved with a duration but no expiry are stamped now, so their countdown starts
            // at the first sync.
            if (i.expiryTimestamp == 0L && i.durationDays > 0) {
                i.expiryTimestamp = System.currentTimeMillis() + i.durationDays * 86400000L;
                inventoryChanged = true;
            }

            // An expired item is also taken out of the equipped list and any knife or patch slot,
            // so nothing outlives its removal.
            if (i.expiryTimestamp > 0L) {
                long remainingMs = i.expiryTimestamp - System.currentTimeMillis();
                if (remainingMs <= 0L) {
                    // Expired! Completely unequip item and remove from inventory!
                    data.equippedItems.remove(i.name);
                    if (i.name.equals(data.equippedKnife)) {
                        data.equippedKnife = "";
                        FLPVServerEvents.EQUIPPED_KNIVES.remove(player.m_20148_());
                    }
                    if (i.name.equals(data.equippedPatch)) {
                        data.equippedPatch = "";
                        FLPVServerEvents.EQUIPPED_PATCHES.remove(player.m_20148_());
                    }
                    it.remove();
                    inventoryChanged = true;
                    continue;
                } else {
                    // Remaining days round up with a floor of 1, for example 1.2 days left shows 2
                    // and 0.3 days left shows 1.
                    int remainingDays = (int) Math.max(1.0, Math.ceil(remainingMs / (1000.0 * 60 * 60 * 24)));
                    if (i.durationDays != remainingDays) {
                        i.durationDays = remainingDays;
                        inventoryChanged = true;
                    }
                }
            }

            // Null rarity and type are sent as "COMMON" and an empty string; the stored item keeps
            // its nulls.
            pInv.add(new com.eltavel.network.FLPVSyncUserDataPacket.ItemData(i.name, i.rarity == null ? "COMMON" : i.rarity, i.type == null ? "" : i.type, i.patchId, i.knifeId, i.count, i.durationDays));
        }

        // A second save runs only when pruning or stamping changed the inventory.
        if (inventoryChanged) {
            saveUserData(player.m_36316_().getName(), data);
        }

        // A copy of the equipped list goes into the packet, so later changes to the record do not
        // touch it.
        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new com.eltavel.network.FLPVSyncUserDataPacket(
                        data.coins,
                        data.level,
                        data.kills,
                        data.deaths,
                        data.wins,
                        data.playtimeSeconds,
                        data.elite,
                        new java.util.ArrayList<>(data.equippedItems),
                        pInv));
    }
}
