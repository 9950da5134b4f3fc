/*
 * Keeps client-side copies of match state pushed by the server: the map image, team, squad, kit,
 * scores, economy, supply pools, placed structures, map markers and lines, team leaders, downed
 * players and pings. Packet handlers call the sync, accept and add methods, and screens and
 * overlays read the values back through the accessors. The map image arrives in two steps:
 * beginSync either reuses the cached PNG when its MD5 matches the server hash or opens a buffer,
 * and acceptChunk then fills that buffer strictly in order until rebuildTexture decodes and
 * registers it. All state is static, and its guarding is mixed: most accessors use the class lock,
 * some collections are concurrent, PLACED_STRUCTURES uses its own monitor, and the public fields
 * have no guard at all.
 */
package com.eltavel.client;

import com.eltavel.FLPV;
import com.eltavel.client.gui.FLPVVehicleResupplyScreen;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVKitSelection;
import com.eltavel.data.FLPVSettings;
import com.eltavel.data.FLPVSquadMember;
import com.eltavel.data.FLPVSquadSnapshot;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapMarker;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.network.FLPVMapSyncStatusPacket;
import com.eltavel.network.FLPVMatchSummaryPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVVehicleResupplyResultPacket;
import com.eltavel.network.LeaderInfo;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * All members are static, so every screen and packet handler reads and writes the same single copy
 * of this state.
 */
public final class FLPVClientData {
    private static final int MIN_MAP_TEXTURE_SIDE = 1024;
    /**
     * Used as the side limit only when RenderSystem.maxSupportedTextureSize reports a value of
     * zero or less.
     */
    private static final int MAX_MAP_TEXTURE_SIDE = 4096;
    private static final double MAP_SCREEN_WIDTH_FACTOR = 0.43D;
    private static final double MAP_SCREEN_HEIGHT_FACTOR = 0.73D;
    public static final double MAX_MAP_ZOOM = 8.0D;
    private static final double TEXTURE_OVERSAMPLE = 1.0D;
    /**
     * These settings stay in effect until the first beginSync call replaces them.
     */
    private static FLPVSettings settings = new FLPVSettings(0.0D, 0.0D, 2000.0D, 2000.0D, 100, true, "map.png");
    private static ResourceLocation mapTexture;
    private static int textureWidth;
    private static int textureHeight;
    /**
     * Non-null only while a chunked map download is in progress; beginSync, a buffer write failure
     * and completion all reset it.
     */
    private static ByteArrayOutputStream incomingBytes;
    private static int expectedBytes;
    private static int expectedChunks;
    /**
     * Holds the index of the next chunk acceptChunk will accept, so a chunk is accepted only when
     * its index equals this count.
     */
    private static int receivedChunks;
    private static FLPVTeam team = FLPVTeam.NONE;
    private static FLPVSquadSnapshot squad = FLPVSquadSnapshot.empty();
    private static FLPVKitSelection kit = FLPVKitSelection.defaultSelection();
    private static Map<String, Integer> kitCounts = Collections.emptyMap();
    private static int teamSize = 1;
    private static boolean teamSynced;
    /**
     * Set by syncTeam whenever the synced team is not playable, and cleared by resetTeamSession.
     */
    private static boolean teamSelectionRequired;

    // ── Session state ─────────────────────────────────────────────────────────
    public static boolean authenticated = false;
    public static boolean faqAcknowledgedSession = false;
    public static boolean showAutobalanceNotice = false;
    
    // ── Progression state ─────────────────────────────────────────────────────

    public static int coins = 0;
    public static boolean hasElite = false;
    public static int activeChatTab = 0;

    // ── Team Leader state ─────────────────────────────────────────────────────
    public static boolean teamLeaderElectionActive      = false;
    public static long    teamLeaderElectionEndMillis   = 0L;
    public static UUID    redTeamLeaderUuid             = null;
    public static String  redTeamLeaderName             = "";
    public static UUID    blueTeamLeaderUuid            = null;
    public static String  blueTeamLeaderName            = "";
    public static boolean localPlayerIsTeamLeader       = false;
    public static long    leaderAssignedCelebrationUntil = 0L;
    public static boolean hasLocalPlayerDeclinedLeader  = false;
    public static boolean hasLocalPlayerAcceptedLeader  = false;
    public static boolean leaderDismissedThisIntermission = false;

    /** Applies the team leader election state received from the server. */
    public static void syncTeamLeaders(boolean active, long endMs,
                                        UUID redId,  String redName,
                                        UUID blueId, String blueName) {
        // When a new election opens, reset acceptance state for the new intermission
        if (active && !teamLeaderElectionActive) {
            leaderDismissedThisIntermission = false;
            hasLocalPlayerAcceptedLeader    = false;
            hasLocalPlayerDeclinedLeader    = false;
        }
        // Null names are stored as empty strings, so isTeamLeaderByName never compares against
        // null.
        teamLeaderElectionActive  = active;
        teamLeaderElectionEndMillis = endMs;
        redTeamLeaderUuid         = redId;
        redTeamLeaderName         = redName  != null ? redName  : "";
        blueTeamLeaderUuid        = blueId;
        blueTeamLeaderName        = blueName != null ? blueName : "";
        Minecraft mc = Minecraft.m_91087_();
        // The leader flag is recomputed only when mc.f_91074_ is set; otherwise it keeps its
        // previous value.
        if (mc.f_91074_ != null) {
            UUID myId = mc.f_91074_.m_20148_();
            // Example: if redId is null and blueId equals the local id, the first equals returns
            // false and the second returns true, so the flag becomes true.
            localPlayerIsTeamLeader = myId.equals(redTeamLeaderUuid) || myId.equals(blueTeamLeaderUuid);
        }
    }

    /** Called when the server announces an assigned team leader. */
    public static void onTeamLeaderAssigned(boolean isYou, String leaderName, String teamName) {
        // A false isYou leaves localPlayerIsTeamLeader unchanged, so this method can set the flag
        // but never clear it; only syncTeamLeaders recomputes it. The leaderName and teamName
        // arguments are not read.
        if (isYou) {
            localPlayerIsTeamLeader = true;
            // The celebration window ends 8000 ms after arrival; readers compare the current time
            // against this timestamp.
            leaderAssignedCelebrationUntil = System.currentTimeMillis() + 8_000L;
        }
    }

    /**
     * Called on the CLIENT when a {@link FLPVVehicleResupplyResultPacket} arrives.
     * Forwards to the open {@link FLPVVehicleResupplyScreen} if it is the active screen.
     */
    public static void handleVehicleResupplyResult(FLPVVehicleResupplyResultPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof FLPVVehicleResupplyScreen resupplyScreen) {
            resupplyScreen.handleResultPacket(packet);
        }
        // Sync vehicle gun ammo, even when the screen is closed.
        if (packet.success() && !packet.started() && mc.f_91074_ != null) {
            EntityVehicleF_Physics vehicle = FLPVVehicleResupplyCompat.getPlayerVehicle(mc.f_91074_);
            if (vehicle != null) {
                FLPVVehicleResupplyCompat.clientSyncVehicleGuns(
                        vehicle.uniqueUUID, packet.mainPct(), packet.specPct());
            }
        }
        // Show the message on the action bar when the screen is closed.
        if (!(mc.f_91080_ instanceof FLPVVehicleResupplyScreen) && mc.f_91074_ != null
                && packet.message() != null && !packet.message().isBlank()) {
            mc.f_91074_.m_5661_(
                    Component.m_237113_((packet.success() ? "§a" : "§c") + packet.message()),
                    true);
        }
    }
    /**
     * Returns false for null before comparing. A null leader field simply never matches.
     */
    public static boolean isTeamLeader(UUID uuid) {
        if (uuid == null) return false;
        return uuid.equals(redTeamLeaderUuid) || uuid.equals(blueTeamLeaderUuid);
    }
    /**
     * Empty names are rejected because the stored leader names default to "" when there is no
     * leader, and an empty query would otherwise match them.
     */
    public static boolean isTeamLeaderByName(String name) {
        if (name == null || name.isEmpty()) return false;
        return name.equalsIgnoreCase(redTeamLeaderName) || name.equalsIgnoreCase(blueTeamLeaderName);
    }

    // ── Personalization State (cached client-side) ───────────────────────────
    public static String equippedPatch = "";
    public static String equippedKnife = "";

    // ── Leader Order ──────────────────────────────────────────────────────────
    public static String activeLeaderOrderAction = "none";
    public static char   activeLeaderOrderPoint  = 0;
    public static int    orderNotificationTimer  = 0;

    public static void handleLeaderOrder(String action, char pointLetter, boolean showNotification) {
        // A null action becomes "none", which is the same value that suppresses the notification
        // below.
        activeLeaderOrderAction = action != null ? action : "none";
        // The point letter is upper-cased so later comparisons are case-blind; a zero char stays
        // zero.
        activeLeaderOrderPoint  = Character.toUpperCase(pointLetter);
        // The notification timer and sound are triggered only when asked and when the action is
        // not "none" in any letter case.
        if (showNotification && !activeLeaderOrderAction.equalsIgnoreCase("none")) {
            orderNotificationTimer = 120; // ~6 seconds at 20 TPS
            // Any failure while playing the sound is swallowed, and the order fields were already
            // stored above, so the order still takes effect.
            try {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91073_ != null) {
                    mc.f_91073_.m_7785_(
                            mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                            SoundEvents.f_12497_,
                            SoundSource.PLAYERS,
                            1.0F, 1.0F, false
                    );
                }
            } catch (Throwable e) { }
        }
    }

    // ── Statistics (client copy) ─────────────────────────────────────────────

    public static int clientKills              = 0;
    public static int clientDeaths             = 0;
    public static int clientWins               = 0;
    public static int clientPlaytimeSeconds    = 0;
    public static int clientLevel              = 0;
    public static int lastXpGainAmount        = 0;
    public static String lastXpGainReason      = "";
    public static int xpReasonTimer           = 0;

    /** The client reads only its own level (clientLevel), so only the local player's entry is kept. */
    public static void syncAllPlayerLevels(Map<UUID, Integer> levels) {
        Minecraft mc = Minecraft.m_91087_();
        // If the map has no entry for the local player, or mc.f_91074_ is null, clientLevel keeps
        // its previous value.
        if (mc.f_91074_ != null && levels.containsKey(mc.f_91074_.m_20148_())) clientLevel = levels.get(mc.f_91074_.m_20148_());
    }

    // ── Inventory Cache (synced from server) ─────────────────────────────────

    public static final List<FLPVTitleScreen.InventoryItem> cachedInventory = Collections.synchronizedList(new ArrayList<>());
    public static boolean inventorySynced = false;
    /**
     * Uses a synchronized list so it can be touched from both the packet side and the screen side.
     */
    public static final List<Integer> pendingPurchases = Collections.synchronizedList(new ArrayList<>());
    private static boolean mainMenuOpenPending;
    private static boolean spawnPending;
    private static List<CapturePoint> points = Collections.emptyList();
    /**
     * BASES, MARKERS and LINES are read and written only inside methods that hold the class lock.
     * The LinkedHashMaps keep first-insertion order, and putting an existing id again keeps that
     * entry's original position.
     */
    private static final List<MapBase> BASES = new ArrayList<MapBase>();
    private static final Map<UUID, MapMarker> MARKERS = new LinkedHashMap<UUID, MapMarker>();
    private static final Map<UUID, MapLine> LINES = new LinkedHashMap<UUID, MapLine>();
    /**
     * The code below gives meaning to three values: 0, 1 and 2. isDomeBarrierActive and
     * syncGameState depend on those numbers.
     */
    private static int gameState = 0;
    private static long timerEndMillis;
    private static long transitionStartedMillis;
    private static List<LeaderInfo> squadLeaders = Collections.emptyList();
    private static List<LeaderInfo> teammates = Collections.emptyList();
    private static int redScore = 0;
    private static int blueScore = 0;
    /**
     * A concurrent map, even though its accessors are also synchronized on the class.
     */
    private static final Map<UUID, String> UNIFORMS = new ConcurrentHashMap<>();
    // ── end-of-match leaderboard ─────────────────────────────────────────────────
    private static int winnerTeamOrdinal = 0;
    private static List<FLPVMatchSummaryPacket.PlayerSummary> topPlayers = Collections.emptyList();
    
    private static long cooldownEndMs = 0L;
    
    // ── TPS/MSPT monitoring ─────
    private static double serverTps = 20.0D;
    private static double serverMspt = 0.0D;
    
    public static String revivingPlayerName = "";
    public static UUID draggedPlayerUuid = null;

    private FLPVClientData() {
    }

    public static void beginSync(FLPVSettings newSettings, int byteLength, int totalChunks, String serverHash) {
        // The new settings are stored before any early return, so they apply even when the map
        // turns out to be empty.
        settings = newSettings;
        expectedBytes = byteLength;
        expectedChunks = totalChunks;
        receivedChunks = 0;
        // The buffer is presized to the announced length. It is left null for an empty map so that
        // acceptChunk discards any stray chunks.
        incomingBytes = byteLength > 0 ? new ByteArrayOutputStream(byteLength) : null;
        // An empty map clears the texture and returns without sending a status packet to the
        // server.
        if (byteLength == 0 || totalChunks == 0) {
            clearTexture();
            return;
        }

        // The cache file lives at config/flpv/client_map.png, the same path saveLocalMap writes.
        Path clientMapPath = FMLPaths.CONFIGDIR.get().resolve("flpv").resolve("client_map.png");
        if (Files.exists(clientMapPath)) {
            try {
                byte[] localBytes = Files.readAllBytes(clientMapPath);
                String localHash = computeMD5(localBytes);
                // A matching hash means the cached bytes are used as they are and the server is
                // told true.
                if (localHash.equals(serverHash)) {
                    rebuildTexture(localBytes);
                    // Dropping the buffer makes acceptChunk discard any chunks that still arrive
                    // for this sync.
                    incomingBytes = null;
                    FLPVNetwork.CHANNEL
                            .sendToServer(new FLPVMapSyncStatusPacket(true));
                    return;
                }
            } catch (IOException e) {
                FLPV.LOGGER.warn("Failed to read local client map cache", e);
            }
        }

        // Reached when there is no cache file, the hashes differ or the read failed; the server is
        // told false and the chunks are then expected through acceptChunk.
        FLPVNetwork.CHANNEL
                .sendToServer(new FLPVMapSyncStatusPacket(false));
    }

    public static void acceptChunk(int index, int totalChunks, byte[] bytes) {
        // A chunk is rejected if no download is open, if its total disagrees with beginSync, or if
        // it is not the next index. Example: with receivedChunks at 2, chunk 3 is dropped, and
        // every later chunk is dropped too until chunk 2 arrives. The log shows the index
        // one-based.
        if (incomingBytes == null || totalChunks != expectedChunks || index != receivedChunks) {
            FLPV.LOGGER.warn("Discarding out-of-order FLPV map chunk {}/{}", index + 1, totalChunks);
            return;
        }
        try {
            incomingBytes.write(bytes);
        } catch (IOException exception) {
            FLPV.LOGGER.warn("Failed to buffer FLPV map chunk", exception);
            // After a write failure the buffer is dropped, so every later chunk is discarded until
            // the next beginSync.
            incomingBytes = null;
            return;
        }
        receivedChunks++;
        // Completion needs both the chunk count and the exact byte size. Example: with 3 chunks
        // expected and 70000 bytes announced, a third chunk that leaves 69999 bytes buffered
        // builds nothing and leaves the buffer open.
        if (receivedChunks >= expectedChunks && incomingBytes.size() == expectedBytes) {
            byte[] completedBytes = incomingBytes.toByteArray();
            // The bytes are written to the cache before the texture is built, so a later beginSync
            // can match their hash even if decoding fails.
            saveLocalMap(completedBytes);
            rebuildTexture(completedBytes);
            incomingBytes = null;
        }
    }
    /**
     * A save failure is only logged, and the caller still builds the texture from the same bytes.
     */
    private static void saveLocalMap(byte[] bytes) {
        try {
            Path clientMapDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
            Files.createDirectories(clientMapDir);
            Path clientMapPath = clientMapDir.resolve("client_map.png");
            Files.write(clientMapPath, bytes);
            FLPV.LOGGER.info("Saved synchronized map PNG to client cache: {}", clientMapPath.toAbsolutePath());
        } catch (IOException e) {
            FLPV.LOGGER.warn("Failed to save synchronized map to client cache", e);
        }
    }
    /**
     * Returns the digest as lowercase hex: 16 digest bytes give 32 characters. Null or empty input
     * and any exception both yield "".
     */
    private static String computeMD5(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0..255. Example: byte -1 becomes
                // "ff", and byte 10 becomes "a", which the next line pads to "0a".
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void acceptPoints(List<CapturePoint> incoming) {
        // The incoming list is copied into an unmodifiable list and the reference swapped, so
        // readers of points() hold a stable snapshot even though neither method locks.
        points = incoming == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(incoming));
    }

    public static List<CapturePoint> points() {
        return points;
    }

    public static synchronized int redScore() { return redScore; }

    public static synchronized int blueScore() { return blueScore; }

    /**
     * Both scores are set under the class lock, so a reader using the synchronized getters never
     * sees one score from an old sync and one from a new sync.
     */
    public static synchronized void syncScores(int red, int blue) {
        redScore = red;
        blueScore = blue;
    }

    // ── Economy: MS + Tickets (synced from server) ───────────────────────────

    private static int redMS = 0;
    private static int blueMS = 0;
    private static int redTickets = 0;
    private static int blueTickets = 0;

    public static synchronized int redMS() { return redMS; }
    public static synchronized int blueMS() { return blueMS; }
    public static synchronized int redTickets() { return redTickets; }
    public static synchronized int blueTickets() { return blueTickets; }

    /**
     * All four economy values are replaced together under the class lock.
     */
    public static synchronized void syncEconomy(int rms, int bms, int rt, int bt) {
        redMS = rms; blueMS = bms; redTickets = rt; blueTickets = bt;
    }

    // ── Agent supply pools (synced from server) ───────────────────────────────
    // Key: "P_<letter>" for capture points, "BASE_RED"/"BASE_BLUE" for base caches.
    // Value: {current, max}.
    private static final Map<String, int[]> supplyPools = new ConcurrentHashMap<>();

    /** Replaces all supply pools with the synced values. */
    public static void syncSupply(Map<String, int[]> pools) {
        // The map is fully replaced: keys missing from pools are dropped rather than kept from
        // earlier syncs.
        supplyPools.clear();
        supplyPools.putAll(pools);
    }

    /** Raw supply units for {@code key} (0 if key not yet synced). */
    public static int supply(String key) {
        int[] v = supplyPools.get(key);
        // Index 0 is the current value per the key comment above; an unknown key yields 0, the
        // same as an empty pool.
        return v == null ? 0 : v[0];
    }

    /** Maximum supply units for {@code key} (0 if key not yet synced). */
    public static int supplyMax(String key) {
        int[] v = supplyPools.get(key);
        return v == null ? 0 : v[1];
    }

    /**
     * Rotation is stored as quarter turns; rotation() converts it to degrees, for example 3
     * becomes 270.0.
     */
    public record PlacedStructure(long id, int structureOrdinal, double x, double y, double z, int rotationQuarter, float constructionProgress) {
        public float rotation() { return rotationQuarter * 90.0f; }

        /**
         * Progress at or above 0.9999 counts as complete, so values just short of 1.0f from float
         * rounding still register collision.
         */
        public boolean complete() { return constructionProgress >= 0.9999f; }
    }
    /**
     * Guarded by its own monitor rather than the class lock. The collision-world calls are made
     * outside that lock.
     */
    private static final Map<Long, PlacedStructure> PLACED_STRUCTURES = new LinkedHashMap<>();
    public static List<PlacedStructure> placedStructures() {
        // List.copyOf returns an immutable snapshot, so callers can iterate it without holding the
        // lock.
        synchronized (PLACED_STRUCTURES) { return List.copyOf(PLACED_STRUCTURES.values()); }
    }
    public static void addPlacedStructure(PlacedStructure structure) {
        // Null records, non-positive ids and rotations outside 0..3 are dropped silently.
        if (structure == null || structure.id() <= 0L
                || structure.rotationQuarter() < 0 || structure.rotationQuarter() > 3) {
            return;
        }
        PlacedStructure previous;
        synchronized (PLACED_STRUCTURES) {
            previous = PLACED_STRUCTURES.get(structure.id());
            // Record equality compares every component, so an unchanged resend returns here
            // without touching collision.
            if (structure.equals(previous)) return;
            PLACED_STRUCTURES.put(structure.id(), structure);
        }
        // The old collision is unregistered before the new one is registered under the same id. An
        // update that is no longer complete therefore ends up with no collision, because
        // addPlacedCollision skips it.
        if (previous != null) removePlacedCollision(previous);
        addPlacedCollision(structure);
    }
    public static void syncPlacedStructures(boolean replace, List<PlacedStructure> structures) {
        // When replace is true, the map and the level's collision world are cleared before the
        // list is applied; otherwise the list is merged by id.
        if (replace) clearPlacedStructures();
        if (structures != null) for (PlacedStructure structure : structures) addPlacedStructure(structure);
    }
    public static void removePlacedStructure(long id) {
        PlacedStructure structure;
        synchronized (PLACED_STRUCTURES) { structure = PLACED_STRUCTURES.remove(id); }
        if (structure != null) removePlacedCollision(structure);
    }
    /**
     * Calls StructureCollisionWorld.clear for the whole level rather than unregistering ids one by
     * one. The map is emptied even when f_91073_ is null.
     */
    public static void clearPlacedStructures() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) StructureCollisionWorld.clear(minecraft.f_91073_);
        synchronized (PLACED_STRUCTURES) { PLACED_STRUCTURES.clear(); }
    }

    private static void addPlacedCollision(PlacedStructure placed) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Collision is registered only for complete structures while f_91073_ is set. Incomplete
        // ones stay in the map and still show up in placedStructures().
        if (minecraft.f_91073_ == null || placed == null || !placed.complete()) return;
        FLPVStructures[] all = FLPVStructures.values();
        // An ordinal outside the FLPVStructures enum range registers nothing instead of throwing.
        if (placed.structureOrdinal() < 0 || placed.structureOrdinal() >= all.length) return;
        StructureCollisionWorld.register(minecraft.f_91073_, placed.id(), all[placed.structureOrdinal()],
                placed.x(), placed.y(), placed.z(), placed.rotationQuarter());
    }

    private static void removePlacedCollision(PlacedStructure placed) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || placed == null) return;
        StructureCollisionWorld.unregister(minecraft.f_91073_, placed.id());
    }

    /** Supply pool key for a capture point letter. */
    public static String supplyPointKey(char letter) { return "P_" + Character.toUpperCase(letter); }

    /** Supply pool key for a team's base; any team other than RED maps to BLUE. */
    public static String supplyBaseKey(FLPVTeam team) {
        return "BASE_" + (team == FLPVTeam.RED ? "RED" : "BLUE");
    }

    public static synchronized FLPVTeam localTeam() { return team; }

    /**
     * Delegates to localTeam; the nested synchronized call is allowed because the class lock is
     * reentrant.
     */
    public static synchronized FLPVTeam team() { return localTeam(); }

    /**
     * Throws IllegalStateException when no playable team is set, such as NONE before the first
     * syncTeam or after resetTeamSession.
     */
    public static synchronized FLPVTeam requireTeam() {
        if (!team.isPlayable()) throw new IllegalStateException("FLPV team is not selected.");
        return team;
    }

    public static synchronized boolean canChangeTeam() { return !team.isPlayable(); }

    public static synchronized boolean hasTeam() { return team.isPlayable(); }

    public static synchronized boolean needsTeamSelection() { return teamSelectionRequired; }

    public static synchronized boolean isSpawnPending() { return spawnPending; }

    public static synchronized void setSpawnPending(boolean pending) { spawnPending = pending; }

    /**
     * A one-shot flag: the first call after syncTeam raises it returns true and clears it, and
     * later calls return false.
     */
    public static synchronized boolean consumeMainMenuOpenRequest() {
        if (!mainMenuOpenPending) return false;
        mainMenuOpenPending = false;
        return true;
    }

    /**
     * Example: a first sync to RED sets the menu request; another RED sync does not; a sync to
     * NONE sets teamSelectionRequired; a following RED sync sets the request again because hadTeam
     * was false.
     */
    public static synchronized void syncTeam(FLPVTeam incoming) {
        boolean firstSync = !teamSynced;
        boolean hadTeam = team.isPlayable();
        team = incoming == null ? FLPVTeam.NONE : incoming;
        teamSynced = true;
        teamSelectionRequired = !team.isPlayable();
        // Request the main menu on the first sync or when a playable team is newly gained.
        mainMenuOpenPending = team.isPlayable() && (firstSync || !hadTeam);
    }

    /**
     * Clears the team, session and match-result fields, pings and the inventory cache. It leaves
     * the map texture, capture points, markers, lines, structures, economy and leader state as
     * they are.
     */
    public static synchronized void resetTeamSession() {
        team = FLPVTeam.NONE;
        squad = FLPVSquadSnapshot.empty();
        kit = FLPVKitSelection.defaultSelection();
        teamSynced = false;
        teamSelectionRequired = false;
authenticated = false;
        faqAcknowledgedSession = false;
        mainMenuOpenPending = false;
        spawnPending = false;
        redScore = 0;
        blueScore = 0;
        UNIFORMS.clear();
        winnerTeamOrdinal = 0;
        topPlayers = Collections.emptyList();
        cooldownEndMs = 0L;
        // clearPings is itself synchronized on the class, which is allowed here because the lock
        // is reentrant.
        clearPings();
        FLPVAuthScreen.resetState();
        inventorySynced = false;
        cachedInventory.clear();
    }

    /**
     * A null map simply empties the uniforms.
     */
    public static synchronized void syncUniforms(Map<UUID, String> incoming) {
        UNIFORMS.clear();
        if (incoming != null) UNIFORMS.putAll(incoming);
    }

    /**
     * Returns null for a player with no synced uniform.
     */
    public static synchronized String getUniform(UUID playerId) {
        return UNIFORMS.get(playerId);
    }

    public static synchronized FLPVSquadSnapshot squad() { return squad; }

    public static synchronized void syncSquad(FLPVSquadSnapshot snapshot) {
        squad = snapshot == null ? FLPVSquadSnapshot.empty() : snapshot;
    }

    public static synchronized List<LeaderInfo> squadLeaders() { return squadLeaders; }

    public static synchronized void syncSquadLeaders(List<LeaderInfo> incoming) {
        squadLeaders = incoming == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(incoming));
    }

    public static synchronized List<LeaderInfo> teammates() { return teammates; }

    public static synchronized void syncTeammates(List<LeaderInfo> incoming) {
        teammates = incoming == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(incoming));
    }
    /**
     * Returns the name of the first member flagged as leader, or null when the squad is empty or
     * has no leader.
     */
    public static synchronized String getOwnSquadLeaderName() {
        FLPVSquadSnapshot snapshot = squad;
        if (snapshot != null && snapshot.members() != null) {
            for (FLPVSquadMember member : snapshot.members()) {
                if (member.leader()) {
                    return member.name();
                }
            }
        }
        return null;
    }

    public static synchronized FLPVKitSelection kit() { return kit; }

    public static synchronized void syncKit(FLPVKitSelection selection) {
        kit = selection == null ? FLPVKitSelection.defaultSelection() : selection;
    }

    public static synchronized Map<String, Integer> kitCounts() { return kitCounts; }

    public static synchronized int teamSize() { return teamSize; }

    public static synchronized void syncKitCounts(Map<String, Integer> counts, int size) {
        kitCounts = counts == null ? Collections.emptyMap() : new LinkedHashMap<String, Integer>(counts);
        // The team size is floored at 1, so a synced 0 or a negative size reads back as 1.
        teamSize = Math.max(1, size);
    }

    /**
     * Returns a fresh copy, so callers cannot change BASES.
     */
    public static synchronized List<MapBase> bases() { return new ArrayList<MapBase>(BASES); }

    public static synchronized void syncBases(List<MapBase> bases) {
        BASES.clear();
        if (bases != null) BASES.addAll(bases);
    }

    /**
     * Expired markers are pruned only when this is read, so they stay stored until the next call.
     */
    public static synchronized List<MapMarker> markers() {
        long now = System.currentTimeMillis();
        MARKERS.values().removeIf(marker -> marker.isExpired(now));
        return new ArrayList<MapMarker>(MARKERS.values());
    }

    public static synchronized List<MapLine> lines() {
        long now = System.currentTimeMillis();
        LINES.values().removeIf(line -> line.isExpired(now));
        return new ArrayList<MapLine>(LINES.values());
    }

    /**
     * Adding a marker with an existing id replaces it in place.
     */
    public static synchronized void addMarker(MapMarker marker) {
        MARKERS.put(marker.id(), marker);
    }

    public static synchronized void removeMarker(UUID id) { MARKERS.remove(id); }

    public static synchronized void addLine(MapLine line) { LINES.put(line.id(), line); }

    public static synchronized void removeLine(UUID id) { LINES.remove(id); }

    /**
     * Replaces both collections completely; ids that are not in the new lists are gone afterwards.
     */
    public static synchronized void syncMarkersAndLines(List<MapMarker> markers, List<MapLine> lines) {
        MARKERS.clear();
        for (MapMarker marker : markers) MARKERS.put(marker.id(), marker);
        LINES.clear();
        for (MapLine line : lines) LINES.put(line.id(), line);
    }

    public static FLPVSettings settings() {
        return settings;
    }

    public static ResourceLocation mapTexture() {
        return mapTexture;
    }

    public static int textureWidth() {
        return textureWidth;
    }

    public static int textureHeight() {
        return textureHeight;
    }

    private static void rebuildTexture(byte[] bytes) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The previous texture is released first, so a failed decode below leaves no map texture
        // at all.
        clearTexture();
        NativeImage decoded = null;
        try {
            decoded = NativeImage.m_85058_(new ByteArrayInputStream(bytes));
            NativeImage image = fitTextureBudget(minecraft, decoded);
            // When a downscaled copy was made, the full-size decode is closed here, and decoded is
            // set to null so the catch block does not close it a second time.
            if (image != decoded) {
                decoded.close();
                decoded = null;
            }
            // The stored dimensions are those of the texture actually uploaded, which may be
            // smaller than the PNG.
            textureWidth = image.m_84982_();
            textureHeight = image.m_85084_();
            DynamicTexture dynamicTexture = new DynamicTexture(image);
            mapTexture = minecraft.m_91097_().m_118490_("flpv/server_map", dynamicTexture);
            dynamicTexture.m_117960_(true, false);
        } catch (IOException exception) {
            // On a decode failure the dimensions go to 0 and mapTexture to null, the same state
            // clearTexture leaves.
            if (decoded != null) decoded.close();
            textureWidth = 0;
            textureHeight = 0;
            mapTexture = null;
            FLPV.LOGGER.warn("Failed to decode synchronized FLPV PNG", exception);
        }
    }

    /**
     * Returns source unchanged when its longest side fits the limit; otherwise it returns a new
     * image with the aspect ratio kept. Example: with a limit of 8192, a 10000x5000 map gives a
     * scale of 0.8192 and is resized to 8192x4096.
     */
    private static NativeImage fitTextureBudget(Minecraft minecraft, NativeImage source) {
        int width = source.m_84982_();
        int height = source.m_85084_();
        int longestSide = Math.max(width, height);
        int gpuLimit = RenderSystem.maxSupportedTextureSize();
        // A GPU limit of zero or less falls back to 4096.
        int hardLimit = gpuLimit > 0 ? gpuLimit : MAX_MAP_TEXTURE_SIDE;
        if (longestSide <= hardLimit) return source;
        double scale = hardLimit / (double) longestSide;
        // Each side is floored at 1 pixel, so a very thin image never scales to width or height 0.
        int scaledWidth = Math.max(1, (int) Math.round(width * scale));
        int scaledHeight = Math.max(1, (int) Math.round(height * scale));
        NativeImage scaled = new NativeImage(scaledWidth, scaledHeight, false);
        source.m_85034_(0, 0, width, height, scaled);
        FLPV.LOGGER.info("Downscaled FLPV map texture from {}x{} to {}x{} to fit GPU texture limit ({}).", width,
                height, scaledWidth, scaledHeight, hardLimit);
        return scaled;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Releases the registered texture before dropping the reference, then zeroes the dimensions.
     */
    private static void clearTexture() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (mapTexture != null) {
            minecraft.m_91097_().m_118513_(mapTexture);
            mapTexture = null;
        }
        textureWidth = 0;
        textureHeight = 0;
    }

    /** Client-side timestamp of when the game state switched from 1 to 2 (0 outside state 2). */
    public static long baseOpenedAtMillis = 0L;

    public static synchronized void syncGameState(int state, long endMillis) {
        // Example: a move from 1 to 2 stamps the current time; a later 2 to 2 sync keeps the first
        // stamp; any state other than 2 resets it to 0. A jump from 0 straight to 2 leaves the
        // field at its previous value.
        if (gameState == 1 && state == 2) {
            baseOpenedAtMillis = System.currentTimeMillis();
        } else if (state != 2) {
            baseOpenedAtMillis = 0L;
        }
        gameState = state;
        timerEndMillis = endMillis;
    }

    public static synchronized int getGameState() {
        return gameState;
    }

    public static synchronized int getDisplayGameState() {
        return gameState;
    }

    public static synchronized boolean isTransitioning() {
        // True only in state 2, and only within 5000 ms after a positive transitionStartedMillis.
        return gameState == 2 && transitionStartedMillis > 0L
                && (System.currentTimeMillis() - transitionStartedMillis) < 5000L;
    }

    public static synchronized long getTransitionStartedMillis() {
        return transitionStartedMillis;
    }

    public static synchronized long getTimerEndMillis() {
        return timerEndMillis;
    }

    /** True in game state 0, or in game state 1 until its timer ends. */
    public static synchronized boolean isDomeBarrierActive() {
        // In state 1 with timerEndMillis already in the past this returns false; state 2 always
        // returns false.
        return gameState == 0
                || (gameState == 1 && System.currentTimeMillis() < timerEndMillis);
    }

    // ── end-of-match leaderboard handling ──────────────────────────────────────────

    public static synchronized void syncMatchSummary(int winner,
            List<FLPVMatchSummaryPacket.PlayerSummary> list) {
        winnerTeamOrdinal = winner;
        // The incoming list is copied, so later changes by the sender do not show up here.
        topPlayers        = list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public static synchronized int winnerTeamOrdinal() { return winnerTeamOrdinal; }

    public static synchronized List<FLPVMatchSummaryPacket.PlayerSummary> topPlayers() {
        return topPlayers;
    }

    // ── cooldown overlay ────

    public static synchronized long getCooldownEndMs() { return cooldownEndMs; }
    public static synchronized void setCooldownEndMs(long endMs) { cooldownEndMs = endMs; }

    // ── sender distances ─────
    private static final Map<UUID, Double> SENDER_DISTANCES = new ConcurrentHashMap<>();

    public static void updateSenderDistance(UUID senderId, double distance) {
        SENDER_DISTANCES.put(senderId, distance);
    }

    public static double getSenderDistance(UUID senderId) {
        // An unknown sender reads as 0.0, which looks the same as a real zero distance;
        // hasSenderDistance tells the two apart.
        return SENDER_DISTANCES.getOrDefault(senderId, 0.0D);
    }

    public static boolean hasSenderDistance(UUID senderId) {
        return SENDER_DISTANCES.containsKey(senderId);
    }

    // ── TPS/MSPT monitoring ─────

    public static synchronized void acceptTps(double tps, double mspt) {
        serverTps = tps;
        serverMspt = mspt;
    }

    public static synchronized double getTps() {
        return serverTps;
    }

    public static synchronized double getMspt() {
        return serverMspt;
    }

    // ── downed/bleedout state ───

    private static final Map<UUID, Boolean> KNOCKED_PLAYERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> BLEEDOUT_END_TIMES = new ConcurrentHashMap<>();

    /**
     * Both maps are updated together under the class lock, so a knocked player always has a
     * bleedout end time. Clearing the knocked state removes both entries.
     */
    public static synchronized void setPlayerKnocked(UUID uuid, boolean knocked, long bleedoutEndMs) {
        if (knocked) {
            KNOCKED_PLAYERS.put(uuid, true);
            BLEEDOUT_END_TIMES.put(uuid, bleedoutEndMs);
        } else {
            KNOCKED_PLAYERS.remove(uuid);
            BLEEDOUT_END_TIMES.remove(uuid);
        }
    }

    public static synchronized boolean isKnocked(UUID uuid) {
        return KNOCKED_PLAYERS.getOrDefault(uuid, false);
    }

    /**
     * Returns 0 for a player who is not knocked.
     */
    public static synchronized long getBleedoutEndMs(UUID uuid) {
        return BLEEDOUT_END_TIMES.getOrDefault(uuid, 0L);
    }

    public static final class Ping {
        public final double x, y, z;
        public final String senderName;
        public final long expiresAt;
        public Ping(double x, double y, double z, String senderName, long expiresAt) {
            this.x = x; this.y = y; this.z = z;
            this.senderName = senderName;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * A copy-on-write list: iteration works on a snapshot, so the loop in addPing and readers of
     * getActivePings see a stable view while pings are added or removed.
     */
    private static final List<Ping> activePings = new CopyOnWriteArrayList<>();

    public static List<Ping> getActivePings() {
        long now = System.currentTimeMillis();
        // Expired pings are removed on read, and the live list itself is returned, not a copy.
        activePings.removeIf(p -> now >= p.expiresAt);
        return activePings;
    }

    /** Adds a ping; each sender keeps at most 3 live pings, the oldest is replaced. */
    public static synchronized void addPing(double x, double y, double z, String senderName, long durationMs) {
        long now = System.currentTimeMillis();
        List<Ping> senderPings = new ArrayList<>();
        for (Ping p : activePings) {
            if (p.senderName.equalsIgnoreCase(senderName) && now < p.expiresAt) {
                senderPings.add(p);
            }
        }
        // At most one ping is removed per call, so a sender who somehow had more than three keeps
        // the rest.
        if (senderPings.size() >= 3) {
            senderPings.sort((p1, p2) -> Long.compare(p1.expiresAt, p2.expiresAt));
            activePings.remove(senderPings.get(0));
        }
        activePings.add(new Ping(x, y, z, senderName, now + durationMs));
    }

    public static synchronized void clearPings() {
        activePings.clear();
    }

}
