/*
 * Connects server code to MTS vehicles: it finds the vehicle a player rides, seats a player in a
 * leader's vehicle, and spawns a vehicle for a player after rank, ground and clearance checks.
 * isVehicleFull and mountInFreeSeat both start from getRiddenVehicle and look for seats through
 * findFreeSeat. spawnVehicle builds and spawns the vehicle, adds default parts through
 * populateAllParts, records the player's team in FLPVServerEvents.VEHICLE_TEAMS and tops up the
 * fuel. Outcomes come back as MountResult or SpawnResult values. Throwables raised inside the MTS
 * calls are caught rather than propagated.
 */
package com.eltavel.compat;

import com.eltavel.data.FLPVTeam;
import com.eltavel.server.FLPVLevels;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVTeams;

import java.util.ArrayList;
import java.util.List;

import mcinterface1201.WrapperEntity;
import mcinterface1201.WrapperPlayer;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartEngine;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.InterfaceManager;
import minecrafttransportsimulator.packets.instances.PacketFluidTankChange;
import minecrafttransportsimulator.packloading.PackParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;

public final class MtsVehicleSpawnCompat {

    private MtsVehicleSpawnCompat() {
    }

    /**
     * This is true only when the leader rides an MTS vehicle that has no free seat. A leader who
     * is not in a vehicle gives false.
     */
    public static boolean isVehicleFull(ServerPlayer leader) {
        EntityVehicleF_Physics vehicle = getRiddenVehicle(leader);
        return vehicle != null && findFreeSeat(vehicle) == null;
    }

    /**
     * Steps run in a fixed order: find the leader's vehicle, pick a seat, move the player with
     * m_8999_ to the leader's coordinates if their m_284548_ values differ, dismount the player
     * from any current ride, then seat them. A false return from setRider maps to FULL, and any
     * throwable maps to FAILED.
     */
    public static MountResult mountInFreeSeat(ServerPlayer player, ServerPlayer leader) {
        EntityVehicleF_Physics vehicle = getRiddenVehicle(leader);
        if (vehicle == null) {
            return MountResult.NOT_IN_MTS_VEHICLE;
        }
        PartSeat freeSeat = findFreeSeat(vehicle);
        if (freeSeat == null) {
            return MountResult.FULL;
        }
        try {
            if (player.m_284548_() != leader.m_284548_()) {
                player.m_8999_(leader.m_284548_(), leader.m_20185_(), leader.m_20186_(), leader.m_20189_(), player.m_146908_(), player.m_146909_());
            }
            WrapperEntity playerWrapper = WrapperEntity.getWrapperFor(player);
            AEntityB_Existing currentRiding = playerWrapper.getEntityRiding();
            if (currentRiding != null) {
                currentRiding.removeRider();
            }
            return freeSeat.setRider(playerWrapper, true) ? MountResult.MOUNTED : MountResult.FULL;
        } catch (Throwable ignored) {
            return MountResult.FAILED;
        }
    }

    public static EntityVehicleF_Physics getRiddenVehicle(ServerPlayer player) {
        // Returns null without touching MTS wrappers when the "mts" mod is absent or the player is
        // null.
        if (!ModList.get().isLoaded("mts") || player == null) {
            return null;
        }
        try {
            AEntityB_Existing riding = WrapperEntity.getWrapperFor(player).getEntityRiding();
            // Riding a part, such as a seat, resolves to the vehicle that part is on. Riding a
            // vehicle directly returns it, and anything else gives null.
            if (riding instanceof APart riddenPart) {
                return riddenPart.vehicleOn;
            }
            return riding instanceof EntityVehicleF_Physics vehicle ? vehicle : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static SpawnResult spawnVehicle(ServerPlayer player, String registryName, String subName,
                                           double x, double y, double z, float yaw) {
        if (player == null || !ModList.get().isLoaded("mts")) {
            return SpawnResult.error("Immersive Vehicles не загружен.");
        }
        // Length caps are 96 characters for the registry name and 64 for the sub name. The
        // registry name must be "pack:system" with both halves non-blank; for example, "abc:truck"
        // passes, while "abc:" and "truck" fail.
        if (registryName == null || subName == null || registryName.length() > 96 || subName.length() > 64) {
            return SpawnResult.error("Некорректный ID техники.");
        }
        String[] id = registryName.split(":", 2);
        if (id.length != 2 || id[0].isBlank() || id[1].isBlank()) {
            return SpawnResult.error("Некорректный ID техники.");
        }
        try {
            ItemVehicle item = PackParser.getItem(id[0], id[1], subName);
            // Sub-name fallback: "default" in any case retries with an empty sub name, and an
            // empty sub name retries with "default".
            if (item == null && subName.equalsIgnoreCase("default")) {
                item = PackParser.getItem(id[0], id[1], "");
            } else if (item == null && subName.isEmpty()) {
                item = PackParser.getItem(id[0], id[1], "default");
            }
            if (item == null) {
                return SpawnResult.error("Техника не найдена в MTS-паках.");
            }
            int requiredRank = FLPVLevels.getRequiredRankForVehicle(item.definition.systemName);
            int playerRank = FLPVLevels.getRankIndex(FLPVLevels.getLevel(player.m_20148_()));
            // Ranks compare as indices, so the player's index must be at least the one required
            // for this vehicle's system name.
            if (playerRank < requiredRank) {
                return SpawnResult.error("Требуется звание: " + FLPVLevels.getRankNameForIndex(requiredRank));
            }
            // Subtracting 0.51 rather than 0.5 keeps a half-block y on the block below. For
            // example, y = 64.5 gives floor(63.99) = 63, and y = 64.0 also gives 63.
            int groundY = (int) Math.floor(y - 0.51);
            BlockPos ground = new BlockPos((int) Math.floor(x), groundY, (int) Math.floor(z));
            BlockState groundState = player.m_9236_().m_8055_(ground);
            if (groundState.m_60812_(player.m_9236_(), ground).m_83281_() || !groundState.m_60783_(player.m_9236_(), ground, Direction.UP)) {
                return SpawnResult.error("Для вызова нужна твёрдая поверхность.");
            }
            int centerX = (int) Math.floor(x);
            int centerZ = (int) Math.floor(z);
            // Checks 100 blocks: a 5 by 5 area centred on the spawn column, from 1 to 4 blocks
            // above the ground. Any block whose m_60812_ shape is not empty rejects the spawn.
            for (int bx = centerX - 2; bx <= centerX + 2; bx++) for (int by = groundY + 1; by <= groundY + 4; by++) for (int bz = centerZ - 2; bz <= centerZ + 2; bz++) {
                BlockPos pos = new BlockPos(bx, by, bz);
                if (!player.m_9236_().m_8055_(pos).m_60812_(player.m_9236_(), pos).m_83281_()) {
                    return SpawnResult.error("Зона вызова перекрыта блоками.");
                }
            }
            AABB spawnArea = new AABB(x - 2.5, y - 0.5, z - 2.5, x + 2.5, y + 3.5, z + 2.5);
            // Living entities other than projectiles inside a 5 by 4 by 5 box block the spawn. The
            // player is passed as the first argument of m_6249_.
            if (!player.m_9236_().m_6249_(player, spawnArea, entity -> !(entity instanceof Projectile) && entity.m_6084_()).isEmpty()) {
                return SpawnResult.error("Зона вызова занята.");
            }

            WrapperWorld world = WrapperWorld.getWrapperFor(player.m_9236_());
            WrapperPlayer owner = WrapperPlayer.getWrapperFor(player);
            EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics(world, owner, item, null);
            vehicle.position.set(x, y, z);
            // Previous position, orientation and motion are set equal to the current values, so
            // the vehicle starts at rest at the chosen point, turned only by yaw.
            vehicle.prevPosition.set(vehicle.position);
            vehicle.orientation.setToAngles(new Point3D(0D, yaw, 0D));
            vehicle.prevOrientation.set(vehicle.orientation);
            vehicle.motion.set(0D, 0D, 0D);
            vehicle.prevMotion.set(vehicle.motion);
            world.spawnEntity(vehicle);
            // Default parts are added after the vehicle is already spawned into the world.
            populateAllParts(vehicle, owner);

            FLPVTeam team = FLPVTeams.teamOf(player);
            // Only playable teams are recorded against the vehicle's UUID.
            if (team.isPlayable()) {
                FLPVServerEvents.VEHICLE_TEAMS.put(vehicle.uniqueUUID, team);
            }
            if (vehicle.fuelTank != null) {
                // Fill the tank with the first engine's fuel type, draining any mismatched fluid first
                String requiredFluid = null;
                // The first engine in allParts order with a non-empty fuel type decides the fluid;
                // if no engine names one, "diesel" is used.
                for (APart part : vehicle.allParts) {
                    if (part instanceof PartEngine engine && engine.definition != null && engine.definition.engine != null &&
                            engine.definition.engine.fuelType != null && !engine.definition.engine.fuelType.isEmpty()) {
                        requiredFluid = engine.definition.engine.fuelType;
                        break;
                    }
                }
                if (requiredFluid == null || requiredFluid.isEmpty()) {
                    requiredFluid = "diesel";
                }
                String currentFluid = vehicle.fuelTank.getFluid();
                if (currentFluid != null && !currentFluid.isEmpty() && !currentFluid.equalsIgnoreCase(requiredFluid)) {
                    try {
                        // The whole current level of a mismatched fluid is drained. A failure here
                        // is ignored, so the fill below is still attempted.
                        vehicle.fuelTank.drain(vehicle.fuelTank.getFluidLevel(), true);
                    } catch (Throwable ignored) {}
                }
                double maxFuel = vehicle.definition != null && vehicle.definition.motorized != null ? (double) vehicle.definition.motorized.fuelCapacity : vehicle.fuelTank.getMaxLevel();
                double currentFuel = vehicle.fuelTank.getFluidLevel();
                // Example: a capacity of 1000 with 250 already in the tank fills 750 and sends 750
                // in the client update packet. A full or overfull tank sends nothing.
                double fuelDelta = maxFuel - currentFuel;
                if (fuelDelta > 0D) {
                    String fluidMod = vehicle.fuelTank.getFluidMod();
                    if (fluidMod == null || fluidMod.isEmpty()) {
                        fluidMod = "mts";
                    }
                    vehicle.fuelTank.fill(requiredFluid, fluidMod, fuelDelta, true);
                    InterfaceManager.packetInterface.sendToAllClients(new PacketFluidTankChange(vehicle.fuelTank, fuelDelta));
                }
            }
            return new SpawnResult(true, "Техника вызвана.");
        } catch (Throwable throwable) {
            // Any throwable during lookup, checks or spawning is logged with both ids and reported
            // to the player as a generic error.
            LogManager.getLogger("flpv").error("Failed to spawn MTS vehicle {} / {}", registryName, subName, throwable);
            return SpawnResult.error("Ошибка создания техники.");
        }
    }

    /**
     * First runs the vehicle's own addPartsPostAddition, then passes over a copy of allParts,
     * because each part's call can grow that list mid-loop. A pass counts as productive if
     * allParts grew. Passes stop after one that adds nothing, or after 10, which covers sub-parts
     * nested up to that depth. Errors from single parts are ignored so the remaining parts still
     * get their turn.
     */
    public static void populateAllParts(EntityVehicleF_Physics vehicle, WrapperPlayer owner) {
        if (vehicle == null) {
            return;
        }
        try {
            vehicle.addPartsPostAddition(owner, null);
        } catch (Throwable ignored) {
        }
        // Keep adding default sub-parts while new ones appear, up to 10 passes
        int depth = 0;
        boolean addedAny;
        do {
            addedAny = false;
            List<APart> currentParts = new ArrayList<>(vehicle.allParts);
            for (APart part : currentParts) {
                int beforeCount = vehicle.allParts.size();
                try {
                    part.addPartsPostAddition(owner, null);
                } catch (Throwable ignored) {
                }
                if (vehicle.allParts.size() > beforeCount) {
                    addedAny = true;
                }
            }
            depth++;
        } while (addedAny && depth < 10);
    }

    /**
     * Returns the first seat in allParts order that is valid, has health left, is active and has
     * no rider. A vehicle that is out of health yields null.
     */
    private static PartSeat findFreeSeat(EntityVehicleF_Physics vehicle) {
        if (vehicle == null || vehicle.outOfHealth || vehicle.allParts == null) {
            return null;
        }
        for (APart part : vehicle.allParts) {
            if (part instanceof PartSeat seat && seat.isValid && !seat.outOfHealth && seat.isActiveVar.isActive && seat.rider == null) {
                return seat;
            }
        }
        return null;
    }

    /**
     * FULL is also returned when a seat found free then refuses the rider.
     */
    public enum MountResult {
        NOT_IN_MTS_VEHICLE,
        MOUNTED,
        FULL,
        FAILED
    }

    /**
     * The message is player-facing text. The error factory is private, so only this class builds
     * failure results.
     */
    public record SpawnResult(boolean success, String message) {
        private static SpawnResult error(String message) {
            return new SpawnResult(false, message);
        }
    }
}
