/*
 * Pushes server-side match state to clients over FLPVNetwork.CHANNEL, with one packet type for
 * each kind of data: map, points, team, squad, kit, frequencies, scores, economy, game state,
 * uniforms, markers, stats and ranks. Most kinds come as a pair: a sendXTo for one player and a
 * sendXToAll that loops over the server's players, and several of the ToAll variants build one
 * packet and reuse it. Full map transfers are throttled: enqueueMapSend and tickQueue share a UUID
 * queue and a cooldown counter, so tickQueue must be called regularly for queued players to be
 * served.
 */
package com.eltavel.server.network;

import com.eltavel.config.WalkieTalkieFrequencyManager;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapMarker;
import com.eltavel.network.FLPVChunkPacket;
import com.eltavel.network.FLPVEconomySyncPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVPointsPacket;
import com.eltavel.network.FLPVRankXpNotificationPacket;
import com.eltavel.network.FLPVRanksSyncPacket;
import com.eltavel.network.FLPVSyncFrequenciesPacket;
import com.eltavel.network.FLPVSyncStartPacket;
import com.eltavel.network.GameStateSyncPacket;
import com.eltavel.network.KitSyncPacket;
import com.eltavel.network.MarkersSyncPacket;
import com.eltavel.network.MatchScoreSyncPacket;
import com.eltavel.network.SquadSyncPacket;
import com.eltavel.network.TeamSyncPacket;
import com.eltavel.network.UniformSyncPacket;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVMarkers;
import com.eltavel.server.FLPVServerData;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVServerPoints;
import com.eltavel.server.FLPVSquads;
import com.eltavel.server.FLPVTeams;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class ServerNetworkHelper {
    private ServerNetworkHelper() {}

    /**
     * The map payload is cut into slices of at most 32768 bytes, and total chunks = ceil(length /
     * 32768); for example, 70000 bytes gives 3 chunks.
     */
    private static final int CHUNK_SIZE = 32768;

    // File d'attente pour les envois de map
    private static final Queue<UUID> mapSendQueue = new ConcurrentLinkedQueue<>();
    /**
     * Counts down once per tickQueue call and is set to 30 after each direct map send. While it is
     * non-zero, no queued player is served and enqueueMapSend queues instead of sending.
     */
    private static int queueCooldown = 0;

    // Envoie la map au prochain joueur en attente, une fois le délai écoulé
    public static void tickQueue(MinecraftServer server) {
        // While cooling down, the method only decrements and leaves the queue untouched, so the
        // next queued player waits 30 calls after the previous send.
        if (queueCooldown > 0) {
            queueCooldown--;
            return;
        }
        UUID nextUuid = mapSendQueue.poll();
        // UUIDs whose player is not found, or whose f_8906_ is null, are dropped without starting
        // the cooldown. The loop stops after the first successful send, so only one map goes out
        // per window.
        while (nextUuid != null) {
            ServerPlayer p = server.m_6846_().m_11259_(nextUuid);
            if (p != null && p.f_8906_ != null) {
                sendMapToDirect(p);
                queueCooldown = 30;
                break;
            }
            nextUuid = mapSendQueue.poll();
        }
    }

    /**
     * Takes a leaving player out of the queue; otherwise their UUID stays until tickQueue polls it
     * and discards it.
     */
    public static void removeFromQueue(ServerPlayer player) {
        if (player != null) mapSendQueue.remove(player.m_20148_());
    }

    // Série de sendXxxTo(player)
    public static void sendMapTo(ServerPlayer player) {
        // Sends only the start packet with settings, byte length, chunk count and hash. Unlike
        // sendMapToDirect, it sends no chunk packets and no points, scores or economy sync.
        if (player == null) return;
        byte[] m = FLPVServerData.mapBytes();
        int total = m.length == 0 ? 0 : (int) Math.ceil(m.length / (double) CHUNK_SIZE);
        String hash = FLPVServerData.mapHash();
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVSyncStartPacket(FLPVServerData.settings(), m.length, total, hash));
    }
    public static void enqueueMapSend(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        // Sends at once only when nobody is waiting and no cooldown is running; otherwise the UUID
        // is queued. The contains check keeps a player from being queued twice.
        if (mapSendQueue.isEmpty() && queueCooldown == 0) {
            sendMapToDirect(player);
            queueCooldown = 30;
        } else {
            if (!mapSendQueue.contains(uuid)) mapSendQueue.add(uuid);
        }
    }

    /**
     * Order matters: the start packet goes first, then every chunk in index order, then points,
     * scores and economy, so the client gets the header before the data it describes.
     */
    private static void sendMapToDirect(ServerPlayer player) {
        byte[] m = FLPVServerData.mapBytes();
        // An empty map yields total 0, so only the start packet and the three follow-up syncs are
        // sent.
        int total = m.length == 0 ? 0 : (int) Math.ceil(m.length / (double) CHUNK_SIZE);
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVSyncStartPacket(FLPVServerData.settings(), m.length, total, FLPVServerData.mapHash()));
        for (int i = 0; i < total; i++) {
            // len is the exclusive end index for copyOfRange, not a length. With 70000 bytes,
            // chunk 2 runs from 65536 to min(70000, 98304) = 70000, which is 4464 bytes, while
            // earlier chunks are full 32768-byte slices.
            int off = i * CHUNK_SIZE, len = Math.min(m.length, off + CHUNK_SIZE);
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new FLPVChunkPacket(i, total, Arrays.copyOfRange(m, off, len)));
        }
        sendPointsTo(player);
        sendScoresTo(player);
        sendEconomyTo(player);
    }

    public static void sendMapToAll(MinecraftServer server) {
        // Each player gets only the start packet through sendMapTo; the queue and cooldown play no
        // part here.
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendMapTo(p);
    }

    public static void sendPointsTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVPointsPacket(FLPVServerPoints.all()));
    }

    public static void sendPointsToAll(MinecraftServer server) {
        // The packet is built once from FLPVServerPoints.all() and shared by every recipient, so
        // all players get the same snapshot.
        FLPVPointsPacket pkt = new FLPVPointsPacket(FLPVServerPoints.all());
        for (ServerPlayer p : server.m_6846_().m_11314_())
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    /**
     * The team is resolved for each player, so sendTeamsToAll builds a separate packet per player
     * instead of sharing one.
     */
    public static void sendTeamTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TeamSyncPacket(FLPVTeams.teamOf(player)));
    }

    public static void sendTeamsToAll(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendTeamTo(p);
    }

    /**
     * Squad data comes from FLPVSquads.snapshotFor(player), which makes each packet specific to
     * its recipient.
     */
    public static void sendSquadTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SquadSyncPacket(FLPVSquads.snapshotFor(player)));
    }

    public static void sendSquadsToAll(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendSquadTo(p);
    }

    public static void sendKitTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new KitSyncPacket(FLPVKits.selectionOf(player)));
    }

    public static void sendKitsToAll(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendKitTo(p);
    }

    /**
     * Reads the red and blue base frequencies from WalkieTalkieFrequencyManager's static fields at
     * call time, so later changes need a new send.
     */
    public static void sendFrequenciesTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVSyncFrequenciesPacket(WalkieTalkieFrequencyManager.redBase, WalkieTalkieFrequencyManager.blueBase));
    }

    public static void sendFrequenciesToAll(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendFrequenciesTo(p);
    }

    public static void sendScoresTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MatchScoreSyncPacket(FLPVServerData.getRedScore(), FLPVServerData.getBlueScore()));
    }

    public static void sendScoresToAll(MinecraftServer server) {
        MatchScoreSyncPacket pkt = new MatchScoreSyncPacket(FLPVServerData.getRedScore(), FLPVServerData.getBlueScore());
        for (ServerPlayer p : server.m_6846_().m_11314_())
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    /**
     * Both teams' MS and ticket counts go to every player, whatever their team.
     */
    public static void sendEconomyTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVEconomySyncPacket(FLPVServerData.getRedMS(), FLPVServerData.getBlueMS(),
                        FLPVServerData.getRedTickets(), FLPVServerData.getBlueTickets()));
    }

    public static void sendEconomyToAll(MinecraftServer server) {
        FLPVEconomySyncPacket pkt = new FLPVEconomySyncPacket(FLPVServerData.getRedMS(), FLPVServerData.getBlueMS(),
                FLPVServerData.getRedTickets(), FLPVServerData.getBlueTickets());
        for (ServerPlayer p : server.m_6846_().m_11314_())
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    public static void sendGameStateTo(ServerPlayer player) {
        // Game state travels as its ordinal, so client and server must agree on the constant order
        // of the state type. The timer end is sent in milliseconds.
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GameStateSyncPacket(FLPVServerEvents.getGameState().ordinal(), FLPVServerEvents.getTimerEndMillis()));
    }

    public static void sendGameStateToAll(MinecraftServer server) {
        GameStateSyncPacket pkt = new GameStateSyncPacket(FLPVServerEvents.getGameState().ordinal(), FLPVServerEvents.getTimerEndMillis());
        for (ServerPlayer p : server.m_6846_().m_11314_())
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    public static void sendUniformsTo(ServerPlayer player) {
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new UniformSyncPacket(FLPVTeams.allUniforms()));
    }

    public static void sendUniformsToAll(MinecraftServer server) {
        UniformSyncPacket pkt = new UniformSyncPacket(FLPVTeams.allUniforms());
        for (ServerPlayer p : server.m_6846_().m_11314_())
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    // Envoi marqueurs + lignes filtrés par team du joueur (ou vides si banni/team non jouable)
    public static void sendMarkersAndLinesTo(ServerPlayer player) {
        if (player == null) return;
        // Banned players, matched by profile name, still receive a packet with empty lists rather
        // than being skipped. Players on a non-playable team are handled the same way.
        if (FLPVMarkers.isBanned(player.m_36316_().getName())) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new MarkersSyncPacket(List.of(), List.of()));
            return;
        }
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new MarkersSyncPacket(List.of(), List.of()));
            return;
        }
        // Only markers and lines whose team equals the player's own team (compared with ==) are
        // kept, so each team sees just its own drawings.
        List<MapMarker> filteredMarkers = FLPVMarkers.markers().stream()
                .filter(m -> m.team() == team).toList();
        List<MapLine> filteredLines = FLPVMarkers.lines().stream()
                .filter(l -> l.team() == team).toList();
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new MarkersSyncPacket(filteredMarkers, filteredLines));
    }

    // ========== STATISTIQUES ==========

    public static void sendStatsTo(ServerPlayer player) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        com.eltavel.server.FLPVStats.PlayerStats stats = com.eltavel.server.FLPVStats.allStats().get(uuid);
        
        // A player with no stats entry is reported as 0 kills and 0 deaths.
        int kills = stats != null ? stats.kills : 0;
        int deaths = stats != null ? stats.deaths : 0;
        
        // Wins are the match score of the player's team; any team other than RED or BLUE gets 0.
        int wins = 0;
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (team == FLPVTeam.RED) {
            wins = FLPVServerData.getRedScore();
        } else if (team == FLPVTeam.BLUE) {
            wins = FLPVServerData.getBlueScore();
        }

        int ticks = FLPVServerEvents.PLAYTIME_TICKS.getOrDefault(uuid, 0);
        // Integer division by 20 truncates; for example, 1250 ticks gives 62 seconds. A player
        // missing from PLAYTIME_TICKS counts as 0.
        int playtimeSeconds = ticks / 20;

        int level = com.eltavel.server.FLPVLevels.getLevel(uuid);

        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new com.eltavel.network.FLPVSyncStatsPacket(kills, deaths, wins, playtimeSeconds, level));
    }

    public static void sendStatsToAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            sendStatsTo(p);
        }
    }

    public static void sendXpNotification(ServerPlayer player, int amount, String reason) {
        if (player == null) return;
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVRankXpNotificationPacket(amount, reason));
    }

    /**
     * Sends the whole UUID-to-level map, not just this player's entry.
     */
    public static void sendRanksTo(ServerPlayer player) {
        if (player == null) return;
        java.util.Map<java.util.UUID, Integer> ranks = com.eltavel.server.FLPVLevels.getAllLevels();
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FLPVRanksSyncPacket(ranks));
    }

    public static void sendRanksToAll(MinecraftServer server) {
        if (server == null) return;
        java.util.Map<java.util.UUID, Integer> ranks = com.eltavel.server.FLPVLevels.getAllLevels();
        // Unlike the other ToAll methods, this sends one packet through PacketDistributor.ALL
        // instead of looping over players.
        FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new FLPVRanksSyncPacket(ranks));
    }
}
