/*
 * Lets a player who rides an MTS vehicle refuel and rearm it at a completed AMMO structure, paying
 * in MS supplies taken from the map zone around that structure. getStatus reads fuel and gun loads
 * into integer percentages, and calculateCost turns chosen target percentages into an MS price.
 * startResupply checks the rider, the depot and the supplies, then stores a timed session in
 * ACTIVE_RESUPPLIES. tickResupplies advances each session once per call, cancels it if the player,
 * vehicle or depot range is lost, and at the end spends the supplies, fills the tank, reloads the
 * guns through reflection and reports back over the mod channel.
 */
package com.eltavel.compat;

import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.MapBase;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSupplySyncPacket;
import com.eltavel.network.FLPVVehicleResupplyResultPacket;
import com.eltavel.server.FLPVBases;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVServerPoints;
import com.eltavel.server.FLPVSupply;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mcinterface1201.WrapperEntity;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.items.components.AItemPack;
import minecrafttransportsimulator.items.instances.ItemBullet;
import minecrafttransportsimulator.mcinterface.InterfaceManager;
import minecrafttransportsimulator.packets.instances.PacketFluidTankChange;
import minecrafttransportsimulator.packets.instances.PacketPartGun;
import minecrafttransportsimulator.packloading.PackParser;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

/**
 * MTS vehicle fuel/rearm compatibility at AMMO depots.
 *
 * <p>The existing {@link EntityVehicleF_Physics#fuelTank} is read and replenished through MTS' own
 * methods/packets, guns are reloaded via reflection.  Server-authoritative supply is spent once for
 * the whole operation when servicing completes.
 */
public final class FLPVVehicleResupplyCompat {
    /**
     * Sessions keyed by vehicle UUID, so a vehicle can have only one at a time; startResupply adds
     * entries and tickResupplies removes them, and the concurrent map lets entries be removed
     * while its values are being iterated.
     */
    public static final Map<UUID, ActiveResupply> ACTIVE_RESUPPLIES = new ConcurrentHashMap<>();

    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private FLPVVehicleResupplyCompat() {
    }

    /**
     * Возвращает технику, в которой сидит игрок.  Игрок может сидеть как на самом
     * {@link EntityVehicleF_Physics}, так и на дочерней {@link APart}; во втором случае
     * возвращаем родительский корпус.
     */
    public static EntityVehicleF_Physics getPlayerVehicle(Player sp){
        // Any Throwable from the wrapper lookup yields null, so callers treat a failed lookup the
        // same as "not riding a vehicle".
        if(sp == null) return null;
        try {
            AEntityB_Existing riding = WrapperEntity.getWrapperFor(sp).getEntityRiding();
            if (riding instanceof APart part) {
                return part.vehicleOn;
            }
            return riding instanceof EntityVehicleF_Physics vehicle ? vehicle : null;
        } catch(Throwable ignored){
            return null;
        }
    }

    /** Current integer snapshot for the vehicle menu. */
    public static VehicleStatus getStatus(EntityVehicleF_Physics vehicle){
        if(vehicle == null) return null;
        // Capacity comes first from the motorized definition, then from the tank's maximum, and
        // only then defaults to 10000.
        int fuelCap = vehicle.definition != null && vehicle.definition.motorized != null ? vehicle.definition.motorized.fuelCapacity : (vehicle.fuelTank != null ? vehicle.fuelTank.getMaxLevel() : 10000);
        int curFuel = vehicle.fuelTank != null ? (int) Math.round(vehicle.fuelTank.getFluidLevel()) : 0;
        // A zero capacity counts as full; for example 2500 of 10000 mB rounds to 25%.
        int fuelPct = fuelCap > 0 ? clampPercent((int) Math.round((double) curFuel / (double) fuelCap * 100.0)) : 100;

        int mainAmmoCur = 0, mainAmmoMax = 0;
        int specAmmoCur = 0, specAmmoMax = 0;
        boolean hasMain = false, hasSpec = false;

        if(vehicle.allParts != null){
            for(APart part : vehicle.allParts){
                if(part instanceof PartGun gun && gun.definition != null && gun.definition.gun != null){
                    int cap = gun.definition.gun.capacity;
                    if(cap <= 0) continue;
                    // The reflective count is clamped to 0..capacity so a bad read cannot push a
                    // percentage past 100.
                    int loaded = Math.min(cap, Math.max(0, getLoadedBulletCount(gun)));

                    // Heuristic split between main guns and special weapons
                    boolean isSpecial = isSpecialWeapon(gun);
                    // Guns are summed per category, so two 100-round guns holding 50 and 100 show
                    // as 150 of 200, which rounds to 75%.
                    if(isSpecial){
                        hasSpec = true;
                        specAmmoMax += cap;
                        specAmmoCur += loaded;
                    } else {
                        hasMain = true;
                        mainAmmoMax += cap;
                        mainAmmoCur += loaded;
                    }
                }
            }
        }

        // A category with no guns reads 100% but is left out of the overall average below.
        int mainPct = hasMain && mainAmmoMax > 0 ? clampPercent((int) Math.round((double) mainAmmoCur / (double) mainAmmoMax * 100.0)) : 100;
        int specPct = hasSpec && specAmmoMax > 0 ? clampPercent((int) Math.round((double) specAmmoCur / (double) specAmmoMax * 100.0)) : 100;

        // Fuel always counts as one category; with fuel at 25%, main at 50% and no special guns,
        // the average is (25 + 50) / 2 = 37 after integer division.
        int categories = 1 + (hasMain ? 1 : 0) + (hasSpec ? 1 : 0);
        int totalPct = fuelPct + (hasMain ? mainPct : 0) + (hasSpec ? specPct : 0);
        int overallPct = totalPct / categories;

        // Display name falls back from the sub-definition name to the system name and then to a
        // fixed default.
        String vName = "Техника";
        if(vehicle.subDefinition != null && vehicle.subDefinition.name != null && !vehicle.subDefinition.name.isBlank()) {
            vName = vehicle.subDefinition.name;
        } else if(vehicle.definition != null && vehicle.definition.systemName != null) {
            vName = vehicle.definition.systemName;
        }

        return new VehicleStatus(
                vehicle.uniqueUUID, vName,
                curFuel, fuelCap, fuelPct,
                mainAmmoCur, mainAmmoMax, mainPct, hasMain,
                specAmmoCur, specAmmoMax, specPct, hasSpec,
                overallPct
        );
    }

    /**
     * Marks a gun as special when its diameter is at least 35 or its lower-cased system name
     * contains any of the listed substrings; any other gun, including one without a gun
     * definition, counts as main.
     */
    public static boolean isSpecialWeapon(PartGun gun) {
        if(gun.definition == null || gun.definition.gun == null) return false;
        double dia = gun.definition.gun.diameter;
        String sysName = gun.definition.systemName != null ? gun.definition.systemName.toLowerCase() : "";
        // Крупный калибр, ракеты, бомбы и пилоны
        return dia >= 35.0 || sysName.contains("rocket") || sysName.contains("missile") 
                || sysName.contains("bomb") || sysName.contains("pylon") || sysName.contains("hellfire")
                || sysName.contains("ataka") || sysName.contains("s8") || sysName.contains("s13")
                || sysName.contains("fab") || sysName.contains("turr");
    }

    /**
     * Tries three sources in turn: a single private int count, then the sum of a private
     * per-bullet count list, then full capacity if some bullet was last loaded, otherwise 0.
     */
    private static int getLoadedBulletCount(PartGun gun) {
        try {
            Field field = PartGun.class.getDeclaredField("loadedBulletCount");
            field.setAccessible(true);
            return (Integer) field.get(gun);
        } catch (Throwable ignored) {
            try {
                Field field = PartGun.class.getDeclaredField("loadedBulletCounts");
                field.setAccessible(true);
                java.util.List<Integer> counts = (java.util.List<Integer>) field.get(gun);
                if (counts != null) {
                    int sum = 0;
                    for (int c : counts) sum += c;
                    return sum;
                }
            } catch (Throwable ignored2) {
            }
            try {
                // This last fallback only tells loaded from empty, reporting a gun with any
                // last-loaded bullet as completely full.
                return gun.lastLoadedBullet != null ? gun.definition.gun.capacity : 0;
            } catch (Throwable ignored3) {
                return 0;
            }
        }
    }

    public static CostBreakdown calculateCost(VehicleStatus status, int targetFuel, int targetMain, int targetSpec) {
        // A null status costs nothing, so startResupply's zero-cost branch would then report the
        // vehicle as already full.
        if (status == null) return new CostBreakdown(0, 0, 0, 0);

        // 1. Fuel cost (1 MS for 150 mB)
        int fuelToAdd = Math.max(0, (int) Math.round(((double) targetFuel / 100.0) * status.fuelMax - (double) status.fuelCurrent));
        // Integer division rounds down with a floor of 1 MS: 7500 mB costs 50 MS, and 100 mB still
        // costs 1 MS.
        int fuelCost = fuelToAdd > 0 ? Math.max(1, fuelToAdd / 150) : 0;

        // 2. Main Ammo cost: 1 MS supplies 45 rounds/shells of main guns
        int mainToAdd = status.hasMainAmmo ? Math.max(0, (int) Math.round(((double) targetMain / 100.0) * status.mainAmmoMax - (double) status.mainAmmoCurrent)) : 0;
        // Rounds up per started 45 rounds, so 90 rounds cost 2 MS and 91 cost 3 MS.
        int mainCost = mainToAdd > 0 ? Math.max(1, (int) Math.ceil((double) mainToAdd / 45.0)) : 0;

        // 3. Special Ammo cost (8 MS per 3 rounds)
        int specToAdd = status.hasSpecialAmmo ? Math.max(0, (int) Math.round(((double) targetSpec / 100.0) * status.specialAmmoMax - (double) status.specialAmmoCurrent)) : 0;
        // Rounds up after multiplying by 8/3, so 4 special rounds cost ceil(32/3) = 11 MS; any
        // positive amount costs at least 3 MS, so no floor of 1 is needed.
        int specCost = specToAdd > 0 ? (int) Math.ceil(((double) specToAdd * 8.0) / 3.0) : 0;

        int total = fuelCost + mainCost + specCost;
        return new CostBreakdown(fuelCost, mainCost, specCost, total);
    }

    /**
     * Resolves a position to a supply zone key in priority order: inside a base rectangle, then
     * inside a capture point circle, and otherwise the nearest base centre or point; with no bases
     * and no points it returns "BASE_RED".
     */
    public static String getZoneKeyForPos(double x, double z) {
        for(MapBase base : FLPVBases.all()){
            if(x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()){
                return base.team() == MapBase.Team.RED ? "BASE_RED" : "BASE_BLUE";
            }
        }
        for(CapturePoint point : FLPVServerPoints.all()){
            double dx = x - point.x(), dz = z - point.z();
            // Squared distances are compared against the squared radius, which avoids a square
            // root.
            if(dx * dx + dz * dz <= point.radius() * point.radius()) return "P_" + Character.toUpperCase(point.letter());
        }
        double bestDist = Double.POSITIVE_INFINITY; String bestKey = "BASE_RED";
        for(MapBase base : FLPVBases.all()){
            double dx = x - base.centerX(), dz = z - base.centerZ(); double dist = dx * dx + dz * dz;
            if(dist < bestDist){ bestDist = dist; bestKey = base.team() == MapBase.Team.RED ? "BASE_RED" : "BASE_BLUE"; }
        }
        for(CapturePoint point : FLPVServerPoints.all()){
            double dx = x - point.x(), dz = z - point.z(); double dist = dx * dx + dz * dz;
            // Points are compared after bases with a strict "<", so on an exact tie the base
            // already chosen is kept.
            if(dist < bestDist){ bestDist = dist; bestKey = "P_" + Character.toUpperCase(point.letter()); }
        }
        return bestKey;
    }

    /** Start a new servicing state with a dynamic timer. */
    public static ResupplyResult startResupply(ServerPlayer sp, UUID vehicleId, int targetFuel, int targetMain, int targetSpec){
        // Each failure returns success=false with no status except where one has already been
        // computed.
        if(sp == null) return new ResupplyResult(false, false, 0, "Игрок не найден.", null);
        // Targets are clamped to 0..100 before any cost or timing maths.
        targetFuel = clampPercent(targetFuel);
        targetMain = clampPercent(targetMain);
        targetSpec = clampPercent(targetSpec);
        EntityVehicleF_Physics vehicle = getPlayerVehicle(sp);
        // A null vehicleId skips the match check and accepts whatever vehicle the player is
        // riding.
        if(vehicle == null || (vehicleId != null && !vehicleId.equals(vehicle.uniqueUUID))) return new ResupplyResult(false, false, 0, "Вы не находитесь в указанной технике.", null);
        if(vehicle.outOfHealth) return new ResupplyResult(false, false, 0, "Техника уничтожена и не подлежит обслуживанию.", null);

        FLPVBuild.PlacedStructureState depot = null;
        // The shared PLACED list is iterated while holding its own monitor.
        synchronized (FLPVBuild.PLACED) {
            for(FLPVBuild.PlacedStructureState placed : FLPVBuild.PLACED){
                if(placed.structure == FLPVStructures.AMMO && placed.complete()){
                    double dx = vehicle.position.x - placed.x, dy = vehicle.position.y - placed.y, dz = vehicle.position.z - placed.z;
                    // 400 is 20 squared, a full 3D distance of 20 blocks; the first complete AMMO
                    // structure in range is used.
                    if(dx * dx + dy * dy + dz * dz <= 400.0){ depot = placed; break; }
                }
            }
        }
        if(depot == null) return new ResupplyResult(false, false, 0, "Техника должна находиться рядом с пунктом боепитания (до 20м).", null);

        // Supplies are charged to the zone of the depot, not the zone of the vehicle.
        String zone = getZoneKeyForPos(depot.x, depot.z);
        VehicleStatus status = getStatus(vehicle);
        CostBreakdown cost = calculateCost(status, targetFuel, targetMain, targetSpec);

        // A zero total is reported as success without a session (started=false), with the current
        // status attached.
        if(cost.totalMS() <= 0) return new ResupplyResult(true, false, 0, "Техника уже полностью укомплектована по выбранным параметрам.", status);

        int availableMS = FLPVSupply.get(zone);
        // The supply shortage is ignored when sp.m_7500_() returns true.
        if(availableMS < cost.totalMS() && !sp.m_7500_()){
            return new ResupplyResult(false, false, 0, "Недостаточно Supplies точки (требуется " + cost.totalMS() + " MS, доступно " + availableMS + " MS).", status);
        }

        // This check comes after pricing, so a duplicate request still gets an error message
        // rather than a second session.
        if(ACTIVE_RESUPPLIES.containsKey(vehicle.uniqueUUID)){
            return new ResupplyResult(false, false, 0, "Техника уже проходит обслуживание.", status);
        }

        // Dynamic processing time formula:
        // Base period: 20 ticks (1 second)
        // Complete replenishment: 600 ticks (30 seconds)
        // We calculate average replenishment ratio based on targets
        double fuelReplRatio = status.fuelMax > 0 ? (double)(targetFuel - status.fuelPct) / 100.0 : 0.0;
        double mainReplRatio = status.hasMainAmmo && status.mainAmmoMax > 0 ? (double)(targetMain - status.mainAmmoPct) / 100.0 : 0.0;
        double specReplRatio = status.hasSpecialAmmo && status.specialAmmoMax > 0 ? (double)(targetSpec - status.specialAmmoPct) / 100.0 : 0.0;

        double avgReplRatio = 0.0;
        int activeCategories = 1 + (status.hasMainAmmo ? 1 : 0) + (status.hasSpecialAmmo ? 1 : 0);
        // The divisor matches getStatus: fuel plus one per present gun category, so a missing
        // category adds 0 to the sum and nothing to the count.
        avgReplRatio = (Math.max(0, fuelReplRatio) + Math.max(0, mainReplRatio) + Math.max(0, specReplRatio)) / (double)activeCategories;

        // Ranges from 20 to 600 ticks; with fuel 25→100 (0.75) and main 50→100 (0.5) over 2
        // categories, 20 + 580 × 0.625 = 382.5, which rounds to 383.
        int durationTicks = (int)Math.round(20 + (580.0 * Math.max(0.0, Math.min(1.0, avgReplRatio))));

        // The price is fixed here and not recalculated when the session completes.
        ACTIVE_RESUPPLIES.put(vehicle.uniqueUUID, new ActiveResupply(
                sp.m_20148_(), vehicle.uniqueUUID, zone, targetFuel, targetMain, targetSpec,
                cost.totalMS(), durationTicks
        ));

        return new ResupplyResult(true, true, durationTicks, "Начало обслуживания...", status);
    }

    /**
     * Each call advances every live session by one tick; sessions whose timer has not run out send
     * nothing.
     */
    public static void tickResupplies(MinecraftServer server) {
        if(server == null || ACTIVE_RESUPPLIES.isEmpty()) return;
        for(ActiveResupply active : ACTIVE_RESUPPLIES.values()){
            // The player is found by UUID through server.m_6846_().m_11259_; a null result is
            // treated like a disconnect.
            ServerPlayer sp = server.m_6846_().m_11259_(active.playerId);
            EntityVehicleF_Physics vehicle = null;
            if(sp != null) vehicle = getPlayerVehicle(sp);

            // Cancel if player disconnects, leaves vehicle, or vehicle is destroyed
            if(sp == null || vehicle == null || !vehicle.uniqueUUID.equals(active.vehicleId) || vehicle.outOfHealth){
                ACTIVE_RESUPPLIES.remove(active.vehicleId);
                if(sp != null){
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                            new FLPVVehicleResupplyResultPacket(false, false, 0, "Обслуживание прервано (вы покинули технику).", 0, 0, 0, 100));
                }
                continue;
            }

            // Must still be at a complete AMMO depot while servicing
            boolean atDepot = false;
            synchronized (FLPVBuild.PLACED) {
                for(FLPVBuild.PlacedStructureState placed : FLPVBuild.PLACED){
                    if(placed.structure == FLPVStructures.AMMO && placed.complete()){
                        double dx = vehicle.position.x - placed.x, dy = vehicle.position.y - placed.y, dz = vehicle.position.z - placed.z;
                        if(dx * dx + dy * dy + dz * dz <= 400.0){ atDepot = true; break; }
                    }
                }
            }
            if(!atDepot){
                ACTIVE_RESUPPLIES.remove(active.vehicleId);
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new FLPVVehicleResupplyResultPacket(false, false, 0, "Обслуживание прервано (техника отъехала от пункта боепитания).", 0, 0, 0, 100));
                continue;
            }

            active.elapsedTicks++;
            // Completion happens on the call where elapsedTicks reaches totalTicks, e.g. the 383rd
            // call for a 383-tick session.
            if(active.elapsedTicks >= active.totalTicks){
                // Final check of supplies before completing
                VehicleStatus status = getStatus(vehicle);
                int availableMS = FLPVSupply.get(active.zoneKey);
                if(availableMS < active.costMS && !sp.m_7500_()){
                    ACTIVE_RESUPPLIES.remove(active.vehicleId);
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                            new FLPVVehicleResupplyResultPacket(false, false, 0, "Обслуживание отменено (недостаточно Supplies точки).", status.fuelPct, status.mainAmmoPct, status.specialAmmoPct, status.overallReadinessPct));
                    continue;
                }

                // Deduct supplies
                if(!sp.m_7500_()){
                    FLPVSupply.spend(active.zoneKey, active.costMS);
                    FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new FLPVSupplySyncPacket(FLPVSupply.snapshot()));
                }

                // Process physical replenishment!
                double targetFuelExact = (active.targetFuelPct / 100.0) * status.fuelMax;
                double addedFuel = Math.max(0, targetFuelExact - (vehicle.fuelTank != null ? vehicle.fuelTank.getFluidLevel() : 0.0));
                if(addedFuel > 0 && vehicle.fuelTank != null){
                    String fluidToFill = vehicle.fuelTank.getFluid();
                    String fluidModToFill = vehicle.fuelTank.getFluidMod();
                    // An empty tank has no fluid recorded, so these fixed names are used as
                    // defaults for the fill call.
                    if(fluidToFill == null || fluidToFill.isBlank()) fluidToFill = "lava";
                    if(fluidModToFill == null || fluidModToFill.isBlank()) fluidModToFill = "mts";
                    vehicle.fuelTank.fill(fluidToFill, fluidModToFill, addedFuel, true);
                    // The fill happens on the server and this packet sends the added amount to all
                    // clients.
                    InterfaceManager.packetInterface.sendToAllClients(new PacketFluidTankChange(vehicle.fuelTank, addedFuel));
                }

                // Replenish ammunition
                if(vehicle.allParts != null){
                    for(APart part : vehicle.allParts){
                        if(part instanceof PartGun gun && gun.definition != null && gun.definition.gun != null){
                            int cap = gun.definition.gun.capacity;
                            if(cap <= 0) continue;

                            boolean isSpecial = isSpecialWeapon(gun);
                            int targetPct = isSpecial ? active.targetSpecPct : active.targetMainPct;
                            // Each gun is set to its own share of capacity, e.g. 50% of a 30-round
                            // gun is 15; that can also lower a gun that held more, while a target
                            // of 0 leaves the gun untouched.
                            int targetRounds = (int) Math.round((double) targetPct / 100.0 * (double) cap);

                            // A gun that never loaded anything gets the first compatible pack
                            // bullet; guns with no match are skipped.
                            ItemBullet loadedBullet = gun.lastLoadedBullet != null ? gun.lastLoadedBullet : findMatchingBullet(gun);
                            if(loadedBullet != null && targetRounds > 0) {
                                instantlyLoadGun(gun, loadedBullet, targetRounds);
                            }
                        }
                    }
                }

                // Success! Remove active session
                ACTIVE_RESUPPLIES.remove(active.vehicleId);

                VehicleStatus updatedStatus = getStatus(vehicle);
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        new FLPVVehicleResupplyResultPacket(true, false, 0, "Обслуживание техники успешно завершено! Списано: " + active.costMS + " MS.",
                                updatedStatus.fuelPct, updatedStatus.mainAmmoPct, updatedStatus.specialAmmoPct, updatedStatus.overallReadinessPct));
            }
        }
    }

    /**
     * Replaces the gun's whole loaded and reloading state with a single entry of targetCount
     * rounds of the given bullet, so mixed or queued bullet types are dropped; any exception is
     * printed and swallowed.
     */
    public static void instantlyLoadGun(PartGun gun, ItemBullet bullet, int targetCount) {
        if (gun == null || bullet == null || targetCount <= 0) return;
        try {
            // Using reflection to access private fields:
            // loadedBullets, loadedBulletCounts, reloadingBullets, reloadingBulletCounts, reloadingBulletCount,
            // reloadStartTimeRemaining, reloadMainTimeRemaining, reloadEndTimeRemaining, loadedBulletCount
            Field fLoadedBullets = PartGun.class.getDeclaredField("loadedBullets");
            fLoadedBullets.setAccessible(true);
            java.util.List<ItemBullet> loadedBullets = (java.util.List<ItemBullet>) fLoadedBullets.get(gun);

            Field fLoadedCounts = PartGun.class.getDeclaredField("loadedBulletCounts");
            fLoadedCounts.setAccessible(true);
            java.util.List<Integer> loadedCounts = (java.util.List<Integer>) fLoadedCounts.get(gun);

            Field fReloadingBullets = PartGun.class.getDeclaredField("reloadingBullets");
            fReloadingBullets.setAccessible(true);
            java.util.List<ItemBullet> reloadingBullets = (java.util.List<ItemBullet>) fReloadingBullets.get(gun);

            Field fReloadingCounts = PartGun.class.getDeclaredField("reloadingBulletCounts");
            fReloadingCounts.setAccessible(true);
            java.util.List<Integer> reloadingCounts = (java.util.List<Integer>) fReloadingCounts.get(gun);

            // Clear old loaded and reloading bullet queues
            gun.clearBullets();
            reloadingBullets.clear();
            reloadingCounts.clear();
            Field fReloadingCount = PartGun.class.getDeclaredField("reloadingBulletCount");
            fReloadingCount.setAccessible(true);
            fReloadingCount.set(gun, 0);

            // Reset reload parameters
            gun.isReloading = false;
            Field fReloadStartRemaining = PartGun.class.getDeclaredField("reloadStartTimeRemaining");
            fReloadStartRemaining.setAccessible(true);
            fReloadStartRemaining.set(gun, 0);

            Field fReloadMainRemaining = PartGun.class.getDeclaredField("reloadMainTimeRemaining");
            fReloadMainRemaining.setAccessible(true);
            fReloadMainRemaining.set(gun, 0);

            Field fReloadEndRemaining = PartGun.class.getDeclaredField("reloadEndTimeRemaining");
            fReloadEndRemaining.setAccessible(true);
            fReloadEndRemaining.set(gun, 0);

            // Add exactly the requested bullets immediately
            loadedBullets.add(bullet);
            loadedCounts.add(targetCount);

            // Set loadedBulletCount field
            Field fLoadedBulletCount = PartGun.class.getDeclaredField("loadedBulletCount");
            fLoadedBulletCount.setAccessible(true);
            fLoadedBulletCount.set(gun, targetCount);

            // Synchronize the loaded bullet with the gun
            gun.lastLoadedBullet = bullet;

            // Only the server side broadcasts the new load; client-side calls change the local gun
            // alone.
            if (!gun.world.isClient()) {
                InterfaceManager.packetInterface.sendToAllClients(new PacketPartGun(gun, bullet, targetCount));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Immediate client-side synchronization of guns inside the player's vehicle. */
    public static void clientSyncVehicleGuns(UUID vehicleId, int targetMain, int targetSpec) {
        // The client-only class is reached through the nested class only when the running
        // distribution is the client, so dedicated servers do not touch it.
        if(FMLEnvironment.dist.isClient()) {
            ClientImpl.clientSyncVehicleGuns(vehicleId, targetMain, targetSpec);
        }
    }

    /**
     * Applies the same per-gun percentage rule as tickResupplies to the vehicle the local player
     * rides, and returns early when mc.f_91074_ is null or rides a different vehicle.
     */
    private static class ClientImpl {
        private static void clientSyncVehicleGuns(UUID vehicleId, int targetMain, int targetSpec) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            EntityVehicleF_Physics vehicle = getPlayerVehicle(mc.f_91074_);
            if (vehicle == null || !vehicle.uniqueUUID.equals(vehicleId)) return;
            if (vehicle.allParts != null) {
                for (APart part : vehicle.allParts) {
                    if (!(part instanceof PartGun gun)) continue;
                    if (gun.definition == null || gun.definition.gun == null) continue;
                    int cap = gun.definition.gun.capacity;
                    if (cap <= 0) continue;

                    boolean isSpecial = isSpecialWeapon(gun);
                    int targetPct = isSpecial ? targetSpec : targetMain;
                    int targetRounds = (int) Math.round((double) targetPct / 100.0 * (double) cap);

                    ItemBullet loadedBullet = gun.lastLoadedBullet != null ? gun.lastLoadedBullet : findMatchingBullet(gun);
                    if (loadedBullet != null && targetRounds > 0) {
                        instantlyLoadGun(gun, loadedBullet, targetRounds);
                    }
                }
            }
        }
    }

    /**
     * Returns the first pack bullet whose diameter equals the gun's and whose case length lies
     * inside the gun's inclusive range; which bullet wins depends on the order PackParser returns
     * items, and any error gives null.
     */
    private static ItemBullet findMatchingBullet(PartGun gun) {
        if (gun == null || gun.definition == null || gun.definition.gun == null) return null;
        try {
            for (AItemPack<?> item : PackParser.getAllPackItems()) {
                if (item instanceof ItemBullet bullet) {
                    if (bullet.definition != null && bullet.definition.bullet != null) {
                        if (bullet.definition.bullet.diameter == gun.definition.gun.diameter &&
                            bullet.definition.bullet.caseLength >= gun.definition.gun.minCaseLength &&
                            bullet.definition.bullet.caseLength <= gun.definition.gun.maxCaseLength) {
                            return bullet;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Bounds a value to the inclusive 0..100 range, e.g. 130 becomes 100 and −5 becomes 0.
     */
    private static int clampPercent(int value) { return Math.max(0, Math.min(100, value)); }

    /**
     * MS price per category, with the sum in totalMS.
     */
    public record CostBreakdown(int fuelMS, int mainAmmoMS, int specialAmmoMS, int totalMS) {}
    public record VehicleStatus(UUID vehicleId, String vehicleName, int fuelCurrent, int fuelMax, int fuelPct, int mainAmmoCurrent, int mainAmmoMax, int mainAmmoPct, boolean hasMainAmmo, int specialAmmoCurrent, int specialAmmoMax, int specialAmmoPct, boolean hasSpecialAmmo, int overallReadinessPct) {}
    /**
     * success with started=false means nothing needed doing, while started=true carries the
     * session length in ticks.
     */
    public record ResupplyResult(boolean success, boolean started, int durationTicks, String message, VehicleStatus updatedStatus) {}
    /**
     * One pending service: who asked, which vehicle, which zone pays, the target percentages, the
     * price fixed at start and the tick length.
     */
    public static class ActiveResupply {
        public final UUID playerId, vehicleId; public final String zoneKey;
        public final int targetFuelPct, targetMainPct, targetSpecPct, costMS, totalTicks;
        /**
         * The only mutable field; tickResupplies increments it once per call until it reaches
         * totalTicks.
         */
        public int elapsedTicks;
        public ActiveResupply(UUID playerId, UUID vehicleId, String zoneKey, int targetFuelPct, int targetMainPct, int targetSpecPct, int costMS, int totalTicks) {
            this.playerId = playerId; this.vehicleId = vehicleId; this.zoneKey = zoneKey;
            this.targetFuelPct = targetFuelPct; this.targetMainPct = targetMainPct; this.targetSpecPct = targetSpecPct;
            this.costMS = costMS; this.totalTicks = totalTicks; this.elapsedTicks = 0;
        }
    }
}
