package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.network.FLPVNetwork;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Server-side command handlers for the mod. Each handler returns 1 on success and 0 on failure,
 * and reports through the command source's success or failure channel.
 */
public final class FLPVServerEvents {

    /**
     * Pairs a machine key (BASE_RED, BASE_BLUE or P_<letter>) with the name shown to players for
     * the zone a tent falls in.
     */
    private record TentZone(String locationKey, String name) {}

    private static int createTentTest(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        // The facing passed on is the opposite of the player's facing, so the structure is
        // oriented back toward the player.
        BlockPos pos = tentTargetPos(player);
        return sendTentResult(source, FLPVBuild.beginTentTest(player, pos, player.m_6350_().m_122424_()));
    }

    private static int setTentTestPos(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        return sendTentResult(source, FLPVBuild.setTentTestTablePos(player, tentTargetPos(player)));
    }

    private static int createTentTemplate(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        return player == null ? 0 : sendTentResult(source, FLPVBuild.finishTentTemplate(player));
    }

    private static int cancelTentTest(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        FLPVBuild.cancelTentTest(player);
        source.m_288197_(() -> Component.m_237113_("Тест палатки отменён."), false);
        return 1;
    }

    private static int spawnTentCommand(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        BlockPos anchor = tentTargetPos(player);

        // Coordinates are shifted by 0.5 to test the centre of the anchor block, not its corner.
        // If the anchor lies inside no zone, the nearest base or point is used instead.
        TentZone zone = tentZoneAt(anchor.m_123341_() + 0.5, anchor.m_123343_() + 0.5);
        if (zone == null) zone = nearestTentZone(anchor.m_123341_() + 0.5, anchor.m_123343_() + 0.5);

        // The key is empty only when no bases and no points exist at all, because nearestTentZone
        // returns null only in that case.
        String locationKey = zone == null ? "" : zone.locationKey();
        String zoneName = zone == null ? "вне известных зон" : zone.name();

        FLPV.LOGGER.info("Executing /flpv tent spawn for {} anchor={} facing={} zone={}",
                player.m_36316_().getName(), anchor, player.m_6350_().m_122424_(), locationKey);
        FLPVBuild.TentCommandResult result = FLPVBuild.spawnTent(player, anchor, player.m_6350_().m_122424_(), locationKey);

        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message() + " Зона: " + zoneName + "."), true);
            return 1;
        }

        FLPV.LOGGER.warn("/flpv tent spawn failed for {} at {}: {}", player.m_36316_().getName(), anchor, result.message());
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Places a permanent maintenance structure for the given team at the block the player targets.
     * Rotation is taken from the reversed facing.
     */
    private static int spawnMaintenanceCommand(CommandSourceStack source, FLPVTeam team) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        BlockPos pos = tentTargetPos(player);
        net.minecraft.core.Direction facing = player.m_6350_().m_122424_();

        // Maps the horizontal direction to a yaw in degrees: NORTH is 0, EAST is 90, SOUTH is 180
        // and WEST is 270. UP and DOWN fall back to 0.
        float rot = 0f;
        switch (facing) {
            case NORTH -> rot = 0f;
            case EAST  -> rot = 90f;
            case SOUTH -> rot = 180f;
            case WEST  -> rot = 270f;
            default    -> rot = 0f;
        }

        FLPVBuild.PlacementResult result = FLPVBuild.placePermanent(player, FLPVStructures.MAINTENANCE, 
                pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, rot, team);

        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message() + " Пункт техобслуживания успешно установлен для стороны " + team.name() + "."), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
    }

    /**
     * Returns null when the source is not a player, after it has already sent the error to the
     * source. Callers only need to return 0.
     */
    private static ServerPlayer commandPlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Команда доступна только игроку."));
            return null;
        }
    }

    private static int sendTentResult(CommandSourceStack source, FLPVBuild.TentCommandResult result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }

        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Looks up to 40 blocks along the view ray, ignoring fluids. On a block hit it returns the
     * neighbouring block on the hit face, so a structure lands on or against the surface and not
     * inside it. On a miss it returns the player's own block.
     */
    private static BlockPos tentTargetPos(ServerPlayer player) {
        HitResult hit = player.m_19907_(40.0, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit) {
            return blockHit.m_82425_().m_121945_(blockHit.m_82434_());
        }

        return player.m_20183_();
    }

    /**
     * Bases are checked before capture points, so a spot inside both resolves to the base. Base
     * bounds are inclusive on all four edges. Point membership compares squared distance with the
     * squared radius, so no square root is taken. For example, a point at dx 3 and dz 4 with
     * radius 5 gives 25 <= 25, which counts as inside.
     */
    private static TentZone tentZoneAt(double x, double z) {
        for (MapBase base : FLPVBases.all()) {
            if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                return new TentZone("BASE_" + (base.team() == MapBase.Team.RED
                        ? "RED"
                        : "BLUE"), "База");
            }
        }

        for (CapturePoint point : FLPVServerPoints.all()) {
            double dx = x - point.x();
            double dz = z - point.z();
            if (dx * dx + dz * dz <= point.radius() * point.radius()) {
                // The letter is upper-cased so that the key and the display name match whatever
                // case the stored letter has.
                char letter = Character.toUpperCase(point.letter());
                return new TentZone("P_" + letter, "Точка " + letter);
            }
        }

        return null;
    }

    /**
     * Distances are squared, which keeps the same ordering as real distances. With strict <, the
     * first candidate wins a tie, and bases come before points. Bases are measured from their
     * centre, and points from their position with their radius ignored.
     */
    private static TentZone nearestTentZone(double x, double z) {
        TentZone nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;

        for (MapBase base : FLPVBases.all()) {
            double dx = x - base.centerX();
            double dz = z - base.centerZ();
            double distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new TentZone("BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE"), "База");
            }
        }

        for (CapturePoint point : FLPVServerPoints.all()) {
            double dx = x - point.x();
            double dz = z - point.z();
            double distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                char letter = Character.toUpperCase(point.letter());
                nearest = new TentZone("P_" + letter, "Точка " + letter);
            }
        }

        return nearest;
    }

    /**
     * Buys a build-menu structure for the caller's team. Structures outside the build menu, such
     * as the main tent, are rejected here and must use /flpv tent.
     */
    private static int buildStructure(CommandSourceStack source, String name) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Run this command as a player."));
            return 0;
        }

        FLPVStructures structure;
        try { structure = FLPVStructures.valueOf(name.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ex) {
            source.m_81352_(Component.m_237113_("Неизвестная структура. Доступно: RADIO, AMMO, MAINTENANCE, HELIPAD, SANDBAGS_LOW, SANDBAGS_WALL, SAND_BLOCKS, (Главная палатка: /flpv tent)."));
            return 0;
        }

        if (!structure.appearsInBuildMenu()) {
            source.m_81352_(Component.m_237113_("Эта структура ставится через команду /flpv tent."));
            return 0;
        }

        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            source.m_81352_(Component.m_237113_("Вы не в игре."));
            return 0;
        }

        // Unlike tent placement, the reach here is 20 blocks, and the hit block's own centre is
        // used, not its neighbour. A miss uses the player's exact position.
        net.minecraft.world.phys.HitResult hit = player.m_19907_(20.0, 1.0F, false);
        double bx, bz;
        if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            net.minecraft.world.phys.BlockHitResult bhr = (net.minecraft.world.phys.BlockHitResult) hit;
            net.minecraft.core.BlockPos p = bhr.m_82425_();
            bx = p.m_123341_() + 0.5;
            bz = p.m_123343_() + 0.5;
        } else {
            bx = player.m_20185_();
            bz = player.m_20189_();
        }

        // The zone check decides both whether building is allowed and which location key the
        // purchase is recorded against.
        FLPVBuild.ZoneCheck zc = FLPVBuild.checkZone(team, bx, bz);
        if (!zc.allowed()) {
            source.m_81352_(Component.m_237113_(zc.reason()));
            return 0;
        }

        // Any failure message from purchase is left to purchase itself. This method only maps the
        // result to 1 or 0.
        boolean ok = FLPVBuild.purchase(player, zc.locationKey(), structure);
        return ok ? 1 : 0;
    }

    /**
     * Requires a player source because the point takes that player's X and Z. The console must use
     * the coordinate variant instead.
     */
    private static int setPointHere(CommandSourceStack source, String letter, double radius) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        return setPoint(source, letter, player.m_20185_(), player.m_20189_(), radius);
    }

    private static int setPoint(CommandSourceStack source, String letter, double x, double z, double radius) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        // Clients are resynced after every change, so their point lists match the server.
        FLPVServerPoints.set(normalized, x, z, radius);
        com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " set to " + x + ", " + z + " with radius " + radius), true);
        return 1;
    }

    private static int removePoint(CommandSourceStack source, String letter) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        if (FLPVServerPoints.remove(normalized)) {
            com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
            source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " removed."), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("FLPV point " + normalized + " not found."));
        return 0;
    }

    /**
     * The point must already exist. Capturing it resets that point's supply state before the
     * resync.
     */
    private static int capturePoint(CommandSourceStack source, String letter, String ownerValue) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        CapturePoint.Owner owner = CapturePoint.Owner.parse(ownerValue);
        if (!FLPVServerPoints.setOwner(normalized, owner)) {
            source.m_81352_(Component.m_237113_("FLPV point " + normalized + " not found."));
            return 0;
        }

        FLPVSupply.resetPoint(normalized);
        com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " captured by " + owner.configName() + "."), true);
        return 1;
    }

    private static int setBaseCorner(CommandSourceStack source, String teamValue, String slotValue) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Run this command as a player."));
            return 0;
        }

        MapBase.Team team = MapBase.Team.parse(teamValue);
        // Any slot value other than "pos2", ignoring case, is treated as corner 1.
        int slot = slotValue.equalsIgnoreCase("pos2") ? 2 : 1;
        double x = player.m_20185_();
        double z = player.m_20189_();
        
        // setCorner reports whether the base now has both corners. The full base list is broadcast
        // in either case so clients see the partial state.
        boolean done = FLPVBases.setCorner(team, slot, x, z);
        FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.BasesSyncPacket(FLPVBases.all()));
                
        String msg = "Base " + team.name() + " " + slotValue + " = " + (int)x + "," + (int)z 
                + (done ? " (ready)" : " (needs second corner)");
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    /**
     * Positions where spectators are held, keyed by player UUID. The map is concurrent so it can
     * be read from other event handlers.
     */
    private static final java.util.Map<java.util.UUID, LockedPos> spectatorLocks = new java.util.concurrent.ConcurrentHashMap<>();

    private record LockedPos(double x, double y, double z) {}

    /**
     * Clearing a team, which means NONE, also removes the player from squads and kits, empties the
     * inventory and switches to spectator mode. Only players without permission level 2 get a
     * position lock, and operators have any lock dropped.
     */
    private static int setPlayerTeam(CommandSourceStack source, ServerPlayer player, String teamValue) {
        FLPVTeam team = FLPVTeam.parse(teamValue);
        FLPVTeams.setTeam(player, team);
        if (team == FLPVTeam.NONE) {
            FLPVSquads.disconnect(player);
            FLPVKits.clear(player);
            player.m_150109_().m_6211_(); // clear inventory
            player.m_143403_(net.minecraft.world.level.GameType.SPECTATOR);
            if (!player.m_20310_(2)) {
                spectatorLocks.put(player.m_20148_(), new LockedPos(player.m_20185_(), player.m_20186_(), player.m_20189_()));
            } else {
                spectatorLocks.remove(player.m_20148_());
            }
            com.eltavel.server.network.ServerNetworkHelper.sendSquadsToAll(player.f_8924_);
            com.eltavel.server.network.ServerNetworkHelper.sendKitsToAll(player.f_8924_);
        }
        // Team, uniform, squad and kit data are resent for every team change, not only when the
        // team is cleared.
        com.eltavel.server.network.ServerNetworkHelper.sendTeamTo(player);
        com.eltavel.server.network.ServerNetworkHelper.sendUniformsToAll(player.f_8924_);
        com.eltavel.server.network.ServerNetworkHelper.sendSquadTo(player);
        com.eltavel.server.network.ServerNetworkHelper.sendKitTo(player);
        
        String msg = team == FLPVTeam.NONE
                ? "FLPV team cleared for " + player.m_36316_().getName() + "."
                : "FLPV team for " + player.m_36316_().getName() + " set to " + team.configName() + ".";
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static int getPlayerTeam(CommandSourceStack source, ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        source.m_288197_(() -> Component.m_237113_("FLPV team for " + player.m_36316_().getName() + ": " + team.configName()), false);
        // The result reflects whether the team is playable, so command chains can branch on it.
        return team.isPlayable() ? 1 : 0;
    }

    private static int respawnPlayerCommand(CommandSourceStack source, ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            source.m_81352_(Component.m_237113_("Player " + player.m_36316_().getName() + " does not have a team. Set team first using '/flpv team set'."));
            return 0;
        }
        double targetX = player.m_20185_();
        double targetZ = player.m_20189_();

        // Uses the centre of the first base belonging to the player's team. If no such base
        // exists, the player respawns at their current X and Z.
        for (com.eltavel.data.MapBase b : FLPVBases.all()) {
            if ((team == com.eltavel.data.FLPVTeam.RED && b.team() == com.eltavel.data.MapBase.Team.RED) ||
                (team == com.eltavel.data.FLPVTeam.BLUE && b.team() == com.eltavel.data.MapBase.Team.BLUE)) {
                targetX = b.centerX();
                targetZ = b.centerZ();
                break;
            }
        }

        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        int x = (int) Math.floor(targetX);
        int z = (int) Math.floor(targetZ);
        // The height is one block above the highest motion-blocking block, ignoring leaves, so the
        // player lands on top of the ground and not in tree canopies.
        int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;

        player.m_8999_(level, targetX, y, targetZ, player.m_146908_(), player.m_146909_());
        player.m_143403_(net.minecraft.world.level.GameType.ADVENTURE);
        player.m_21153_(player.m_21233_()); // heal
        player.m_36324_().m_38705_(20); // full hunger
        player.m_21219_(); // clear effects
        // Respawning releases any spectator lock, which matches the switch back to adventure mode.
        spectatorLocks.remove(player.m_20148_());

        com.eltavel.server.FLPVKits.giveKit(player);

        source.m_288197_(() -> Component.m_237113_("Respawned " + player.m_36316_().getName() + " at team base."), true);
        return 1;
    }

    private static int setBaseSpawnCommand(CommandSourceStack source, String teamStr) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        // Y is passed through as well, so a base spawn keeps the exact height where the player
        // stands.
        return setBaseSpawnCoordsCommand(source, teamStr, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static int setBaseSpawnCoordsCommand(CommandSourceStack source, String teamStr, double x, double y, double z) {
        com.eltavel.server.FLPVSpawns.setBaseSpawn(teamStr, x, y, z);
        // The section-sign codes colour the chat message. The team string is stored exactly as
        // given and is upper-cased only for display.
        source.m_288197_(() -> Component.m_237113_("§aТочка спавна базы для команды §e" + teamStr.toUpperCase() + " §aуспешно установлена на: " + String.format("%.2f, %.2f, %.2f", x, y, z)), true);
        return 1;
    }

    private static int setPointSpawnCommand(CommandSourceStack source, String letterStr, String teamStr) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        return setPointSpawnCoordsCommand(source, letterStr, teamStr, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static int setPointSpawnCoordsCommand(CommandSourceStack source, String letterStr, String teamStr, double x, double y, double z) {
        if (letterStr.length() != 1 || !CapturePoint.isValidLetter(letterStr.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char letter = CapturePoint.normalizeLetter(letterStr.charAt(0));
        com.eltavel.server.FLPVSpawns.setPointSpawn(letter, teamStr, x, y, z);
        source.m_288197_(() -> Component.m_237113_("§aТочка спавна захвата §e" + letter + " §aдля команды §e" + teamStr.toUpperCase() + " §aуспешно установлена на: " + String.format("%.2f, %.2f, %.2f", x, y, z)), true);
        return 1;
    }
}
