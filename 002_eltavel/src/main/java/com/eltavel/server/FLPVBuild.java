/*
 * Keeps the server-side registry of structures that teams build, from the purchase checks through
 * construction and damage to removal. A purchase checks the zone, the tent, the footprint and the
 * cooldown, then spends supply, adds a state to PLACED, saves it to the level's saved data and
 * sends it to nearby clients. Construction progress grows each tick while players use the shovel
 * nearby, and collision is only indexed once a structure is complete. Removal goes through
 * removePlaced, which unindexes the structure, clears leftover collision blocks, saves, and
 * notifies only the clients that were sent it. The PLACED monitor guards PLACED, COLLISION_INDEX
 * and nextPlacedId, while CLIENT_STATE_LOCK guards the per-player sets of known ids.
 */
package com.eltavel.server;

import com.eltavel.block.FLPVBlocks;
import com.eltavel.block.MainTentBlock;
import com.eltavel.block.StructureCollisionBlock;
import com.eltavel.block.entity.MainTentBlockEntity;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.StructureCollisionGeometry;
import com.eltavel.data.StructureCollisionShapeIndex;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVBuildPlacedPacket;
import com.eltavel.network.FLPVBuildPlacementsSyncPacket;
import com.eltavel.network.FLPVBuildRemovedPacket;
import com.eltavel.network.FLPVNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class FLPVBuild {

    /**
     * Result of a build-zone test. When allowed it carries the supply pool key and a zone name for
     * messages, and when denied it carries only a reason. The ok and no factories leave the unused
     * fields null so the two shapes never mix.
     */
    public record ZoneCheck(boolean allowed, String locationKey, String zoneName, String reason) {

        static ZoneCheck ok(String key, String name) {
            return new ZoneCheck(true, key, name, null);
        }

        static ZoneCheck no(String reason) {
            return new ZoneCheck(false, null, null, reason);
        }
    }

    /**
     * The live list of every placed structure. Its monitor is also the lock for COLLISION_INDEX
     * and nextPlacedId, and every method here that iterates or changes it holds that monitor.
     */
    public static final List<PlacedStructureState> PLACED = new java.util.ArrayList<>();

    /**
     * Maps a dimension plus block position to the structure that occupies it. Only complete
     * structures are entered, and entries are removed only while they still point at the structure
     * being removed.
     */
    private static final java.util.Map<GlobalPos, PlacedStructureState> COLLISION_INDEX = new java.util.HashMap<>();

    /**
     * Per-player cooldown expiry in epoch milliseconds for every category except barricades.
     * Barricades use their own map, so buying one kind never blocks the other.
     */
    private static final java.util.Map<UUID, Long> STRUCTURE_COOLDOWNS = new java.util.HashMap<>();

    private static final java.util.Map<UUID, Long> BARRICADE_COOLDOWNS = new java.util.HashMap<>();

    private static final Object CLIENT_STATE_LOCK = new Object();

    /**
     * For each player, the ids of the structures already sent to that client. broadcastRemoval
     * sends a removal packet only for ids found here, and sendPlacements with replace set resets
     * the set.
     */
    private static final java.util.Map<UUID, java.util.Set<Long>> CLIENT_STRUCTURES = new java.util.HashMap<>();

    /**
     * Per-player state of the tent template workflow. beginTentTest creates it,
     * setTentTestTablePos fills in the table, and finishTentTemplate or cancelTentTest removes it.
     */
    private static final java.util.Map<UUID, TentTestState> TENT_TESTS = new java.util.HashMap<>();

    private static final long STRUCTURE_COOLDOWN_MS = 60_000L;

    private static final long BARRICADE_COOLDOWN_MS = 15_000L;

    /**
     * Used both as the enemy-presence radius around a tent and as the largest horizontal distance
     * from the tent at which anything may be built; it is compared squared so no square root is
     * needed.
     */
    private static final double BUILD_RADIUS = 200.0D;

    private static final double BUILD_RADIUS_SQ = BUILD_RADIUS * BUILD_RADIUS;

    /**
     * Horizontal distance from a structure's anchor within which other players are sent placement
     * and construction updates.
     */
    private static final double CLIENT_SYNC_RADIUS = 256.0D;

    private static final double CLIENT_SYNC_RADIUS_SQ = CLIENT_SYNC_RADIUS * CLIENT_SYNC_RADIUS;

    /**
     * A player must be within this 3D distance of the tent block's centre to buy from it.
     */
    private static final double TENT_USE_DISTANCE = 8.0D;

    private static final double TENT_USE_DISTANCE_SQ = TENT_USE_DISTANCE * TENT_USE_DISTANCE;

    private static final String SAVED_DATA_NAME = "flpv_placed_structures";

    /**
     * Reach for shovel construction and for creative destruction by ray; removeLookedAtStructure
     * doubles it to 12 blocks for its ray.
     */
    private static final double CONSTRUCTION_REACH = 6.0D;

    /**
     * Construction added per builder per server tick. One builder finishes a structure in 120
     * ticks and three builders in 40, since the step is multiplied by the number of builders.
     */
    private static final float CONSTRUCTION_PER_PLAYER_TICK = 1.0F / 120.0F;

    /**
     * Ids start at 1. Zero and negative ids mean "none": loading skips them,
     * destroyStructureCreative rejects them and destroyTentByTable ignores them.
     */
    private static long nextPlacedId = 1L;

    private FLPVBuild() {
    }

    /**
     * Bases are tested first and the first base rectangle that contains the point decides, so a
     * point inside an enemy base is refused even if a captured point overlaps it. Otherwise the
     * first capture circle containing the point decides, and the result carries that zone's supply
     * key.
     */
    public static ZoneCheck checkZone(FLPVTeam team, double bx, double bz) {

        for (MapBase b : FLPVBases.all()) {
            if (!(bx >= b.minX() && bx <= b.maxX() && bz >= b.minZ() && bz <= b.maxZ())) continue;
            boolean own = (team == FLPVTeam.RED && b.team() == MapBase.Team.RED)
                || (team == FLPVTeam.BLUE && b.team() == MapBase.Team.BLUE);
            if (!own) return ZoneCheck.no("Нельзя строить у вражеской базы.");
            return ZoneCheck.ok(FLPVSupply.baseKey(team), "базы");
        }

        CapturePoint.Owner need = team == FLPVTeam.RED ? CapturePoint.Owner.RED : CapturePoint.Owner.BLUE;
        for (CapturePoint p : FLPVServerPoints.all()) {
            double dx = bx - p.x(), dz = bz - p.z();
            // Inclusive circle test in XZ. Example: a point at (100,100) with radius 20 and a
            // build at (112,116) gives dx 12 and dz 16, so 144+256=400 ≤ 400 and the build is
            // inside.
            if (!(dx * dx + dz * dz <= p.radius() * p.radius())) continue;
            if (p.owner() != need) {
                return ZoneCheck.no("Точка " + Character.toUpperCase(p.letter()) + " не захвачена вашей командой.");
            }
            return ZoneCheck.ok(FLPVSupply.pointKey(p.letter()),
                "точки " + Character.toUpperCase(p.letter()));
        }

        return ZoneCheck.no(
            "Вне зоны строительства (нужна своя база или захваченная точка).");
    }

    /**
     * Checks run from cheapest to the one with effects: zone access, then cooldown, then supply.
     * The cooldown is set only after supply was actually spent, so a refused purchase never starts
     * one.
     */
    public static boolean purchase(ServerPlayer player, String locationKey, FLPVStructures structure) {
        if (structure == null) return false;
        // Command spawns (placePermanent, spawnTent) do not go through this method.
        if (!validateLocationAccess(player, locationKey)) return false;
        if (!checkBuildCooldown(player, structure)) return false;

        int cost = structure.cost();
        int have = FLPVSupply.get(locationKey);
        if (have < cost) {
            player.m_213846_(Component.m_237113_("§cНедостаточно MS для «" + structure.title()
                + "»: нужно " + cost + ", есть " + have + "."));
            return false;
        }
        // The balance check above only exists for a detailed message. spend's own result decides,
        // and a false result aborts before any cooldown is set.
        if (!FLPVSupply.spend(locationKey, cost)) {
            player.m_213846_(Component.m_237113_("§cНе удалось списать MS."));
            return false;
        }

        int left = FLPVSupply.get(locationKey);
        player.m_213846_(Component.m_237113_("§a«" + structure.title() + "» — списано " + cost
            + " MS. Осталось " + left + " MS."));
        markBuildCooldown(player, structure);
        return true;
    }

    /**
     * Read-only snapshot of a complete maintenance point or helipad, giving its id, anchor and
     * quarter-turn rotation.
     */
    public record MaintenanceTerminal(long id, double x, double y, double z, int rotationQuarter) {
    }

    public record TentCommandResult(boolean success, String message) {
        private static TentCommandResult ok(String message) {
            return new TentCommandResult(true, message);
        }

        private static TentCommandResult fail(String message) {
            return new TentCommandResult(false, message);
        }
    }

    /**
     * structureId is the temporary tent preview in PLACED, anchor and facing fix its frame, and
     * tablePos stays null until the tentpos step has placed the table.
     */
    private record TentTestState(long structureId, BlockPos anchor, int rotationQuarter,
                                Direction facing, BlockPos tablePos) {}

    /**
     * Runs the tent checks first and then purchase, which checks the location access a second
     * time.
     */
    public static boolean purchaseFromTent(ServerPlayer player, String locationKey,
                                           FLPVStructures structure, BlockPos tentPos) {
        if (!validateTentAccess(player, locationKey, tentPos)) return false;
        return purchase(player, locationKey, structure);
    }

    /**
     * Accepts the team's own base key, or a key of the form "P_" plus a letter whose capture point
     * (letter compared case-insensitively) is owned by the player's team. A null key is treated
     * like an empty string and so fails the "P_" test.
     */
    private static boolean validateLocationAccess(ServerPlayer player, String locationKey) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            player.m_213846_(Component.m_237113_("§cСначала выберите сторону."));
            return false;
        }

        String key = locationKey == null ? "" : locationKey;
        if (key.equals(FLPVSupply.baseKey(team))) return true;
        // The length test guarantees that charAt(2) exists. Only the third character is read, so
        // "P_b" matches point B and "P_AX" matches point A.
        if (key.startsWith("P_") && key.length() >= 3) {
            char letter = Character.toUpperCase(key.charAt(2));
            CapturePoint.Owner need =
                team == FLPVTeam.RED ? CapturePoint.Owner.RED : CapturePoint.Owner.BLUE;
            for (CapturePoint point : FLPVServerPoints.all()) {
                if (Character.toUpperCase(point.letter()) == letter && point.owner() == need) {
                    return true;
                }
            }
        }

        player.m_213846_(Component.m_237113_("§cЭта зона не принадлежит вашей стороне."));
        return false;
    }

    /**
     * Requires, in this order: location access, a tent block at tentPos, a tent block entity
     * linked to the same location key, the player within 8 blocks of the tent's centre, and no
     * enemy within the build radius. Each failure messages the player.
     */
    private static boolean validateTentAccess(ServerPlayer player, String locationKey, BlockPos tentPos) {
        if (!validateLocationAccess(player, locationKey)) return false;
        if (tentPos == null) {
            player.m_213846_(Component.m_237113_("§cПалатка строительства не найдена."));
            return false;
        }

        Level level = player.m_9236_();
        if (!level.m_8055_(tentPos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            player.m_213846_(Component.m_237113_("§cПалатка строительства не найдена."));
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(tentPos);
        if (!(blockEntity instanceof MainTentBlockEntity tent)
            || !tent.getLocationKey().equals(locationKey == null ? "" : locationKey)) {
            player.m_213846_(Component.m_237113_("§cЭта палатка не связана с выбранной зоной."));
            return false;
        }
        // Distances are measured to the block centre. Example: with the tent at (10,64,10) and the
        // player at (16.5,64.5,14.5), dx 6, dy 0 and dz 4 give 52 ≤ 64, so the player is near
        // enough.
        double dx = player.m_20185_() - (tentPos.m_123341_() + 0.5D);
        double dy = player.m_20186_() - (tentPos.m_123342_() + 0.5D);
        double dz = player.m_20189_() - (tentPos.m_123343_() + 0.5D);
        if (dx * dx + dy * dy + dz * dz > TENT_USE_DISTANCE_SQ) {
            player.m_213846_(Component.m_237113_("§cНужно находиться рядом с палаткой строительства."));
            return false;
        }
        if (enemiesInBuildRadius(player, tentPos)) {
            player.m_213846_(Component.m_237113_("§cВ зоне есть враги — строительство закрыто."));
            return false;
        }
        return true;
    }

    /**
     * Looks only at players in the same level and skips the player, teamless or unplayable
     * players, and teammates. The test is horizontal, so an enemy far above or below the tent
     * still closes building.
     */
    private static boolean enemiesInBuildRadius(ServerPlayer player, BlockPos tentPos) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        double cx = tentPos.m_123341_() + 0.5D;
        double cz = tentPos.m_123343_() + 0.5D;
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (other == player) continue;
            FLPVTeam otherTeam = FLPVTeams.teamOf(other);
            if (!otherTeam.isPlayable() || otherTeam == team) continue;
            double dx = other.m_20185_() - cx;
            double dz = other.m_20189_() - cz;
            if (dx * dx + dz * dz <= BUILD_RADIUS_SQ) return true;
        }
        return false;
    }

    /**
     * A missing entry reads as 0, so a player's first purchase is always allowed. The remaining
     * time is rounded up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2 s.
     */
    private static boolean checkBuildCooldown(ServerPlayer player, FLPVStructures structure) {
        long now = System.currentTimeMillis();
        long end;
        synchronized (cooldownMapFor(structure)) {
            end = cooldownMapFor(structure).getOrDefault(player.m_20148_(), 0L);
        }
        if (now >= end) return true;
        long rem = (end - now + 999L) / 1000L;
        player.m_213846_(Component.m_237113_(
            "§eПерезарядка стройки: " + rem + "с."));
        return false;
    }

    private static void markBuildCooldown(ServerPlayer player, FLPVStructures structure) {
        java.util.Map<UUID, Long> cooldowns = cooldownMapFor(structure);
        synchronized (cooldowns) {
            cooldowns.put(player.m_20148_(), System.currentTimeMillis() + cooldownMillisFor(structure));
        }
    }

    /**
     * Barricades map to their own cooldown map and 15 s duration, and every other category maps to
     * the shared 60 s one. cooldownMillisFor repeats the same choice, so the two stay paired.
     */
    private static java.util.Map<UUID, Long> cooldownMapFor(FLPVStructures structure) {
        return structure.category() == FLPVStructures.Category.BARRICADES
            ? BARRICADE_COOLDOWNS : STRUCTURE_COOLDOWNS;
    }

    private static long cooldownMillisFor(FLPVStructures structure) {
        return structure.category() == FLPVStructures.Category.BARRICADES
            ? BARRICADE_COOLDOWN_MS : STRUCTURE_COOLDOWN_MS;
    }

    /**
     * Passes a null tent position. validateTentBuildRadius then refuses any request that reaches
     * it through this overload.
     */
    public static PlacementResult purchaseAndPlace(ServerPlayer player, String locationKey,
                                       FLPVStructures structure,
                                       double x, double y, double z, float rotation) {
        return purchaseAndPlace(player, locationKey, structure, x, y, z, rotation, null);
    }

    public static PlacementResult purchaseAndPlace(ServerPlayer player, String locationKey,
                                                   FLPVStructures structure,
                                                   double x, double y, double z, float rotation,
                                                   BlockPos tentPos) {
        
        // Players without permission level 2 are refused when either they or the target point
        // stand inside any base rectangle. This is checked before anything else, with inclusive
        // edges.
        if (player != null && !player.m_20310_(2)) {
            for (MapBase b : FLPVBases.all()) {
                if ((player.m_20185_() >= b.minX() && player.m_20185_() <= b.maxX() && player.m_20189_() >= b.minZ() && player.m_20189_() <= b.maxZ())
                    || (x >= b.minX() && x <= b.maxX() && z >= b.minZ() && z <= b.maxZ())) {
                    player.m_213846_(Component.m_237113_("§cНа главной базе строительство запрещено."));
                    return PlacementResult.fail("На главной базе строительство запрещено.");
                }
            }
        }
        if (structure == null) return PlacementResult.fail("Unknown structure.");
        if (!structure.appearsInBuildMenu()) {
            return PlacementResult.fail("This structure is available only through its command.");
        }
        if (!isValidBuildTransform(x, y, z, rotation)) {
            return PlacementResult.fail("Invalid structure placement transform.");
        }
        // Any rotation that passed isQuarterTurn is snapped to 0, 90, 180 or 270. For example -90
        // becomes 270, and 359.9995 rounds to quarter 4, which floorMod turns into 0.
        rotation = canonicalRotation(rotation);
        if (!validateTentBuildRadius(player, locationKey, tentPos, structure, x, y, z, rotation)) {
            return PlacementResult.fail("Нельзя поставить постройку здесь.");
        }
        // The footprint is tested before purchase so supply is never spent on a blocked spot. The
        // structure is created only after purchase succeeds.
        if (!collisionFootprintClear(player, structure, x, y, z, rotation)) {
            return PlacementResult.fail("Место занято — постройку нельзя поставить здесь.");
        }
        if (!purchase(player, locationKey, structure)) {
            return PlacementResult.fail("Не удалось разместить постройку.");
        }
        // New purchases start at zero construction progress, so they are not collision-indexed
        // here. tickConstruction indexes them on completion.
        PlacedStructureState placed =
            new PlacedStructureState(nextPlacedId(), structure, x, y, z, rotation);
        placed.ownerUuid = player.m_20148_();
        placed.team = FLPVTeams.teamOf(player);
        // Any build collision blocks left in the footprint are removed before the structure is
        // recorded, saved and sent to clients.
        clearLegacyCollisionFootprint(player.m_9236_(), placed);
        synchronized (PLACED) {
            PLACED.add(placed);
        }
        savePersistentStructures(player.m_9236_());
        broadcastPlacement(player, placed);
        return PlacementResult.ok("Постройка размещена.");
    }

    /**
     * Command path for permanent structures. It skips zone, tent, supply, cooldown and build menu
     * checks but keeps the transform and footprint checks. Permanent structures start complete, so
     * they are indexed at once inside the same lock as the add.
     */
    public static PlacementResult placePermanent(ServerPlayer player, FLPVStructures structure,
                                                 double x, double y, double z,
                                                 float rotation, FLPVTeam team) {
        if (player == null || structure == null) {
            return PlacementResult.fail("Не удалось поставить постройку.");
        }
        if (!isValidBuildTransform(x, y, z, rotation)) {
            return PlacementResult.fail("Некорректная позиция постройки.");
        }
        rotation = canonicalRotation(rotation);
        if (!collisionFootprintClear(player, structure, x, y, z, rotation)) {
            return PlacementResult.fail(
                "Место занято — пункт техобслуживания нельзя поставить здесь.");
        }
        PlacedStructureState placed =
            new PlacedStructureState(nextPlacedId(), structure, x, y, z, rotation, true, false);
        placed.ownerUuid = player.m_20148_();
        placed.team = team != null ? team : FLPVTeams.teamOf(player);
        clearLegacyCollisionFootprint(player.m_9236_(), placed);
        synchronized (PLACED) {
            PLACED.add(placed);
            indexCollisionFootprint(player.m_9236_(), placed);
        }
        savePersistentStructures(player.m_9236_());
        broadcastPlacement(player, placed);
        return PlacementResult.ok("Постоянный пункт техобслуживания поставлен.");
    }

    /**
     * Only one test per player exists, because any earlier test is cancelled first. The preview is
     * a temporary tent: it starts complete and is indexed, but savePersistentStructures leaves
     * temporary entries out, so it is never saved.
     */
    public static TentCommandResult beginTentTest(ServerPlayer player, BlockPos anchor, Direction facing) {
        if (player == null || anchor == null || facing == null) {
            return TentCommandResult.fail("Не удалось создать тестовую палатку.");
        }
        cancelTentTest(player);
        // NORTH and any vertical direction map to quarter 0, and EAST, SOUTH and WEST map to 1, 2
        // and 3.
        int quarter = rotationQuarter(facing);
        PlacedStructureState placed = new PlacedStructureState(nextPlacedId(), FLPVStructures.MAIN_TENT_STRUCTURE,
            anchor.m_123341_() + 0.5D, anchor.m_123342_(), anchor.m_123343_() + 0.5D,
            quarter * 90.0F, false, true);
        placed.ownerUuid = player.m_20148_();
        placed.team = FLPVTeams.teamOf(player);
        synchronized (PLACED) {
            PLACED.add(placed);
            indexCollisionFootprint(player.m_9236_(), placed);
        }
        synchronized (TENT_TESTS) {
            TENT_TESTS.put(player.m_20148_(), new TentTestState(placed.id, anchor.m_7949_(), quarter, facing, null));
        }
        broadcastPlacement(player, placed);
        return TentCommandResult.ok(
            "Тестовая новая палатка поставлена. Теперь наведись на место старого стола и введи /flpv tent tentpos.");
    }

    /**
     * Moves the test table: the previous table is removed only if that block is still a tent
     * block, the new one is placed with the test's facing, and the state record is rebuilt because
     * records are immutable.
     */
    public static TentCommandResult setTentTestTablePos(ServerPlayer player, BlockPos tablePos) {
        if (player == null || tablePos == null) {
            return TentCommandResult.fail("Не удалось определить позицию стола.");
        }
        TentTestState test;
        synchronized (TENT_TESTS) {
            test = TENT_TESTS.get(player.m_20148_());
        }
        if (test == null) {
            return TentCommandResult.fail("Сначала введи /flpv tent createtest.");
        }
        if (test.tablePos != null
            && player.m_9236_().m_8055_(test.tablePos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            player.m_9236_().m_7471_(test.tablePos, false);
        }
        // Flag 3 makes the block change update neighbours and be sent to clients.
        player.m_9236_().m_7731_(tablePos, FLPVBlocks.MAIN_TENT.get().m_49966_()
            .m_61124_(MainTentBlock.FACING, test.facing), 3);
        TentTestState updated = new TentTestState(test.structureId, test.anchor,
            test.rotationQuarter, test.facing, tablePos.m_7949_());
        synchronized (TENT_TESTS) {
            TENT_TESTS.put(player.m_20148_(), updated);
        }
        return TentCommandResult.ok(
            "Старый стол перенесён. Если позиция устраивает — /flpv tent create.");
    }

    /**
     * Stores the table offset in the tent's own frame so spawnTent can rotate it for any facing.
     * Example: facing EAST (quarter 1) with the table 3 blocks east gives a relative offset of
     * (3,0,0), which worldToLocal turns into (0,0,3).
     */
    public static TentCommandResult finishTentTemplate(ServerPlayer player) {
        if (player == null) return TentCommandResult.fail("Команда доступна только игроку.");
        TentTestState test;
        synchronized (TENT_TESTS) {
            test = TENT_TESTS.get(player.m_20148_());
        }
        if (test == null || test.tablePos == null) {
            return TentCommandResult.fail("Сначала: /flpv tent createtest, затем /flpv tent tentpos.");
        }
        BlockPos relativeWorld = test.tablePos.m_121996_(test.anchor);
        BlockPos localOffset = worldToLocal(relativeWorld, test.rotationQuarter);
        BuildSavedData data = persistentData(player.m_284548_());
        data.setTentTableOffset(localOffset);
        // The template is already in saved data, so the preview structure and its table are
        // removed.
        removeTentTest(player, true);
        return TentCommandResult.ok(
            "Шаблон палатки сохранён. Теперь ставь связку командой /flpv tent spawn.");
    }

    /**
     * Rebuilds the table position from the saved local offset. Example: local (0,0,3) facing EAST
     * becomes (3,0,0), three blocks east of the anchor. The permanent tent is added and indexed
     * before the table block is placed.
     */
    public static TentCommandResult spawnTent(ServerPlayer player, BlockPos anchor,
                                              Direction facing, String locationKey) {
        if (player == null || anchor == null || facing == null) {
            return TentCommandResult.fail("Не удалось поставить палатку.");
        }
        BuildSavedData data = persistentData(player.m_284548_());
        BlockPos localOffset = data.tentTableOffset();
        int quarter = rotationQuarter(facing);
        BlockPos tablePos = anchor.m_121955_(localToWorld(localOffset, quarter));

        PlacedStructureState placed = new PlacedStructureState(nextPlacedId(),
            FLPVStructures.MAIN_TENT_STRUCTURE, anchor.m_123341_() + 0.5D, anchor.m_123342_(),
            anchor.m_123343_() + 0.5D, quarter * 90.0F, true, false);
        placed.ownerUuid = player.m_20148_();
        placed.team = FLPVTeams.teamOf(player);
        placed.linkedTablePos = tablePos.m_7949_();
        synchronized (PLACED) {
            PLACED.add(placed);
            indexCollisionFootprint(player.m_9236_(), placed);
        }

        boolean tablePlaced = player.m_9236_().m_7731_(tablePos,
            FLPVBlocks.MAIN_TENT.get().m_49966_().m_61124_(MainTentBlock.FACING, facing), 3);
        // If the block refuses to be placed, the link is cleared before the forced removal, so
        // removePlaced cannot delete whatever tent block already sits at that position. Clients
        // were never sent this id, so no removal packet goes out.
        if (!tablePlaced) {
            placed.linkedTablePos = null;
            removePlaced(player.m_9236_(), placed, true);
            return TentCommandResult.fail("Minecraft отклонил установку старого стола в "
                + tablePos.m_123344_() + ".");
        }
        // The table's block entity is linked to the zone and to the tent's id. validateTentAccess
        // compares that key, and destroyTentByTable uses the id.
        BlockEntity blockEntity = player.m_9236_().m_7702_(tablePos);
        if (blockEntity instanceof MainTentBlockEntity tent) {
            tent.setLocationKey(locationKey);
            tent.setStructureId(placed.id);
        }
        savePersistentStructures(player.m_9236_());
        broadcastPlacement(player, placed);
        return TentCommandResult.ok("Палатка и старый стол поставлены.");
    }

    public static void cancelTentTest(ServerPlayer player) {
        if (player == null) return;
        removeTentTest(player, true);
    }

    /**
     * The state is taken out under the lock first, so only one caller goes on to clean up. The
     * preview is removed without force because temporary structures are not permanent, and the
     * table is removed only if it is still a tent block.
     */
    private static void removeTentTest(ServerPlayer player, boolean removeTable) {
        TentTestState test;
        synchronized (TENT_TESTS) {
            test = TENT_TESTS.remove(player.m_20148_());
        }
        if (test == null) return;
        PlacedStructureState placed = findPlacedById(test.structureId);
        if (placed != null) removePlaced(player.m_9236_(), placed, false);
        if (removeTable && test.tablePos != null
            && player.m_9236_().m_8055_(test.tablePos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            player.m_9236_().m_7471_(test.tablePos, false);
        }
    }

    private static int rotationQuarter(Direction facing) {
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Rotates a world offset into the tent's frame by quarter turns about Y. localToWorld below
     * applies the inverse rotation for each quarter, and floorMod maps negative quarters, for
     * example -1 to 3.
     */
    private static BlockPos worldToLocal(BlockPos offset, int rotationQuarter) {
        return switch (Math.floorMod(rotationQuarter, 4)) {
            case 1 -> new BlockPos(-offset.m_123343_(), offset.m_123342_(), offset.m_123341_());
            case 2 -> new BlockPos(-offset.m_123341_(), offset.m_123342_(), -offset.m_123343_());
            case 3 -> new BlockPos(offset.m_123343_(), offset.m_123342_(), -offset.m_123341_());
            default -> offset;
        };
    }

    private static BlockPos localToWorld(BlockPos offset, int rotationQuarter) {
        return switch (Math.floorMod(rotationQuarter, 4)) {
            case 1 -> new BlockPos(offset.m_123343_(), offset.m_123342_(), -offset.m_123341_());
            case 2 -> new BlockPos(-offset.m_123341_(), offset.m_123342_(), -offset.m_123343_());
            case 3 -> new BlockPos(-offset.m_123343_(), offset.m_123342_(), offset.m_123341_());
            default -> offset;
        };
    }

    /**
     * A valid transform has finite values, x and z on block centres (10.5 passes, 10.3 fails), y
     * on a whole number, and a rotation that is a multiple of 90° within tolerance.
     */
    private static boolean isValidBuildTransform(double x, double y, double z, float rotation) {
        return Double.isFinite(x)
            && Double.isFinite(y)
            && Double.isFinite(z)
            && Float.isFinite(rotation)
            && isNearInteger(x - 0.5D)
            && isNearInteger(y)
            && isNearInteger(z - 0.5D)
            && isQuarterTurn(rotation);
    }

    private static boolean isNearInteger(double value) {
        return Math.abs(value - Math.rint(value)) < 1.0E-4D;
    }

    /**
     * Normalises the rotation into [0,360) before the test. For example, -90 becomes 270 and
     * passes, while 45 rounds to 90, misses by 45 and fails.
     */
    private static boolean isQuarterTurn(float rotation) {
        float normalized = ((rotation % 360.0F) + 360.0F) % 360.0F;
        return Math.abs(normalized - (Math.round(normalized / 90.0F) * 90.0F)) < 0.001F;
    }

    private static float canonicalRotation(float rotation) {
        float normalized = ((rotation % 360.0F) + 360.0F) % 360.0F;
        return Math.floorMod(Math.round(normalized / 90.0F), 4) * 90.0F;
    }

    /**
     * Uses the PLACED monitor because loadPersistentStructures and clearRuntimeState reset the
     * counter under that same lock.
     */
    private static long nextPlacedId() {
        synchronized (PLACED) {
            return nextPlacedId++;
        }
    }

    /**
     * Both the anchor and every collision cell must lie within 200 blocks horizontally of the tent
     * centre, so a large structure cannot overhang the edge. Example: with the tent at (0,64,0),
     * an anchor at x 199.5 passes, but a cell at x 201 is refused.
     */
    private static boolean validateTentBuildRadius(ServerPlayer player, String locationKey, BlockPos tentPos,
                                                   FLPVStructures structure,
                                                   double x, double y, double z, float rotation) {
        
        if (!validateTentAccess(player, locationKey, tentPos)) return false;
        double dx = x - (tentPos.m_123341_() + 0.5D);
        double dz = z - (tentPos.m_123343_() + 0.5D);
        if (dx * dx + dz * dz > BUILD_RADIUS_SQ) {
            player.m_213846_(Component.m_237113_("§cСлишком далеко от палатки: радиус строительства 200 блоков."));
            return false;
        }
        if (!hasPlacementSurface(player, x, y, z)) {
            player.m_213846_(Component.m_237113_("§cПостройку нужно ставить на твёрдую поверхность."));
            return false;
        }
        for (BlockPos pos : collisionPositions(structure, x, y, z, rotation)) {
            double px = pos.m_123341_() + 0.5D - (tentPos.m_123341_() + 0.5D);
            double pz = pos.m_123343_() + 0.5D - (tentPos.m_123343_() + 0.5D);
            if (px * px + pz * pz > BUILD_RADIUS_SQ) {
                player.m_213846_(Component.m_237113_("§cПостройка выходит за радиус 200 блоков от палатки."));
                return false;
            }
        }
        return true;
    }

    /**
     * Only the block under the anchor's column is checked, and its top face must be sturdy. The
     * layer is collisionBaseY(y), so y 64.0 checks the block at 63, and layers at or beyond the
     * level's height limits are refused.
     */
    private static boolean hasPlacementSurface(ServerPlayer player, double x, double y, double z) {
        Level level = player.m_9236_();
        int baseY = collisionBaseY(y);
        if (baseY <= level.m_141937_() || baseY >= level.m_151558_()) return false;
        BlockPos below = new BlockPos((int) Math.floor(x), baseY - 1, (int) Math.floor(z));
        BlockState state = level.m_8055_(below);
        return state.m_60783_(level, below, Direction.UP);
    }

    /**
     * Full resync: the player's known set is dropped, and every structure is sent with replace set
     * so the client's list matches the snapshot exactly. Distance is not considered here.
     */
    public static void syncPlacedTo(ServerPlayer player) {
        List<PlacedStructureState> snapshot;
        synchronized (PLACED) {
            snapshot = new ArrayList<>(PLACED);
        }
        forgetClientState(player.m_20148_());
        sendPlacements(player, true, snapshot);
    }

    /**
     * Adds, without replacing, the structures that have any collision cell in the chunk. Nothing
     * is sent when none do.
     */
    public static void syncPlacedInChunk(ServerPlayer player, ChunkPos chunkPos) {
        if (player == null || chunkPos == null) return;
        List<PlacedStructureState> snapshot;
        synchronized (PLACED) {
            snapshot = new ArrayList<>();
            for (PlacedStructureState placed : PLACED) {
                if (placed.intersectsChunk(chunkPos)) snapshot.add(placed);
            }
        }
        if (!snapshot.isEmpty()) sendPlacements(player, false, snapshot);
    }

    public static void forgetClientState(UUID playerId) {
        if (playerId == null) return;
        synchronized (CLIENT_STATE_LOCK) {
            CLIENT_STRUCTURES.remove(playerId);
        }
    }

    /**
     * The first structure in list order whose shape contains the point takes the damage.
     */
    public static boolean damageStructureAt(Level level, Vec3 point, double amount) {
        PlacedStructureState hit = null;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.contains(point)) { hit = placed; break; }
            }
        }
        return hit != null && damagePlaced(level, hit, amount);
    }

    public static boolean damageStructureById(Level level, long structureId, double amount) {
        return damagePlaced(level, findPlacedById(structureId), amount);
    }

    /**
     * Hits are collected under the lock and damaged afterwards, because damagePlaced may remove
     * entries from PLACED, and removing them while this loop iterates would break the iteration.
     * Every structure whose bounds meet the box is damaged.
     */
    public static boolean damageStructureIntersecting(Level level, net.minecraft.world.phys.AABB damageBox,
                                                      Vec3 start, Vec3 end, double amount) {
        List<PlacedStructureState> hits = new ArrayList<>();
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.bounds().m_82381_(damageBox)) hits.add(placed);
            }
        }
        boolean damaged = false;
        for (PlacedStructureState placed : hits) damaged |= damagePlaced(level, placed, amount);
        return damaged;
    }

    /**
     * The index covers only complete structures, so a miss falls back to scanning every collision
     * position, which also finds incomplete ones. The removal is unforced, so permanent structures
     * survive.
     */
    public static boolean destroyStructureAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        PlacedStructureState placed;
        synchronized (PLACED) {
            placed = COLLISION_INDEX.get(collisionKey(level, pos));
            if (placed == null) placed = findPlacedByCollisionPos(pos);
        }
        return destroyPlaced(level, placed);
    }

    public static boolean isStructureCollisionPosition(Level level, BlockPos pos) {
        if (level == null || level.f_46443_ || pos == null) return false;
        synchronized (PLACED) {
            return COLLISION_INDEX.containsKey(collisionKey(level, pos))
                || findPlacedByCollisionPos(pos) != null;
        }
    }

    /**
     * Creative players only. The custom ray must hit exactly the requested id, and a block hit
     * that is at least as close (within 1e-6) cancels the request, so nothing is broken through a
     * wall. Tents are excluded, and other structures are removed by force, permanent ones
     * included.
     */
    public static boolean destroyStructureCreative(ServerPlayer player, long requestedId) {
        if (player == null || !player.m_7500_() || requestedId <= 0L) return false;
        Vec3 start = player.m_20299_(1.0F);
        Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82490_(CONSTRUCTION_REACH));
        StructureCollisionWorld.StructureHit custom =
            StructureCollisionWorld.raycastMovement(player.m_9236_(), start, end);
        if (custom == null || custom.structureId() != requestedId) return false;
        BlockHitResult vanilla = player.m_9236_().m_45547_(
            new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (vanilla.m_6662_() != HitResult.Type.MISS
            && start.m_82557_(vanilla.m_82450_())
            <= start.m_82557_(custom.location()) + 1.0E-6D) {
            return false;
        }

        PlacedStructureState placed = null;
        synchronized (PLACED) {
            for (PlacedStructureState candidate : PLACED) {
                if (candidate.id == requestedId) {
                    placed = candidate;
                    break;
                }
            }
        }
        if (placed == null || placed.structure == FLPVStructures.MAIN_TENT_STRUCTURE) return false;
        return removePlaced(player.m_9236_(), placed, true);
    }

    public static boolean isStructureOwnerOrAdmin(ServerPlayer player, PlacedStructureState placed) {
        if (player == null || placed == null) return false;

        // Tents may only be removed by operators.
        if (placed.structure == FLPVStructures.MAIN_TENT_STRUCTURE) {
            return player.m_20310_(2);
        }

        if (player.m_20310_(2) || player.m_7500_()) {
            return true;
        }
        // A structure with no recorded owner is open to anyone.
        return placed.ownerUuid == null
            || placed.ownerUuid.equals(player.m_20148_());
    }

    /**
     * Casts a 12-block ray. If no structure is hit, it falls back to the nearest structure of any
     * type within 6 blocks of the player. Returns 1 or 0 as a command result.
     */
    public static int removeLookedAtStructure(ServerPlayer player) {
        if (player == null) return 0;
        Vec3 start = player.m_20299_(1.0F);
        Vec3 end =
            start.m_82549_(player.m_20252_(1.0F).m_82490_(CONSTRUCTION_REACH * 2.0D));
        StructureCollisionWorld.StructureHit hit =
            StructureCollisionWorld.raycastMovement(player.m_9236_(), start, end);
        if (hit == null) return removeNearestStructure(player, null, CONSTRUCTION_REACH);
        PlacedStructureState placed = findPlacedById(hit.structureId());
        if (placed == null) {
            player.m_213846_(Component.m_237113_("§cПостройка не найдена."));
            return 0;
        }
        if (!isStructureOwnerOrAdmin(player, placed)) {
            player.m_213846_(Component.m_237113_("§cУ вас нет прав для удаления этой постройки!"));
            return 0;
        }
        String name = placed.structure.title();
        if (removePlaced(player.m_9236_(), placed, true)) {
            player.m_213846_(Component.m_237113_("§aПостройка " + name + " успешно удалена!"));
            return 1;
        }
        player.m_213846_(Component.m_237113_("§cНе удалось удалить постройку."));
        return 0;
    }

    /**
     * Chooses the structure with the smallest 3D distance from the player to its anchor, strictly
     * under maxDist, and a null type means any type. Example: maxDist 6 allows squared distances
     * below 36.
     */
    public static int removeNearestStructure(ServerPlayer player, FLPVStructures type, double maxDist) {
        if (player == null) return 0;
        PlacedStructureState nearest = null;
        double nearestDistSq = maxDist * maxDist;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (type != null && placed.structure != type) continue;
                double dx = player.m_20185_() - placed.x;
                double dy = player.m_20186_() - placed.y;
                double dz = player.m_20189_() - placed.z;
                double dSq = dx * dx + dy * dy + dz * dz;
                if (dSq < nearestDistSq) {
                    nearestDistSq = dSq;
                    nearest = placed;
                }
            }
        }
        if (nearest == null) {
            player.m_213846_(Component.m_237113_(type != null
                ? "§cПоблизости не найдено объекта " + type.title() + "."
                : "§cПоблизости не найдено построек."));
            return 0;
        }
        if (!isStructureOwnerOrAdmin(player, nearest)) {
            player.m_213846_(Component.m_237113_("§cУ вас нет прав для удаления этой постройки!"));
            return 0;
        }
        String name = nearest.structure.title();
        if (removePlaced(player.m_9236_(), nearest, true)) {
            player.m_213846_(Component.m_237113_("§aПостройка " + name + " успешно удалена!"));
            return 1;
        }
        player.m_213846_(Component.m_237113_("§cНе удалось удалить постройку."));
        return 0;
    }

    /**
     * Same search as removeNearestStructure, fixed to maintenance points and helipads within 15
     * blocks.
     */
    public static int removeMaintenanceNearest(ServerPlayer player) {
        if (player == null) return 0;
        PlacedStructureState nearest = null;
        double nearestDistSq = 15.0D * 15.0D;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.structure != FLPVStructures.MAINTENANCE
                    && placed.structure != FLPVStructures.HELIPAD) continue;
                double dx = player.m_20185_() - placed.x;
                double dy = player.m_20186_() - placed.y;
                double dz = player.m_20189_() - placed.z;
                double dSq = dx * dx + dy * dy + dz * dz;
                if (dSq < nearestDistSq) {
                    nearestDistSq = dSq;
                    nearest = placed;
                }
            }
        }
        if (nearest == null) {
            player.m_213846_(Component.m_237113_("§cПоблизости не найдено пункта технического обслуживания или вертолётной площадки."));
            return 0;
        }
        if (!isStructureOwnerOrAdmin(player, nearest)) {
            player.m_213846_(Component.m_237113_("§cУ вас нет прав для удаления этой постройки!"));
            return 0;
        }
        String name = nearest.structure.title();
        if (removePlaced(player.m_9236_(), nearest, true)) {
            player.m_213846_(Component.m_237113_("§aПостройка " + name + " успешно удалена!"));
            return 1;
        }
        player.m_213846_(Component.m_237113_("§cНе удалось удалить постройку."));
        return 0;
    }

    /**
     * The id from the table's block entity is tried first, then any tent linked to that table
     * position. Forced removal also removes the table block if it is still a tent block, and a
     * non-tent found by id is left alone.
     */
    public static boolean destroyTentByTable(Level level, BlockPos tablePos, long structureId) {
        if (level == null || tablePos == null) return false;
        PlacedStructureState placed = structureId > 0 ? findPlacedById(structureId) : null;
        if (placed == null) {
            synchronized (PLACED) {
                for (PlacedStructureState candidate : PLACED) {
                    if (candidate.structure == FLPVStructures.MAIN_TENT_STRUCTURE
                        && tablePos.equals(candidate.linkedTablePos)) {
                        placed = candidate;
                        break;
                    }
                }
            }
        }
        return placed != null
            && placed.structure == FLPVStructures.MAIN_TENT_STRUCTURE
            && removePlaced(level, placed, true);
    }

    /**
     * A missing structure reports false. A permanent structure absorbs the hit and reports true.
     * Health drops at most once per game tick, so a structure with 100 health hit twice for 60 in
     * one tick ends at 40, and the throttled hit still reports true.
     */
    private static boolean damagePlaced(Level level, PlacedStructureState placed, double amount) {
        boolean destroyed;
        synchronized (PLACED) {
            if (!PLACED.contains(placed)) return false;
            if (placed.permanent) return true;
            if (!placed.damage(level, amount)) return true;
            destroyed = true;
        }
        return destroyed && destroyPlaced(level, placed);
    }

    /**
     * Unforced removal: permanent structures stay, and a linked table block is never removed this
     * way.
     */
    private static boolean destroyPlaced(Level level, PlacedStructureState placed) {
        return removePlaced(level, placed, false);
    }

    /**
     * Returns false for null, for a permanent structure without force, or when the entry is
     * already gone, so concurrent callers remove it only once. The steps then run in order:
     * unindex under the lock, clear collision blocks, remove the table only with force, save, then
     * play effects and notify clients.
     */
    public static boolean removePlaced(Level level, PlacedStructureState placed, boolean force) {
        if (placed == null || placed.permanent && !force) return false;
        synchronized (PLACED) {
            if (!PLACED.remove(placed)) return false;
            unindexCollisionFootprint(level, placed);
        }
        clearLegacyCollisionFootprint(level, placed);
        if (force && placed.linkedTablePos != null && level != null
            && level.m_8055_(placed.linkedTablePos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            level.m_7471_(placed.linkedTablePos, false);
        }
        savePersistentStructures(level);
        if (level != null) {
            level.m_6263_(null, placed.x, placed.y, placed.z, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.0F, 0.8F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123777_,
                    placed.x, placed.y + 0.5D, placed.z, 12, 0.45D, 0.35D, 0.45D, 0.02D);
            }
            broadcastRemoval(level, placed);
        }
        return true;
    }

    public static PlacedStructureState findPlacedById(long id) {
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.id == id) return placed;
            }
        }
        return null;
    }

    /**
     * Counts only complete ammo depots, measures 3D distance to the anchor, and treats the
     * boundary as inside.
     */
    public static boolean isNearAmmoDepot(Level level, double x, double y, double z, double maxDistance) {
        double maxDistSq = maxDistance * maxDistance;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.structure != FLPVStructures.AMMO || !placed.complete()) continue;
                double dx = x - placed.x;
                double dy = y - placed.y;
                double dz = z - placed.z;
                if (dx * dx + dy * dy + dz * dz <= maxDistSq) return true;
            }
        }
        return false;
    }

    /**
     * With <= a later depot at equal distance replaces the earlier one, and incomplete depots are
     * skipped.
     */
    public static PlacedStructureState findNearestAmmoDepot(Level level, Vec3 pos, double maxDistance) {
        PlacedStructureState nearest = null;
        double nearestDistSq = maxDistance * maxDistance;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.structure != FLPVStructures.AMMO || !placed.complete()) continue;
                double dx = pos.f_82479_ - placed.x;
                double dy = pos.f_82480_ - placed.y;
                double dz = pos.f_82481_ - placed.z;
                double dSq = dx * dx + dy * dy + dz * dz;
                if (dSq <= nearestDistSq) {
                    nearestDistSq = dSq;
                    nearest = placed;
                }
            }
        }
        return nearest;
    }

    /**
     * Returns null unless the structure exists, is complete, and is a maintenance point or
     * helipad.
     */
    public static MaintenanceTerminal maintenanceTerminal(long id) {
        PlacedStructureState placed = findPlacedById(id);
        if (placed == null || !placed.complete()
            || placed.structure != FLPVStructures.MAINTENANCE
                && placed.structure != FLPVStructures.HELIPAD) return null;
        return new MaintenanceTerminal(placed.id, placed.x, placed.y, placed.z, placed.rotationQuarter);
    }

    /**
     * The builder always receives the new structure even beyond 256 blocks. Other players in the
     * same level receive it only within the sync radius.
     */
    private static void broadcastPlacement(ServerPlayer builder, PlacedStructureState placed) {
        for (ServerPlayer target : builder.m_284548_().m_6907_()) {
            if (target != builder && !isRelevantTo(target, placed)) continue;
            sendPlacements(target, false, List.of(placed));
        }
    }

    /**
     * Each player's known set loses the id under the lock, and only players who had it get a
     * removal packet, so clients that never saw the structure receive nothing.
     */
    private static void broadcastRemoval(Level level, PlacedStructureState placed) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            boolean known;
            synchronized (CLIENT_STATE_LOCK) {
                java.util.Set<Long> knownStructures = CLIENT_STRUCTURES.get(player.m_20148_());
                known = knownStructures != null && knownStructures.remove(placed.id);
            }
            if (known) {
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new FLPVBuildRemovedPacket(placed.id));
            }
        }
    }

    /**
     * Packets are built and ids recorded under the lock, and sending happens after it is released.
     * With replace set, the known set is cleared first so it matches what the client keeps.
     */
    private static void sendPlacements(ServerPlayer player, boolean replace,
                                       List<PlacedStructureState> structures) {
        List<FLPVBuildPlacedPacket> packets = new ArrayList<>(structures.size());
        synchronized (CLIENT_STATE_LOCK) {
            java.util.Set<Long> knownStructures =
                CLIENT_STRUCTURES.computeIfAbsent(player.m_20148_(), ignored -> new java.util.HashSet<>());
            if (replace) knownStructures.clear();
            for (PlacedStructureState placed : structures) {
                packets.add(placed.toPacket());
                knownStructures.add(placed.id);
            }
        }
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new FLPVBuildPlacementsSyncPacket(replace, List.copyOf(packets)));
    }

    /**
     * Runs once per server tick. Players are grouped by the structure they work on, and each
     * structure gains 1/120 per builder, clamped at 1. Example: 0.5 with two builders becomes
     * 0.5+2/120 ≈ 0.517, which is 51%.
     */
    public static void tickConstruction(MinecraftServer server) {
        if (server == null) return;

        java.util.Map<PlacedStructureState, List<ServerPlayer>> builders = new java.util.LinkedHashMap<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Only living non-spectator players who are currently using the shovel count as
            // builders.
            if (!player.m_6084_() || player.m_5833_() || !player.m_6117_()
                || !player.m_21211_().m_150930_(FLPVItems.SHOVEL.get())) continue;
            PlacedStructureState target = findConstructionTarget(player);
            if (target == null) continue;
            builders.computeIfAbsent(target, ignored -> new ArrayList<>()).add(player);
        }

        ServerLevel level = server.m_129783_();
        for (var entry : builders.entrySet()) {
            PlacedStructureState placed = entry.getKey();
            float before = placed.constructionProgress;
            placed.constructionProgress = Math.min(1.0F,
                before + CONSTRUCTION_PER_PLAYER_TICK * entry.getValue().size());
            int percent = Math.min(100, (int) Math.floor(placed.constructionProgress * 100.0F));

            // Detects the move to complete exactly once, because findConstructionTarget skips
            // complete structures. On that tick the structure is indexed, effects play, it is
            // saved, and each builder of that tick receives the reward.
            boolean completed = before < 1.0F && placed.complete();
            if (completed) {
                synchronized (PLACED) {
                    indexCollisionFootprint(level, placed);
                }
                level.m_6263_(null, placed.x, placed.y, placed.z,
                    SoundEvents.f_11671_, SoundSource.BLOCKS, 0.75F, 1.25F);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_,
                    placed.x, placed.y + 1.0D, placed.z, 16, 0.65D, 0.55D, 0.65D, 0.02D);
                savePersistentStructures(level);

                // The reward goes to the players who built this structure on the completing tick
                // (findConstructionTarget skips complete structures, so it is not asked again).
                for (ServerPlayer player : entry.getValue()) {
                    FLPVLevels.addLevel(
                        player.m_20148_(),
                        5,
                        "Стройка");
                }
            }
            // Clients are sent an update only when the whole percentage changes or on completion,
            // which limits packets to about one per percent.
            if (completed || percent != placed.lastSyncedConstructionPercent) {
                placed.lastSyncedConstructionPercent = percent;
                broadcastConstructionUpdate(level, placed);
            }
        }
    }

    /**
     * Chooses the nearest incomplete structure whose bounds, grown by 0.25, lie within 6 blocks of
     * the player's position. A player standing inside a structure's bounds has distance 0.
     */
    private static PlacedStructureState findConstructionTarget(ServerPlayer player) {
        Vec3 playerPos = player.m_20182_();
        PlacedStructureState best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (placed.complete()) continue;
                net.minecraft.world.phys.AABB bounds =
                    boundsFor(placed.structure, placed.x, placed.y, placed.z, placed.rotation)
                        .m_82400_(0.25D);
                double distance = distanceToBoundsSqr(playerPos, bounds);
                if (distance <= CONSTRUCTION_REACH * CONSTRUCTION_REACH
                    && distance < bestDistance) {
                    best = placed;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * Distance is clamped per axis and is zero inside the box. Example: x 10 against a box
     * spanning 12 to 14 gives dx 2.
     */
    private static double distanceToBoundsSqr(Vec3 point, net.minecraft.world.phys.AABB bounds) {
        double dx = point.f_82479_ < bounds.f_82288_ ? bounds.f_82288_ - point.f_82479_
            : point.f_82479_ > bounds.f_82291_ ? point.f_82479_ - bounds.f_82291_ : 0.0D;
        double dy = point.f_82480_ < bounds.f_82289_ ? bounds.f_82289_ - point.f_82480_
            : point.f_82480_ > bounds.f_82292_ ? point.f_82480_ - bounds.f_82292_ : 0.0D;
        double dz = point.f_82481_ < bounds.f_82290_ ? bounds.f_82290_ - point.f_82481_
            : point.f_82481_ > bounds.f_82293_ ? point.f_82481_ - bounds.f_82293_ : 0.0D;
        return dx * dx + dy * dy + dz * dz;
    }

    private static void broadcastConstructionUpdate(ServerLevel level, PlacedStructureState placed) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!isRelevantTo(player, placed)) continue;
            sendPlacements(player, false, List.of(placed));
        }
    }

    /**
     * Only server-side players within 256 blocks horizontally of the anchor count, and height is
     * ignored.
     */
    private static boolean isRelevantTo(ServerPlayer player, PlacedStructureState placed) {
        if (player == null || player.m_9236_().f_46443_) return false;
        double dx = player.m_20185_() - placed.x;
        double dz = player.m_20189_() - placed.z;
        return dx * dx + dz * dz <= CLIENT_SYNC_RADIUS_SQ;
    }

    /**
     * Refused if the footprint overlaps any placed structure, complete or not, or if any cell
     * holds something other than air, a bush-type plant, one specific vanilla block, or the build
     * collision block.
     */
    private static boolean collisionFootprintClear(ServerPlayer player,
                                                   FLPVStructures structure,
                                                   double x, double y, double z, float rotation) {

        if (footprintOverlapsPlaced(structure, x, y, z, rotation)) return false;
        for (BlockPos pos : collisionPositions(structure, x, y, z, rotation)) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (state.m_60795_() || state.m_60734_() instanceof BushBlock
                || state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(FLPVBlocks.BUILD_COLLISION.get())) continue;
            return false;
        }
        return true;
    }

    /**
     * Only XZ overlap is tested, so a structure cannot be stacked above or below another. Because
     * the comparison is strict, footprints that only touch are allowed.
     */
    private static boolean footprintOverlapsPlaced(FLPVStructures structure,
                                                   double x, double y, double z, float rotation) {
        net.minecraft.world.phys.AABB candidate = boundsFor(structure, x, y, z, rotation);
        synchronized (PLACED) {
            for (PlacedStructureState placed : PLACED) {
                if (xzIntersects(placed.bounds(), candidate)) return true;
            }
        }
        return false;
    }

    /**
     * Geo-model structures use the geometry helper. Others use the axis-aligned box of the rotated
     * footprint rectangle, with the centre moved by the rotated render offset. Example:
     * half-length 2, half-depth 1 at 90° gives halfX 1 and halfZ 2.
     */
    private static net.minecraft.world.phys.AABB boundsFor(FLPVStructures structure,
                                                           double x, double y, double z,
                                                           float rotation) {
        if (structure.hasGeoModel()) {
            return StructureCollisionGeometry.worldBoundsFor(structure, x, y, z, rotation);
        }
        double yaw = Math.toRadians(rotation);
        double rawCos = Math.cos(yaw);
        double rawSin = Math.sin(yaw);
        double cos = Math.abs(Math.cos(yaw));
        double sin = Math.abs(Math.sin(yaw));
        double centerX = x + structure.renderXOffset() * rawCos + structure.renderZOffset() * rawSin;
        double centerZ = z - structure.renderXOffset() * rawSin + structure.renderZOffset() * rawCos;
        double halfX = structure.footprintHalfLength() * cos + structure.footprintHalfDepth() * sin;
        double halfZ = structure.footprintHalfLength() * sin + structure.footprintHalfDepth() * cos;
        return new net.minecraft.world.phys.AABB(
            centerX - halfX, y, centerZ - halfZ,
            centerX + halfX, y + projectileHitHeight(structure), centerZ + halfZ);
    }

    /**
     * The comparison is strict, so boxes that only share an edge do not overlap. Example: a ends
     * at x 5 and b starts at x 5.
     */
    private static boolean xzIntersects(net.minecraft.world.phys.AABB a,
                                        net.minecraft.world.phys.AABB b) {
        return a.f_82291_ > b.f_82288_ && a.f_82288_ < b.f_82291_
            && a.f_82293_ > b.f_82290_ && a.f_82290_ < b.f_82293_;
    }

    /**
     * Replaces build collision blocks with air at the anchor and at every collision position,
     * using flag 2 so neighbours are not updated. Other blocks are left untouched.
     */
    private static void clearLegacyCollisionFootprint(Level level, PlacedStructureState placed) {
        if (level == null || placed == null) return;

        BlockPos anchorPos = collisionOrigin(placed.x, placed.y, placed.z);
        if (level.m_8055_(anchorPos).m_60713_(FLPVBlocks.BUILD_COLLISION.get())) {
            level.m_7731_(anchorPos, Blocks.f_50016_.m_49966_(), 2);
        }
        for (BlockPos pos : placed.collisionPositions()) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(FLPVBlocks.BUILD_COLLISION.get())) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Exact positions from the geometry helper are preferred, and the cells computed here are used
     * only when it returns none.
     */
    private static List<BlockPos> collisionPositions(FLPVStructures structure,
                                                     double x, double y, double z, float rotation) {
        List<BlockPos> exact = StructureCollisionGeometry.collisionPositionsFor(
            structure, x, y, z, rotation);
        if (!exact.isEmpty()) return exact;

        List<CollisionCell> cells = collisionCells(structure, x, y, z, rotation);
        List<BlockPos> positions = new ArrayList<>(cells.size());
        for (CollisionCell cell : cells) positions.add(cell.pos());
        return positions;
    }

    /**
     * Model boxes take priority. Otherwise the method scans a square around the anchor of radius
     * ceil(larger half extent)+1 and keeps the block centres inside the rotated rectangle.
     * Example: half extents 2 and 1 give a radius of 3, so 7×7 columns are tested.
     */
    private static List<CollisionCell> collisionCells(FLPVStructures structure,
                                                      double x, double y, double z,
                                                      float rotation) {
        List<StructureCollisionGeometry.ModelBox> modelBoxes =
            StructureCollisionGeometry.boxesFor(structure);
        if (!modelBoxes.isEmpty()) {
            return modelCollisionCells(modelBoxes, structure, x, y, z, rotation);
        }

        double halfLength = structure.footprintHalfLength();
        double halfDepth = structure.footprintHalfDepth();
        int radius = (int) Math.ceil(Math.max(halfLength, halfDepth)) + 1;
        int minX = (int) Math.floor(x) - radius;
        int maxX = (int) Math.floor(x) + radius;
        int minZ = (int) Math.floor(z) - radius;
        int maxZ = (int) Math.floor(z) + radius;
        int baseY = collisionBaseY(y);
        
        // Geo-model structures other than sand blocks take one layer. Others stack ceil(height)
        // layers, so a height of 2.5 fills baseY to baseY+2, and any height gives at least one
        // layer.
        int topY = structure.hasGeoModel() && structure != FLPVStructures.SAND_BLOCKS
            ? baseY
            : baseY + Math.max(1, (int) Math.ceil(structure.height())) - 1;
        double yaw = Math.toRadians(rotation);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double offsetX = structure.hasGeoModel()
            ? structure.geoWorldXOffset() : structure.renderXOffset();
        double offsetZ = structure.hasGeoModel()
            ? structure.geoWorldZOffset() : structure.renderZOffset();
        boolean zAxis = collisionAxis(rotation) == Direction.Axis.Z;
        List<BlockPos> positions = new ArrayList<>();
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double dx = bx + 0.5D - x;
                double dz = bz + 0.5D - z;
                // Applies the inverse of worldCorner's rotation, turning a world offset back into
                // structure-local axes before the rectangle test.
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                if (Math.abs(localX - offsetX) > halfLength
                    || Math.abs(localZ - offsetZ) > halfDepth) continue;
                for (int by = baseY; by <= topY; by++) {
                    positions.add(new BlockPos(bx, by, bz));
                }
            }
        }
        return segmentCells(positions, zAxis);
    }

    /**
     * Cells from all boxes are merged in insertion order through a LinkedHashMap, so a cell shared
     * by two boxes appears once.
     */
    private static List<CollisionCell> modelCollisionCells(
        List<StructureCollisionGeometry.ModelBox> boxes, FLPVStructures structure,
        double x, double y, double z, float rotation) {
        double yaw = Math.toRadians(rotation);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        java.util.Map<BlockPos, BlockPos> positions = new java.util.LinkedHashMap<>();
        for (StructureCollisionGeometry.ModelBox box : boxes) {
            addModelBoxCells(positions, structure, box, x, y, z, cos, sin);
        }
        return segmentCells(new ArrayList<>(positions.keySet()), collisionAxis(rotation) == Direction.Axis.Z);
    }

    /**
     * The four rotated corners give the block range, padded by 1. A cell is kept when its unit
     * square, seen in local axes, overlaps the box by more than 0.02 on both axes. Boxes whose top
     * is not above the anchor height add nothing.
     */
    private static void addModelBoxCells(java.util.Map<BlockPos, BlockPos> positions,
                                         FLPVStructures structure,
                                         StructureCollisionGeometry.ModelBox box,
                                         double x, double y, double z,
                                         double cos, double sin) {
        double localMinX = structure.geoWorldXOffset() + box.minX();
        double localMaxX = structure.geoWorldXOffset() + box.maxX();
        double localMinZ = structure.geoWorldZOffset() + box.minZ();
        double localMaxZ = structure.geoWorldZOffset() + box.maxZ();
        double[] wx = new double[4], wz = new double[4];
        worldCorner(localMinX, localMinZ, x, z, cos, sin, wx, wz, 0);
        worldCorner(localMaxX, localMinZ, x, z, cos, sin, wx, wz, 1);
        worldCorner(localMinX, localMaxZ, x, z, cos, sin, wx, wz, 2);
        worldCorner(localMaxX, localMaxZ, x, z, cos, sin, wx, wz, 3);
        int minX = (int) Math.floor(min(wx)) - 1;
        int maxX = (int) Math.ceil(max(wx)) + 1;
        int minZ = (int) Math.floor(min(wz)) - 1;
        int maxZ = (int) Math.ceil(max(wz)) + 1;
        double minWorldY = Math.max(y, y + structure.renderYOffset()
            + structure.geoWorldYOffset() + box.minY());
        double maxWorldY = y + structure.renderYOffset()
            + structure.geoWorldYOffset() + box.maxY();
        if (maxWorldY <= minWorldY + 1.0E-5D) return;
        int minY = (int) Math.floor(minWorldY);
        // The 0.02 margin stops a box that ends exactly on a block boundary from claiming the
        // block above it. Example: a top at 66.0 gives floor(65.98), which is 65.
        int maxY = (int) Math.floor(maxWorldY - 0.02D);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double dx = bx + 0.5D - x;
                double dz = bz + 0.5D - z;
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                double overlapX = Math.min(localX + 0.5D, localMaxX)
                    - Math.max(localX - 0.5D, localMinX);
                double overlapZ = Math.min(localZ + 0.5D, localMaxZ)
                    - Math.max(localZ - 0.5D, localMinZ);
                if (!(overlapX > 0.02D && overlapZ > 0.02D)) continue;
                for (int by = minY; by <= maxY; by++) {
                    BlockPos pos = new BlockPos(bx, by, bz).m_7949_();
                    positions.putIfAbsent(pos, pos);
                }
            }
        }
    }

    private static void worldCorner(double localX, double localZ, double x, double z,
                                    double cos, double sin, double[] wx, double[] wz, int index) {
        wx[index] = x + localX * cos + localZ * sin;
        wz[index] = z - localX * sin + localZ * cos;
    }

    private static double min(double[] values) {
        double out = values[0];
        for (int i = 1; i < values.length; i++) out = Math.min(out, values[i]);
        return out;
    }

    private static double max(double[] values) {
        double out = values[0];
        for (int i = 1; i < values.length; i++) out = Math.max(out, values[i]);
        return out;
    }

    /**
     * Labels each cell START, MIDDLE or END along the main axis and the cross axis from the
     * smallest and largest coordinates. Example: on the X axis with x from 3 to 5, x 3 is START, 4
     * MIDDLE and 5 END, and a single-column axis is all MIDDLE.
     */
    private static List<CollisionCell> segmentCells(List<BlockPos> positions, boolean zAxis) {
        List<CollisionCell> cells = new ArrayList<>(positions.size());
        if (positions.isEmpty()) return cells;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int crossMin = Integer.MAX_VALUE;
        int crossMax = Integer.MIN_VALUE;
        for (BlockPos pos : positions) {
            int key = zAxis ? pos.m_123343_() : pos.m_123341_();
            int crossKey = zAxis ? pos.m_123341_() : pos.m_123343_();
            min = Math.min(min, key);
            max = Math.max(max, key);
            crossMin = Math.min(crossMin, crossKey);
            crossMax = Math.max(crossMax, crossKey);
        }
        for (BlockPos pos : positions) {
            int key = zAxis ? pos.m_123343_() : pos.m_123341_();
            int crossKey = zAxis ? pos.m_123341_() : pos.m_123343_();
            StructureCollisionBlock.Segment segment = StructureCollisionBlock.Segment.MIDDLE;
            if (min != max && key == min) {
                segment = StructureCollisionBlock.Segment.START;
            } else if (min != max && key == max) {
                segment = StructureCollisionBlock.Segment.END;
            }
            StructureCollisionBlock.Segment crossSegment = StructureCollisionBlock.Segment.MIDDLE;
            if (crossMin != crossMax && crossKey == crossMin) {
                crossSegment = StructureCollisionBlock.Segment.START;
            } else if (crossMin != crossMax && crossKey == crossMax) {
                crossSegment = StructureCollisionBlock.Segment.END;
            }
            cells.add(new CollisionCell(pos, segment, crossSegment));
        }
        return cells;
    }

    /**
     * Rounds the surface height up while tolerating float error: 64.0 and 64.0005 give 64, and
     * 64.2 gives 65.
     */
    private static int collisionBaseY(double surfaceY) {

        return (int) Math.ceil(surfaceY - 0.001D);
    }

    /**
     * Floors x and z but rounds y. Example: (10.5, 64.0, -3.5) becomes (10, 64, -4).
     */
    private static BlockPos collisionOrigin(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.round(y), (int) Math.floor(z));
    }

    /**
     * Rotations whose remainder mod 180 lies in [45,135) run along Z, so 90 and 270 give Z while 0
     * and 180 give X.
     */
    private static Direction.Axis collisionAxis(float rotation) {
        float normalized = ((rotation % 180.0F) + 180.0F) % 180.0F;
        return normalized >= 45.0F && normalized < 135.0F
            ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Callers hold the PLACED monitor. Incomplete structures are skipped. The anchor and each
     * collision cell are mapped to this structure, overwriting any earlier entry for the same key.
     */
    private static void indexCollisionFootprint(Level level, PlacedStructureState placed) {
        if (level == null || placed == null || !placed.complete()) return;
        StructureCollisionWorld.register(level, placed.id, placed.structure,
            placed.x, placed.y, placed.z, placed.rotationQuarter);
        COLLISION_INDEX.put(collisionKey(level, collisionOrigin(placed.x, placed.y, placed.z)), placed);
        for (BlockPos pos : placed.collisionPositions()) {
            COLLISION_INDEX.put(collisionKey(level, pos), placed);
        }
    }

    public record PlacementResult(boolean success, String message) {

        private static PlacementResult ok(String message) {
            return new PlacementResult(true, message);
        }

        private static PlacementResult fail(String message) {
            return new PlacementResult(false, message);
        }
    }

    /**
     * Index entries are removed only while they still map to this structure, so entries another
     * structure has since taken over are kept.
     */
    private static void unindexCollisionFootprint(Level level, PlacedStructureState placed) {
        StructureCollisionWorld.unregister(level, placed.id);
        StructureCollisionShapeIndex.removeAll(level, placed.collisionPositions());
        GlobalPos anchorKey = collisionKey(level,
            collisionOrigin(placed.x, placed.y, placed.z));
        if (COLLISION_INDEX.get(anchorKey) == placed) COLLISION_INDEX.remove(anchorKey);
        for (BlockPos pos : placed.collisionPositions()) {
            GlobalPos key = collisionKey(level, pos);
            if (COLLISION_INDEX.get(key) == placed) COLLISION_INDEX.remove(key);
        }
    }

    /**
     * True when the point lies inside any base rectangle, edges included.
     */
    private static boolean isPosInMainBase(double x, double z) {
        for (MapBase b : FLPVBases.all()) {
            if (x >= b.minX() && x <= b.maxX() && z >= b.minZ() && z <= b.maxZ()) return true;
        }
        return false;
    }

    /**
     * Rebuilds all runtime state from saved data. Entries with a bad ordinal or an id ≤ 0 are
     * skipped, an unknown team name becomes NONE, and a tent without a stored table is linked to
     * its own origin block. The id counter ends one above the largest loaded id, and the
     * normalised list is written back.
     */
    public static void loadPersistentStructures(ServerLevel level) {
        if (level == null) return;
        BuildSavedData data = persistentData(level);
        synchronized (PLACED) {
            PLACED.clear();
            COLLISION_INDEX.clear();
            nextPlacedId = 1L;
            for (SavedStructure saved : data.structures()) {
                FLPVStructures[] structures = FLPVStructures.values();
                if (saved.structureOrdinal < 0 || saved.structureOrdinal >= structures.length
                    || saved.id <= 0L) continue;
                PlacedStructureState placed = new PlacedStructureState(saved.id,
                    structures[saved.structureOrdinal], saved.x, saved.y, saved.z,
                    saved.rotationQuarter * 90.0F,
                    saved.permanent, false, saved.constructionProgress);
                placed.ownerUuid = saved.ownerUuid;
                if (saved.team != null) {
                    try { placed.team = FLPVTeam.valueOf(saved.team); }
                    catch (Exception e) { placed.team = FLPVTeam.NONE; }
                }
                if (saved.hasTable) {
                    placed.linkedTablePos = new BlockPos(saved.tableX, saved.tableY, saved.tableZ);
                } else if (placed.structure == FLPVStructures.MAIN_TENT_STRUCTURE) {
                    placed.linkedTablePos = collisionOrigin(placed.x, placed.y, placed.z);
                }
                // A missing health loads as the largest double and is clamped here to full health,
                // and a negative health is raised to 0.
                placed.health = Math.max(0.0D, Math.min(placed.structure.maxHealth(), saved.health));
                PLACED.add(placed);
                if (placed.complete()) indexCollisionFootprint(level, placed);
                clearLegacyCollisionFootprint(level, placed);
                nextPlacedId = Math.max(nextPlacedId, saved.id + 1L);
            }
            data.replace(PLACED);
        }
    }

    /**
     * Resets every runtime map and the id counter, and clears both collision registries. Saved
     * data is not touched, so loadPersistentStructures can restore from it.
     */
    public static void clearRuntimeState() {
        synchronized (PLACED) {
            PLACED.clear();
            COLLISION_INDEX.clear();
            nextPlacedId = 1L;
        }
        synchronized (STRUCTURE_COOLDOWNS) {
            STRUCTURE_COOLDOWNS.clear();
            BARRICADE_COOLDOWNS.clear();
        }
        synchronized (CLIENT_STATE_LOCK) {
            CLIENT_STRUCTURES.clear();
        }
        synchronized (TENT_TESTS) {
            TENT_TESTS.clear();
        }

        StructureCollisionWorld.clearAll();
        StructureCollisionShapeIndex.clearAll();
    }

    /**
     * Gets the saved data under a fixed name from the level's data storage, creating an empty one
     * when none exists.
     */
    private static BuildSavedData persistentData(ServerLevel level) {
        return level.m_8895_().m_164861_(
            BuildSavedData::load, BuildSavedData::new, SAVED_DATA_NAME);
    }

    /**
     * Saves a snapshot without temporary structures. replace marks the data dirty, and the game
     * writes it out at its next save.
     */
    private static void savePersistentStructures(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        List<PlacedStructureState> snapshot;
        synchronized (PLACED) {
            snapshot = new ArrayList<>(PLACED);
        }
        persistentData(serverLevel).replace(
            snapshot.stream()
                .filter(structure -> !structure.temporary)
                .toList());
    }

    /**
     * Keys combine the level's dimension with an immutable copy of the position, so mutable
     * positions cannot change a key after it is stored.
     */
    private static GlobalPos collisionKey(Level level, BlockPos pos) {
        return GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_());
    }

    /**
     * Callers hold the PLACED monitor. This covers incomplete structures, which the index does
     * not.
     */
    private static PlacedStructureState findPlacedByCollisionPos(BlockPos pos) {
        for (PlacedStructureState placed : PLACED) {
            for (BlockPos collisionPos : placed.collisionPositions()) {
                if (collisionPos.equals(pos)) return placed;
            }
        }
        return null;
    }

    private record CollisionCell(BlockPos pos, StructureCollisionBlock.Segment segment,
                                 StructureCollisionBlock.Segment crossSegment) {}

    /**
     * A flat saved record. The structure type is stored as its enum ordinal, so reordering the
     * enum constants changes which type an old save loads as.
     */
    private record SavedStructure(long id, int structureOrdinal, double x, double y, double z,
                                  int rotationQuarter, double health, boolean permanent,
                                  float constructionProgress,
                                  boolean hasTable, int tableX, int tableY, int tableZ,
                                  java.util.UUID ownerUuid, String team) {}

    /**
     * Level saved data holding the structure records and the tent's table offset in the tent's own
     * frame.
     */
    private static final class BuildSavedData extends SavedData {
        private final List<SavedStructure> structures = new ArrayList<>();
        private BlockPos tentTableOffset = BlockPos.f_121853_;

        private BuildSavedData() {
        }

        /**
         * "structures" is read as a list of compound tags (NBT type 10). The owner is restored
         * only when both UUID halves exist, and a missing team becomes "NONE".
         */
        private static BuildSavedData load(CompoundTag tag) {
            BuildSavedData data = new BuildSavedData();
            for (Tag entry : tag.m_128437_("structures", 10)) {
                CompoundTag structure = (CompoundTag) entry;
                java.util.UUID ownerUuid = null;
                if (structure.m_128441_("ownerMost") && structure.m_128441_("ownerLeast")) {
                    ownerUuid = new java.util.UUID(structure.m_128454_("ownerMost"), structure.m_128454_("ownerLeast"));
                }
                String teamName = structure.m_128441_("team") ? structure.m_128461_("team") : "NONE";
                data.structures.add(new SavedStructure(
                    structure.m_128454_("id"),
                    structure.m_128451_("structure"),
                    structure.m_128459_("x"),
                    structure.m_128459_("y"),
                    structure.m_128459_("z"),
                    structure.m_128451_("rotation"),
                    structure.m_128425_("health", 6)
                        ? structure.m_128459_("health") : Double.MAX_VALUE,
                    structure.m_128471_("permanent"),
                    structure.m_128425_("constructionProgress", 5)
                        ? structure.m_128457_("constructionProgress") : 1.0F,
                    structure.m_128471_("hasTable"),
                    structure.m_128451_("tableX"),
                    structure.m_128451_("tableY"),
                    structure.m_128451_("tableZ"),
                    ownerUuid,
                    teamName));
            }
            if (tag.m_128425_("tentTableOffset", 10)) {
                CompoundTag offset = tag.m_128469_("tentTableOffset");
                data.tentTableOffset = new BlockPos(offset.m_128451_("x"),
                    offset.m_128451_("y"), offset.m_128451_("z"));
            }
            return data;
        }

        private BlockPos tentTableOffset() {
            return tentTableOffset;
        }

        /**
         * Null resets the offset to the zero position. The data is marked dirty so the change is
         * saved.
         */
        private void setTentTableOffset(BlockPos offset) {
            this.tentTableOffset = offset == null ? BlockPos.f_121853_ : offset.m_7949_();
            m_77762_();
        }

        /**
         * Returns an unmodifiable copy, so callers cannot change the stored list and replace does
         * not disturb a caller's iteration.
         */
        private List<SavedStructure> structures() {
            return List.copyOf(structures);
        }

        /**
         * Rebuilds every record from the given states and marks the data dirty. A missing table
         * link is stored as hasTable false with zero coordinates.
         */
        private void replace(List<PlacedStructureState> placed) {
            structures.clear();
            for (PlacedStructureState structure : placed) {
                structures.add(new SavedStructure(
                    structure.id,
                    structure.structure.ordinal(),
                    structure.x,
                    structure.y,
                    structure.z,
                    structure.rotationQuarter,
                    structure.health,
                    structure.permanent,
                    structure.constructionProgress,
                    structure.linkedTablePos != null,
                    structure.linkedTablePos == null ? 0 : structure.linkedTablePos.m_123341_(),
                    structure.linkedTablePos == null ? 0 : structure.linkedTablePos.m_123342_(),
                    structure.linkedTablePos == null ? 0 : structure.linkedTablePos.m_123343_(),
                    structure.ownerUuid,
                    structure.team != null ? structure.team.name() : "NONE"));
            }
            m_77762_();
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag entries = new ListTag();
            for (SavedStructure structure : structures) {
                CompoundTag entry = new CompoundTag();
                entry.m_128356_("id", structure.id);
                entry.m_128405_("structure", structure.structureOrdinal);
                entry.m_128347_("x", structure.x);
                entry.m_128347_("y", structure.y);
                entry.m_128347_("z", structure.z);
                entry.m_128405_("rotation", structure.rotationQuarter);
                entry.m_128347_("health", structure.health);
                entry.m_128379_("permanent", structure.permanent);
                entry.m_128350_("constructionProgress", structure.constructionProgress);
                entry.m_128379_("hasTable", structure.hasTable);
                entry.m_128405_("tableX", structure.tableX);
                entry.m_128405_("tableY", structure.tableY);
                entry.m_128405_("tableZ", structure.tableZ);
                if (structure.ownerUuid != null) {
                    entry.m_128356_("ownerMost", structure.ownerUuid.getMostSignificantBits());
                    entry.m_128356_("ownerLeast", structure.ownerUuid.getLeastSignificantBits());
                }
                if (structure.team != null) {
                    entry.m_128359_("team", structure.team);
                }
                entries.add(entry);
            }
            tag.m_128365_("structures", entries);
            CompoundTag offset = new CompoundTag();
            offset.m_128405_("x", tentTableOffset.m_123341_());
            offset.m_128405_("y", tentTableOffset.m_123342_());
            offset.m_128405_("z", tentTableOffset.m_123343_());
            tag.m_128365_("tentTableOffset", offset);
            return tag;
        }
    }

    /**
     * One placed structure. Its identity, transform and collision cells are fixed, while health,
     * construction progress, ownership, team and the table link change at runtime.
     */
    public static final class PlacedStructureState {
        public final long id;
        public final FLPVStructures structure;
        public final double x, y, z;
        public final float rotation;
        public final int rotationQuarter;
        public final List<BlockPos> collisionPositions;
        public final boolean permanent;
        /**
         * Temporary structures are tent previews. They are kept out of saved data but otherwise
         * behave like other structures.
         */
        public final boolean temporary;
        public BlockPos linkedTablePos;
        public double health;
        public long lastDamageTick = -1L;
        public float constructionProgress;
        public int lastSyncedConstructionPercent = -1;
        public java.util.UUID ownerUuid;
        public FLPVTeam team = FLPVTeam.NONE;

        private PlacedStructureState(long id, FLPVStructures structure,
                                     double x, double y, double z, float rotation) {
            this(id, structure, x, y, z, rotation, false, false);
        }

        private PlacedStructureState(long id, FLPVStructures structure,
                                     double x, double y, double z, float rotation, boolean permanent) {
            this(id, structure, x, y, z, rotation, permanent, false);
        }

        private PlacedStructureState(long id, FLPVStructures structure,
                                     double x, double y, double z, float rotation,
                                     boolean permanent, boolean temporary) {
            // Permanent and temporary structures start complete, and ordinary purchases start at
            // zero.
            this(id, structure, x, y, z, rotation, permanent, temporary,
                permanent || temporary ? 1.0F : 0.0F);
        }

        private PlacedStructureState(long id, FLPVStructures structure,
                                     double x, double y, double z, float rotation,
                                     boolean permanent, boolean temporary,
                                     float constructionProgress) {
            this.id = id;
            this.structure = structure;
            this.x = x;
            this.y = y;
            this.z = z;
            this.rotation = rotation;
            // The rotation is rounded to a quarter: 270 gives 3, and 360 gives 4, which floorMod
            // turns into 0.
            this.rotationQuarter = Math.floorMod(Math.round(rotation / 90.0F), 4);
            this.permanent = permanent;
            this.temporary = temporary;
            this.constructionProgress = Math.max(0.0F, Math.min(1.0F, constructionProgress));
            // Starts at the current percentage so tickConstruction sends an update only after real
            // progress.
            this.lastSyncedConstructionPercent = (int) Math.floor(this.constructionProgress * 100.0F);

            // Collision cells are computed once: the union of the block and projectile templates
            // around the origin, deduplicated in order. When both templates are empty, the
            // computed cell list is used instead.
            BlockPos collisionOrigin = collisionOrigin(x, y, z);
            Set<BlockPos> indexedPositions = new LinkedHashSet<>();
            for (BlockPos relative : StructureCollisionGeometry.collisionTemplateFor(
                structure, rotationQuarter).relativeBoxes().keySet()) {
                indexedPositions.add(collisionOrigin.m_121955_(relative).m_7949_());
            }
            for (BlockPos relative : StructureCollisionGeometry.projectileCollisionTemplateFor(
                structure, rotationQuarter).relativeBoxes().keySet()) {
                indexedPositions.add(collisionOrigin.m_121955_(relative).m_7949_());
            }
            collisionPositions = indexedPositions.isEmpty()
                ? FLPVBuild.collisionPositions(structure, x, y, z, rotation)
                : List.copyOf(indexedPositions);
            this.health = structure.maxHealth();
        }

        private List<BlockPos> collisionPositions() {
            return collisionPositions;
        }

        private FLPVBuildPlacedPacket toPacket() {
            return new FLPVBuildPlacedPacket(id, structure.ordinal(),
                x, y, z, rotationQuarter, constructionProgress);
        }

        /**
         * The threshold sits just below 1, so float rounding in summed increments still counts as
         * complete.
         */
        public boolean complete() {
            return constructionProgress >= 0.9999F;
        }

        /**
         * The arithmetic shift turns block coordinates into chunk coordinates, negatives included:
         * x -1 is in chunk -1 and x 16 in chunk 1.
         */
        private boolean intersectsChunk(ChunkPos chunkPos) {
            for (BlockPos collisionPos : collisionPositions) {
                if ((collisionPos.m_123341_() >> 4) == chunkPos.f_45578_
                    && (collisionPos.m_123343_() >> 4) == chunkPos.f_45579_) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Health drops at most once per game tick. Returns true once health is at or below zero.
         */
        private boolean damage(Level level, double amount) {
            long now = level.m_46467_();
            if (lastDamageTick == now) return false;
            lastDamageTick = now;
            health -= amount;
            return health <= 0.0D;
        }

        /**
         * Height runs from y to the lower of the structure's height and its projectile hit height.
         * The footprint is the rotated rectangle with a 0.05 margin on each side.
         */
        private boolean contains(Vec3 point) {
            if (point.f_82480_ < y || point.f_82480_ > y + structure.height()) return false;
            double yaw = Math.toRadians(rotation);
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            double dx = point.f_82479_ - x;
            double dz = point.f_82481_ - z;
            double localX = dx * cos - dz * sin;
            double localZ = dx * sin + dz * cos;
            return point.f_82480_ <= y + projectileHitHeight(structure)
                && Math.abs(localX - structure.renderXOffset())
                <= structure.footprintHalfLength() + 0.05D
                && Math.abs(localZ - structure.renderZOffset())
                <= structure.footprintHalfDepth() + 0.05D;
        }

        /**
         * The same axis-aligned box as the non-geo branch of boundsFor, built from this
         * structure's stored transform.
         */
        private net.minecraft.world.phys.AABB bounds() {
            double yaw = Math.toRadians(rotation);
            double rawCos = Math.cos(yaw);
            double rawSin = Math.sin(yaw);
            double cos = Math.abs(Math.cos(yaw));
            double sin = Math.abs(Math.sin(yaw));
            double centerX = x + structure.renderXOffset() * rawCos
                + structure.renderZOffset() * rawSin;
            double centerZ = z - structure.renderXOffset() * rawSin
                + structure.renderZOffset() * rawCos;
            double halfX = structure.footprintHalfLength() * cos
                + structure.footprintHalfDepth() * sin;
            double halfZ = structure.footprintHalfLength() * sin
                + structure.footprintHalfDepth() * cos;
            return new net.minecraft.world.phys.AABB(
                centerX - halfX, y, centerZ - halfZ,
                centerX + halfX, y + projectileHitHeight(structure), centerZ + halfZ);
        }
    }

    /**
     * Ammo depots are hit up to 3.0625, barricades at most up to 0.95 whatever their height, and
     * other structures up to their full height.
     */
    private static double projectileHitHeight(FLPVStructures structure) {

        return structure == FLPVStructures.AMMO ? 3.0625D
            : structure.category() == FLPVStructures.Category.BARRICADES
                ? Math.min(structure.height(), 0.95D) : structure.height();
    }
}
