/*
 * Runs a timed election of one leader for each side, RED and BLUE, and keeps each side's latest
 * tactical order, all in static state guarded by the class lock. startElection resets every set,
 * leader and order and sets a deadline. While the election runs, players opt in or out through
 * handleCandidate, and players with no side wait in a pending set until onPlayerTeamAssigned moves
 * them. Repeated tick calls end the election once the deadline passes, and finishElection picks
 * each side's leader from its online, authenticated candidates, or from all such members when none
 * stood. A leader who disconnects is replaced by the same pick, and each change is broadcast to
 * every online player.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVLeaderOrderPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.TeamLeaderAssignedPacket;
import com.eltavel.network.TeamLeaderSyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-only manager for random team leader election.
 * Manages state, runs the random election, and syncs leader status to clients.
 */
public final class FLPVTeamLeaderManager {
    /**
     * True from startElection until finishElection or cancelElection; handleCandidate and
     * onPlayerTeamAssigned do nothing while it is false.
     */
    private static boolean electionActive = false;
    /**
     * Wall-clock deadline in epoch milliseconds, 0 after a cancel, and sent to clients as is; e.g.
     * a start at 1,000,000 with 60,000 ms gives 1,060,000.
     */
    private static long electionEndMillis = 0L;

    /**
     * Candidate ids for each side; these are concurrent sets, though every writer here also holds
     * the class lock.
     */
    private static final Set<UUID> redCandidates = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> blueCandidates = ConcurrentHashMap.newKeySet();
    /**
     * Opt-ins from players who had no side yet; onPlayerTeamAssigned moves them into a side's set.
     */
    private static final Set<UUID> pendingCandidates = ConcurrentHashMap.newKeySet();
    /**
     * Players who opted out during the current election; cleared on start and on disconnect.
     */
    private static final Set<UUID> declinedPlayers = ConcurrentHashMap.newKeySet();

    /**
     * A null id means the side has no leader; the name is kept in step with it and is empty in
     * that case.
     */
    private static UUID redLeaderUuid = null;
    private static String redLeaderName = "";
    private static UUID blueLeaderUuid = null;
    private static String blueLeaderName = "";

    /**
     * Last order for each side: a lowercase action and an uppercase point letter, with "none" and
     * '\0' meaning no order; syncTo resends these to a single player.
     */
    private static String redLeaderOrderAction = "none";
    private static char redLeaderOrderPoint = '\0';
    private static String blueLeaderOrderAction = "none";
    private static char blueLeaderOrderPoint = '\0';

    private static final Random RNG = new Random();

    private FLPVTeamLeaderManager() {}

    /**
     * Also clears both leaders and orders, so the previous leaders lose their role as soon as a
     * new election opens; the reset state is broadcast straight away.
     */
    public static synchronized void startElection(MinecraftServer server, long durationMillis) {
        electionActive = true;
        electionEndMillis = System.currentTimeMillis() + durationMillis;
        redCandidates.clear();
        blueCandidates.clear();
        pendingCandidates.clear();
        declinedPlayers.clear();
        redLeaderUuid = null;
        redLeaderName = "";
        blueLeaderUuid = null;
        blueLeaderName = "";
        redLeaderOrderAction = "none";
        redLeaderOrderPoint = '\0';
        blueLeaderOrderAction = "none";
        blueLeaderOrderPoint = '\0';
        FLPV.LOGGER.info("[FLPV] Team leader election started for {} ms", durationMillis);
        syncToAll(server);
    }

    /**
     * Only stops the clock and keeps the candidates and any leaders, so a later direct
     * finishElection call would still elect from them.
     */
    public static synchronized void cancelElection(MinecraftServer server) {
        electionActive = false;
        electionEndMillis = 0L;
        syncToAll(server);
    }

    /**
     * Meant to be called repeatedly; the election ends on the first call at or after
     * electionEndMillis, not at the exact deadline.
     */
    public static synchronized void tick(MinecraftServer server) {
        if (server == null) return;
        if (electionActive && System.currentTimeMillis() >= electionEndMillis) {
            finishElection(server);
        }
    }

    /**
     * Can also be called directly to end early; elects RED, then BLUE, then sends a single sync
     * that carries both results.
     */
    public static synchronized void finishElection(MinecraftServer server) {
        electionActive = false;
        electLeaderForTeam(server, FLPVTeam.RED, null);
        electLeaderForTeam(server, FLPVTeam.BLUE, null);
        syncToAll(server);
    }

    /**
     * leaving excludes one id from the pool; null excludes nobody.
     */
    private static void electLeaderForTeam(MinecraftServer server, FLPVTeam team, UUID leaving) {
        List<ServerPlayer> teamPlayers = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // The player who is leaving is still in the list while the logout is handled.
            if (FLPVTeams.teamOf(p) == team && FLPVAuthStorage.isAuthenticated(p.m_20148_()) && !p.m_20148_().equals(leaving)) {
                teamPlayers.add(p);
            }
        }

        // With no eligible member, the side's leader is cleared rather than left pointing at
        // someone who is gone.
        if (teamPlayers.isEmpty()) {
            if (team == FLPVTeam.RED) {
                redLeaderUuid = null;
                redLeaderName = "";
            } else if (team == FLPVTeam.BLUE) {
                blueLeaderUuid = null;
                blueLeaderName = "";
            }
            return;
        }

        // Only candidates who are still on this side, online and authenticated count; a candidate
        // who switched side or logged out is skipped.
        Set<UUID> candSet = (team == FLPVTeam.RED) ? redCandidates : blueCandidates;
        List<ServerPlayer> validCandidates = new ArrayList<>();
        for (ServerPlayer p : teamPlayers) {
            if (candSet.contains(p.m_20148_())) {
                validCandidates.add(p);
            }
        }

        ServerPlayer elected;
        // Example: candidates A and B online gives a 1-in-2 pick, while no candidate online and
        // three eligible members gives a 1-in-3 pick among all members.
        if (validCandidates.size() == 1) {
            elected = validCandidates.get(0);
        } else if (validCandidates.size() > 1) {
            elected = validCandidates.get(RNG.nextInt(validCandidates.size()));
        } else {
            elected = teamPlayers.get(RNG.nextInt(teamPlayers.size()));
        }

        if (elected != null) {
            assignLeader(server, team, elected);
        }
    }

    /**
     * Stores the leader, then notifies. The leader gets the packet flagged true with the names in
     * their original case, and every other member of the side gets it flagged false with
     * upper-cased names, plus a chat line; the leader gets a separate chat line of its own.
     */
    private static void assignLeader(MinecraftServer server, FLPVTeam team, ServerPlayer player) {
        if (team == FLPVTeam.RED) {
            redLeaderUuid = player.m_20148_();
            redLeaderName = player.m_36316_().getName();
        } else if (team == FLPVTeam.BLUE) {
            blueLeaderUuid = player.m_20148_();
            blueLeaderName = player.m_36316_().getName();
        }

        String teamName = team == FLPVTeam.RED ? "НА П.Ф.К" : "ВС СТДФ";
        String leaderName = player.m_36316_().getName();

        // Notify the elected leader
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TeamLeaderAssignedPacket(true, leaderName, teamName));

        // Notify all other team members
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Unlike the election pool, this loop does not check authentication, so
            // unauthenticated members of the side are told as well.
            if (FLPVTeams.teamOf(p) == team) {
                if (p != player) {
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new TeamLeaderAssignedPacket(false, leaderName.toUpperCase(), teamName.toUpperCase()));
                    p.m_213846_(Component.m_237113_("§6[FLPV] §aИГРОК §e" + leaderName.toUpperCase() + " §aНАЗНАЧЕН ЛИДЕРОМ ВАШЕЙ СТОРОНЫ!"));
                } else {
                    p.m_213846_(Component.m_237113_("§6[FLPV] §aВЫ НАЗНАЧЕНЫ ЛИДЕРОМ СТОРОНЫ! КОНТРОЛИРУЙТЕ ИГРУ И ВЕДИТЕ ТАКТИКУ."));
                }
            }
        }
    }

    /**
     * Opting in adds the player to its side's set, or to pending when it has no side, and lifts an
     * earlier decline; opting out records a decline and removes the player from pending and from
     * its side's set. The message is sent only when the set actually changed, so repeated requests
     * stay silent.
     */
    public static synchronized void handleCandidate(ServerPlayer player, boolean optIn) {
        if (player == null || !electionActive) return;
        UUID id = player.m_20148_();
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (optIn) {
            declinedPlayers.remove(id);
            boolean added = false;
            if (team == FLPVTeam.RED) {
                added = redCandidates.add(id);
            } else if (team == FLPVTeam.BLUE) {
                added = blueCandidates.add(id);
            } else {
                added = pendingCandidates.add(id);
            }
            if (added) player.m_213846_(Component.m_237113_("§6[FLPV] §aВЫ ПОДАЛИ ЗАЯВКУ НА УЧАСТИЕ В ВЫБОРАХ ЛИДЕРА СТОРОНЫ!"));
        } else {
            pendingCandidates.remove(id);
            boolean added = declinedPlayers.add(id);
            if (team == FLPVTeam.RED) {
                redCandidates.remove(id);
            } else if (team == FLPVTeam.BLUE) {
                blueCandidates.remove(id);
            }
            if (added) player.m_213846_(Component.m_237113_("§6[FLPV] §eВЫ ОТКАЗАЛИСЬ ОТ УЧАСТИЯ В ВЫБОРАХ ЛИДЕРА СТОРОНЫ."));
        }
    }

    /**
     * Only an id found in pending moves; joining a side does not make a player a candidate unless
     * it opted in. Being assigned NONE just drops the pending entry.
     */
    public static synchronized void onPlayerTeamAssigned(ServerPlayer player, FLPVTeam team) {
        if (player == null || !electionActive) return;
        UUID id = player.m_20148_();
        if (pendingCandidates.remove(id)) {
            if (team == FLPVTeam.RED) redCandidates.add(id);
            else if (team == FLPVTeam.BLUE) blueCandidates.add(id);
        }
    }

    /**
     * The set cleanup runs even when no election is active, so the sets do not keep offline ids; a
     * re-election happens only if the leaving player currently leads a side.
     */
    public static synchronized void handlePlayerDisconnect(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        redCandidates.remove(id);
        blueCandidates.remove(id);
        pendingCandidates.remove(id);
        declinedPlayers.remove(id);

        // Without f_8924_ there is no server to elect or sync with, so only the cleanup above
        // takes effect.
        if (player.f_8924_ == null) return;

        if (id.equals(redLeaderUuid)) {
            FLPV.LOGGER.info("[FLPV] RED team leader disconnected, re-electing replacement...");
            // The leaving id is passed so this player, still in the online list during logout,
            // cannot be picked again.
            electLeaderForTeam(player.f_8924_, FLPVTeam.RED, id);
            syncToAll(player.f_8924_);
        } else if (id.equals(blueLeaderUuid)) {
            FLPV.LOGGER.info("[FLPV] BLUE team leader disconnected, re-electing replacement...");
            electLeaderForTeam(player.f_8924_, FLPVTeam.BLUE, id);
            syncToAll(player.f_8924_);
        }
    }

    /**
     * A player who leads either side counts; null never matches.
     */
    public static synchronized boolean isTeamLeader(UUID uuid) {
        if (uuid == null) return false;
        return uuid.equals(redLeaderUuid) || uuid.equals(blueLeaderUuid);
    }

    public static synchronized UUID getRedLeaderUuid() {
        return redLeaderUuid;
    }

    public static synchronized UUID getBlueLeaderUuid() {
        return blueLeaderUuid;
    }

    /**
     * Returns null for any team other than RED or BLUE, and also for a side that has no leader.
     */
    public static synchronized UUID getLeaderUuid(FLPVTeam team) {
        if (team == FLPVTeam.RED) return redLeaderUuid;
        if (team == FLPVTeam.BLUE) return blueLeaderUuid;
        return null;
    }

    public static synchronized boolean isElectionActive() {
        return electionActive;
    }

    public static synchronized long getElectionEndMillis() {
        return electionEndMillis;
    }

    /**
     * Sends one player the full leader state, then the stored order of that player's side with the
     * last flag false, whereas handleSetLeaderOrder broadcasts with true; a player on no side gets
     * no order packet.
     */
    public static void syncTo(ServerPlayer player) {
        if (player == null) return;
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TeamLeaderSyncPacket(electionActive, electionEndMillis, redLeaderUuid, redLeaderName, blueLeaderUuid, blueLeaderName));

        // Sync tactical order for the player's team
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (team == FLPVTeam.RED) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new FLPVLeaderOrderPacket(redLeaderOrderAction, redLeaderOrderPoint, false));
        } else if (team == FLPVTeam.BLUE) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new FLPVLeaderOrderPacket(blueLeaderOrderAction, blueLeaderOrderPoint, false));
        }
    }

    /**
     * A null action becomes "none", and the letter is upper-cased, so 'b' is stored and sent as
     * 'B'; the order replaces the previous one for the caller's own side only.
     */
    public static synchronized void handleSetLeaderOrder(ServerPlayer player, String action, char pointLetter) {
        if (player == null) return;
        UUID uuid = player.m_20148_();
        FLPVTeam team = FLPVTeams.teamOf(player);
        // Players with no side are ignored without any message.
        if (team == FLPVTeam.NONE) return;

        // Permission check: Team Leaders, squad leaders or ops can set orders
        boolean isLeader = isTeamLeader(uuid) || FLPVSquads.isLeader(uuid) || player.m_20310_(2);
        if (!isLeader) {
            player.m_213846_(Component.m_237113_("§cВы не являетесь лидером стороны или отряда."));
            return;
        }

        // Lowercasing with Locale.ROOT gives the same result whatever the server's default locale.
        String sanitizedAction = (action != null) ? action.toLowerCase(Locale.ROOT) : "none";
        char upperLetter = Character.toUpperCase(pointLetter);

        if (team == FLPVTeam.RED) {
            redLeaderOrderAction = sanitizedAction;
            redLeaderOrderPoint = upperLetter;
        } else {
            blueLeaderOrderAction = sanitizedAction;
            blueLeaderOrderPoint = upperLetter;
        }

        // One packet is built and shared by all recipients, and it goes only to members of the
        // caller's side.
        FLPVLeaderOrderPacket packet = new FLPVLeaderOrderPacket(sanitizedAction, upperLetter, true);
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (FLPVTeams.teamOf(p) == team) {
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
                }
            }
        }
    }

    /**
     * Builds one packet from the current fields and sends it to each online player, whatever their
     * side, including players with none.
     */
    public static void syncToAll(MinecraftServer server) {
        if (server == null) return;
        TeamLeaderSyncPacket packet = new TeamLeaderSyncPacket(electionActive, electionEndMillis, redLeaderUuid, redLeaderName, blueLeaderUuid, blueLeaderName);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }
}
