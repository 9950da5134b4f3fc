/*
 * Tracks squads within a match: each squad is stored under its leader's UUID, and every member,
 * leader included, maps to that leader UUID. Create, join, leave, kick and leadership transfer all
 * update both maps under the class lock and keep them consistent. Member names are cached per
 * squad and refreshed from the online player list whenever snapshots or name lookups need them, so
 * an offline member keeps the last name seen. Snapshot methods turn this state into views for one
 * player. A separate set of rename permissions is loaded from and saved to a text file, with a
 * dirty flag and change time set whenever it changes.
 */
package com.eltavel.server;

import com.eltavel.data.FLPVSquadMember;
import com.eltavel.data.FLPVSquadSnapshot;
import com.eltavel.data.FLPVSquadSummary;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.LeaderInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class FLPVSquads {
    /**
     * Public and not final, so it can be changed at runtime; the leader counts toward it because
     * it is compared with the size of the members set.
     */
    public static int MAX_MEMBERS = 9; // 1 leader + 8 members

    /**
     * Creation order is kept, but transferLeadership removes and re-inserts a squad, which moves
     * it to the end of the list.
     */
    private static final Map<UUID, Squad> SQUADS = new LinkedHashMap<>();
    /**
     * Every UUID in a squad's members maps here to that squad's leader, and a leader maps to
     * itself; a player with no entry is in no squad.
     */
    private static final Map<UUID, UUID> PLAYER_TO_LEADER = new LinkedHashMap<>();
    
    // --- Permissions ---
    private static final Set<UUID> RENAME_PERMISSIONS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Set only when a grant or revoke actually changes the set; saveRenamePermissions clears it.
     */
    private static boolean permissionsDirty = false;
    private static long lastPermissionChangeTime = 0;

    public static synchronized boolean hasRenamePermission(UUID playerId) {
        return RENAME_PERMISSIONS.contains(playerId);
    }

    public static synchronized void setRenamePermission(UUID playerId, boolean allowed) {
        boolean changed;
        if (allowed) {
            // add and remove return false when nothing changes, so granting twice neither marks
            // the set dirty nor updates the time.
            changed = RENAME_PERMISSIONS.add(playerId);
        } else {
            changed = RENAME_PERMISSIONS.remove(playerId);
        }
        if (changed) {
            permissionsDirty = true;
            lastPermissionChangeTime = System.currentTimeMillis();
        }
    }

    public static synchronized boolean isPermissionsDirty() {
        return permissionsDirty;
    }

    public static synchronized long getLastPermissionChangeTime() {
        return lastPermissionChangeTime;
    }

    /**
     * The file is read outside the lock and only the swap of contents runs under it. A missing
     * file leaves the current set as it is, and lines that are not valid UUIDs are skipped.
     */
    public static void loadRenamePermissions() {
        try {
            java.io.File file = new java.io.File(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().toFile(), "flpv/squad_rename_permissions.txt");
            if (file.exists()) {
                java.util.List<String> lines = java.nio.file.Files.readAllLines(file.toPath());
                synchronized (FLPVSquads.class) {
                    RENAME_PERMISSIONS.clear();
                    for (String line : lines) {
                        line = line.trim();
                        if (!line.isEmpty()) {
                            try {
                                RENAME_PERMISSIONS.add(UUID.fromString(line));
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                }
                com.eltavel.FLPV.LOGGER.info("[FLPV] Loaded " + RENAME_PERMISSIONS.size() + " squad rename permissions.");
            }
        } catch (Exception e) {
            com.eltavel.FLPV.LOGGER.error("[FLPV] Failed to load squad rename permissions", e);
        }
    }

    public static void saveRenamePermissions() {
        try {
            java.io.File dir = new java.io.File(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().toFile(), "flpv");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            java.io.File file = new java.io.File(dir, "squad_rename_permissions.txt");
            java.util.List<String> lines = new java.util.ArrayList<>();
            // The UUIDs are copied and the dirty flag cleared under the lock; the file is then
            // written outside it.
            synchronized (FLPVSquads.class) {
                for (UUID uuid : RENAME_PERMISSIONS) {
                    lines.add(uuid.toString());
                }
                permissionsDirty = false;
            }
            java.nio.file.Files.write(file.toPath(), lines);
            com.eltavel.FLPV.LOGGER.info("[FLPV] Saved " + lines.size() + " squad rename permissions.");
        } catch (Exception e) {
            com.eltavel.FLPV.LOGGER.error("[FLPV] Failed to save squad rename permissions", e);
        }
    }

    private FLPVSquads() {}

    // =====================================================================
    // Mutations
    // =====================================================================

    public static synchronized boolean create(ServerPlayer player) {
        UUID id = player.m_20148_();
        // A player already in any squad, as leader or member, cannot start another one.
        if (PLAYER_TO_LEADER.containsKey(id)) return false;

        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return false;

        Squad squad = new Squad(id, team);
        squad.members.add(id);
        // Caches the leader's name so findByLeaderName and the summaries can show it.
        squad.names.put(id, player.m_36316_().getName());

        SQUADS.put(id, squad);
        PLAYER_TO_LEADER.put(id, id);
        return true;
    }

    public static synchronized boolean join(ServerPlayer player, String leaderName) {
        UUID id = player.m_20148_();
        if (PLAYER_TO_LEADER.containsKey(id)) return false;
        if (leaderName == null || leaderName.isBlank()) return false;

        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return false;

        // Matches the leader's refreshed name exactly and case-sensitively; the first match in
        // squad order wins.
        Squad squad = findByLeaderName(player.m_20194_(), leaderName);
        if (squad == null) return false;
        if (squad.team != team) return false;
        if (squad.closed) return false;
        // With MAX_MEMBERS at 9, a squad of leader plus 8 members is full and the ninth joiner is
        // refused.
        if (squad.members.size() >= MAX_MEMBERS) return false;

        squad.members.add(id);
        squad.names.put(id, player.m_36316_().getName());
        PLAYER_TO_LEADER.put(id, squad.leaderId);
        return true;
    }

    public static synchronized boolean leave(ServerPlayer player) {
        UUID id = player.m_20148_();
        UUID leaderId = PLAYER_TO_LEADER.get(id);
        if (leaderId == null) return false;

        // A leader leaving disbands the whole squad, removing the mapping of every member.
        if (leaderId.equals(id)) {
            // Leader leaving disbands the whole squad
            disband(id);
            return true;
        }

        Squad squad = SQUADS.get(leaderId);
        if (squad != null) {
            squad.members.remove(id);
            squad.names.remove(id);
        }
        // The mapping is removed even if the squad is gone, which clears a stale entry.
        PLAYER_TO_LEADER.remove(id);
        return true;
    }

    public static synchronized boolean close(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Only leaders have an entry under their own UUID, so for a plain member this returns
        // false.
        Squad squad = SQUADS.get(id);
        if (squad == null) return false;
        // Toggles the state and returns true either way; being closed blocks only join.
        squad.closed = !squad.closed;
        return true;
    }

    public static synchronized boolean kick(ServerPlayer leader, String targetName) {
        UUID id = leader.m_20148_();
        Squad squad = SQUADS.get(id);
        if (squad == null) return false;
        if (targetName == null || targetName.isBlank()) return false;

        UUID targetId = null;
        // The leader is skipped, so a leader cannot kick themselves. Names are matched exactly
        // against the cached names without refreshing them first.
        for (UUID uuid : squad.members) {
            if (uuid.equals(squad.leaderId)) continue;
            if (targetName.equals(squad.names.get(uuid))) {
                targetId = uuid;
                break;
            }
        }
        if (targetId == null) return false;

        squad.members.remove(targetId);
        squad.names.remove(targetId);
        PLAYER_TO_LEADER.remove(targetId);
        return true;
    }

    public static synchronized void disconnect(ServerPlayer player) {
        // Same as leave, so a leader who disconnects disbands their squad.
        leave(player);
    }

    /**
     * Clears squads only; rename permissions stay.
     */
    public static synchronized void resetMatch() {
        SQUADS.clear();
        PLAYER_TO_LEADER.clear();
    }

    public static synchronized java.util.List<LeaderInfo> getLeadersInfo(net.minecraft.server.MinecraftServer server) {
        java.util.List<LeaderInfo> list = new java.util.ArrayList<>();
        if (server == null) return list;
        for (Squad squad : SQUADS.values()) {
            // Squads whose leader is offline are left out of the list.
            ServerPlayer leader = server.m_6846_().m_11259_(squad.leaderId);
            if (leader != null) {
                // The cached squad name is preferred; the live profile name is used only if none
                // is cached.
                String name = squad.names.getOrDefault(squad.leaderId, leader.m_36316_().getName());
                boolean inMenu = FLPVKits.isInMenu(leader.m_20148_());
                // Always sent as 0 here.
                int combatCooldownSecs = 0;
                boolean vehicleFull = com.eltavel.compat.MtsVehicleSpawnCompat.isVehicleFull(leader);
                // Alive means living and not a spectator.
                boolean alive = leader.m_6084_() && !leader.m_5833_();
                list.add(new LeaderInfo(squad.leaderId, name, leader.m_20185_(), leader.m_20189_(), squad.team, inMenu, combatCooldownSecs, vehicleFull, alive));
            }
        }
        return list;
    }

    // =====================================================================
    // Snapshot helpers
    // =====================================================================

    public static synchronized FLPVSquadSnapshot snapshotFor(ServerPlayer player) {
        UUID leaderId = PLAYER_TO_LEADER.get(player.m_20148_());
        List<FLPVSquadSummary> available = availableSquadsFor(player);

        if (leaderId == null) {
            // A player in no squad gets an empty, open snapshot with an empty custom name, but the
            // joinable list is still filled.
            return new FLPVSquadSnapshot(List.of(), MAX_MEMBERS, false, available, "");
        }

        Squad squad = SQUADS.get(leaderId);
        if (squad == null) {
            // Defensive: stale mapping
            PLAYER_TO_LEADER.remove(player.m_20148_());
            return new FLPVSquadSnapshot(List.of(), MAX_MEMBERS, false, available, "");
        }

        refreshNames(player.m_20194_(), squad);
        List<FLPVSquadMember> members = new ArrayList<>();
        for (UUID uuid : squad.members) {
            // With no cached name, the first 8 characters of the UUID string are shown.
            String name = squad.names.getOrDefault(uuid, uuid.toString().substring(0, 8));
            members.add(new FLPVSquadMember(name, uuid.equals(squad.leaderId), uuid.equals(player.m_20148_())));
        }
        return new FLPVSquadSnapshot(members, MAX_MEMBERS, squad.closed, available, squad.customName == null ? "" : squad.customName);
    }

    private static List<FLPVSquadSummary> availableSquadsFor(ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return List.of();
        UUID currentLeader = PLAYER_TO_LEADER.get(player.m_20148_());

        List<FLPVSquadSummary> summaries = new ArrayList<>();
        for (Squad squad : SQUADS.values()) {
            if (squad.team != team) continue;
            // When the player is in no squad, currentLeader is null and equals returns false, so
            // every squad on the team is listed.
            if (squad.leaderId.equals(currentLeader)) continue; // current squad: skip
            refreshNames(player.m_20194_(), squad);
            summaries.add(new FLPVSquadSummary(
                    squad.names.getOrDefault(squad.leaderId, squad.leaderId.toString().substring(0, 8)),
                    squad.members.size(),
                    MAX_MEMBERS,
                    squad.closed,
                    squad.customName == null ? "" : squad.customName
            ));
        }
        return summaries;
    }

    private static void disband(UUID leaderId) {
        Squad squad = SQUADS.remove(leaderId);
        if (squad == null) return;
        // Every member's mapping is removed, the leader's included, so no one is left pointing to
        // the removed squad.
        for (UUID member : squad.members) {
            PLAYER_TO_LEADER.remove(member);
        }
    }

    private static Squad findByLeaderName(net.minecraft.server.MinecraftServer server, String leaderName) {
        for (Squad squad : SQUADS.values()) {
            // Side effect: the name cache of every squad scanned is refreshed, not just the one
            // that matches.
            refreshNames(server, squad);
            if (leaderName.equals(squad.names.get(squad.leaderId))) {
                return squad;
            }
        }
        return null;
    }

    private static void refreshNames(net.minecraft.server.MinecraftServer server, Squad squad) {
        // Without a server, cached names stay as they are.
        if (server == null) return;
        for (UUID member : squad.members) {
            ServerPlayer online = server.m_6846_().m_11259_(member);
            if (online != null) {
                squad.names.put(member, online.m_36316_().getName());
            }
        }
    }

    public static synchronized java.util.UUID getLeaderUuid(java.util.UUID playerId) {
        return PLAYER_TO_LEADER.get(playerId);
    }

    public static synchronized boolean isLeader(java.util.UUID playerId) {
        java.util.UUID leaderId = PLAYER_TO_LEADER.get(playerId);
        // A player is a leader only when they map to themselves.
        return leaderId != null && leaderId.equals(playerId);
    }

    public static synchronized java.util.Set<java.util.UUID> getSquadMemberUuids(java.util.UUID playerId) {
        java.util.UUID leaderId = PLAYER_TO_LEADER.get(playerId);
        if (leaderId == null) return java.util.Set.of();
        Squad squad = SQUADS.get(leaderId);
        // Returns a copy, so callers cannot change the squad through it.
        return squad != null ? new java.util.HashSet<>(squad.members) : java.util.Set.of();
    }

    public static synchronized int getSquadSize(java.util.UUID playerId) {
        java.util.UUID leaderId = PLAYER_TO_LEADER.get(playerId);
        if (leaderId == null) return 0;
        Squad squad = SQUADS.get(leaderId);
        return squad != null ? squad.members.size() : 0;
    }

    public static synchronized int renameSquad(net.minecraft.server.MinecraftServer server, java.util.UUID leaderId, String newName) {
        Squad mySquad = SQUADS.get(leaderId);
        // Returns 0 when the UUID leads no squad, -1 when the name is taken, and 1 on success.
        if (mySquad == null) return 0; // Not in a squad or not a leader

        String trimmed = newName.trim();
        // Names are cut to 7 characters after trimming, so "Wolfpack1" becomes "Wolfpac".
        if (trimmed.length() > 7) trimmed = trimmed.substring(0, 7);

        // Check uniqueness
        for (Squad squad : SQUADS.values()) {
            if (squad == mySquad) continue;
            refreshNames(server, squad);
            // Another squad's name is its custom name or, if it has none, its leader's name,
            // compared case-insensitively. If another leader is named "Steve" and has no custom
            // name, "steve" is refused.
            String currentName = squad.customName != null ? squad.customName : squad.names.get(squad.leaderId);
            if (trimmed.equalsIgnoreCase(currentName)) {
                return -1; // Already taken
            }
        }

        mySquad.customName = trimmed;
        return 1; // Success
    }

    public static synchronized boolean rename(net.minecraft.server.level.ServerPlayer player, String newName) {
        if (player == null || newName == null || newName.isBlank()) return false;
        // Only a non-blank name gets through, and success means renameSquad returned 1.
        return renameSquad(player.f_8924_, player.m_20148_(), newName.trim()) == 1;
    }

    public static synchronized boolean transferLeadership(net.minecraft.server.level.ServerPlayer leader, String targetName) {
        java.util.UUID oldLeaderId = leader.m_20148_();
        Squad oldSquad = SQUADS.get(oldLeaderId);
        if (oldSquad == null || targetName == null || targetName.isBlank()) return false;

        java.util.UUID newLeaderId = null;
        for (java.util.UUID uuid : oldSquad.members) {
            // The leader is skipped, so leadership cannot be handed to oneself.
            if (uuid.equals(oldLeaderId)) continue;
            if (targetName.equals(oldSquad.names.get(uuid))) {
                newLeaderId = uuid;
                break;
            }
        }
        if (newLeaderId == null) return false;

        // Transfer squad object
        Squad newSquad = new Squad(newLeaderId, oldSquad.team);
        newSquad.members.addAll(oldSquad.members);
        newSquad.names.putAll(oldSquad.names);
        newSquad.closed = oldSquad.closed;
        newSquad.customName = oldSquad.customName;

        SQUADS.remove(oldLeaderId);
        SQUADS.put(newLeaderId, newSquad);

        // Update player-to-leader map
        for (java.util.UUID uuid : newSquad.members) {
            PLAYER_TO_LEADER.put(uuid, newLeaderId);
        }

        return true;
    }

    /**
     * Mutable squad state guarded by the outer class lock. Members are kept in join order, and
     * names caches display names by UUID.
     */
    private static final class Squad {
        final UUID leaderId;
        final FLPVTeam team;
        final Set<UUID> members = new LinkedHashSet<>();
        final Map<UUID, String> names = new LinkedHashMap<>();
        boolean closed;
        String customName;

        Squad(UUID leaderId, FLPVTeam team) {
            this.leaderId = leaderId;
            this.team = team;
        }
    }
}
