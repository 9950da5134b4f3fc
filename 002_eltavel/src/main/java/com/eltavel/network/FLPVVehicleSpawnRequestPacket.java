/*
 * Handles a client's request to spawn a chosen vehicle at a given point near a maintenance
 * terminal. On the server thread it runs a fixed chain of checks: authentication, terminal
 * existence, finite coordinates, reach to the terminal, target distance, a block check, a
 * per-player spawn delay, team, configured vehicle match, rank, zone supplies and stock cooldown.
 * Each failed check replies with a message and stops. Stock cooldown, zone supplies and the
 * player's last spawn tick change only after MtsVehicleSpawnCompat reports success. Every path
 * except a missing or unauthenticated sender ends with one FLPVVehicleSpawnResultPacket.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MaintenanceTerminalGeometry;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVTeams;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record FLPVVehicleSpawnRequestPacket(
        long terminalId,
        String registryName,
        String subName,
        double x, double y, double z,
        float yaw
) {
    /**
     * Both limits are used for writing and for reading the two names, so any change must keep
     * encode and decode in step.
     */
    private static final int MAX_REGISTRY_NAME = 96;
    private static final int MAX_SUB_NAME = 64;

    public static void encode(FLPVVehicleSpawnRequestPacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.terminalId);
        buf.m_130072_(pkt.registryName, MAX_REGISTRY_NAME);
        buf.m_130072_(pkt.subName, MAX_SUB_NAME);
        buf.writeDouble(pkt.x);
        buf.writeDouble(pkt.y);
        buf.writeDouble(pkt.z);
        buf.writeFloat(pkt.yaw);
    }

    public static FLPVVehicleSpawnRequestPacket decode(FriendlyByteBuf buf) {
        return new FLPVVehicleSpawnRequestPacket(
                buf.readLong(),
                buf.m_130136_(MAX_REGISTRY_NAME),
                buf.m_130136_(MAX_SUB_NAME),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat()
        );
    }

    public static void handle(FLPVVehicleSpawnRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A missing or unauthenticated sender is dropped silently, with no result packet sent
            // back.
            if (sender == null || !FLPVAuthStorage.isAuthenticated(sender.m_20148_())) return;

            FLPVBuild.MaintenanceTerminal terminal = FLPVBuild.maintenanceTerminal(pkt.terminalId());
            if (terminal == null) {
                sendResult(sender, false, "Пункт техобслуживания не найден.");
                return;
            }

            // NaN or infinite coordinates or yaw are refused before any arithmetic or block lookup
            // uses them. The reply reuses the not-found message.
            if (!Double.isFinite(pkt.x()) || !Double.isFinite(pkt.y()) || !Double.isFinite(pkt.z()) || !Float.isFinite(pkt.yaw())) {
                sendResult(sender, false, "Пункт техобслуживания не найден.");
                return;
            }

            net.minecraft.world.phys.Vec3 terminalPoint = MaintenanceTerminalGeometry.interactionCenter(
                    terminal.x(), terminal.y(), terminal.z(), terminal.rotationQuarter());
            // The reference point is the player position raised by half of m_20206_. It is
            // compared with the terminal's interaction center through m_82557_, and any value
            // above 64.0 ends the request.
            net.minecraft.world.phys.Vec3 eye = sender.m_20182_().m_82520_(0.0D, sender.m_20206_() * 0.5D, 0.0D);
            if (eye.m_82557_(terminalPoint) > 64.0D) {
                sendResult(sender, false, "Вы отошли от терминала.");
                return;
            }

            double dx = pkt.x() - terminal.x();
            double dz = pkt.z() - terminal.z();
            // The horizontal radius is tested on squared distance, so no square root is needed.
            // For example, dx 12 and dz 16 give 144 + 256 = 400 and pass, while dz 17 gives 433
            // and fails, matching the 20-block message.
            if (dx * dx + dz * dz > 400.0D) {
                sendResult(sender, false, "Техника должна быть размещена не дальше 20 блоков от пункта технического обслуживания.");
                return;
            }
            // The vertical offset is checked on its own and allows up to 32 blocks above or below
            // the terminal.
            if (Math.abs(pkt.y() - terminal.y()) > 32.0D) {
                sendResult(sender, false, "Место вызова недоступно.");
                return;
            }

            // The target block position is checked through m_46805_ on the sender's level before
            // anything is spawned.
            if (!sender.m_9236_().m_46805_(net.minecraft.core.BlockPos.m_274561_(pkt.x(), pkt.y(), pkt.z()))) {
                sendResult(sender, false, "Место вызова недоступно.");
                return;
            }

            long gameTime = sender.m_9236_().m_46467_();
            long lastSpawn = sender.getPersistentData().m_128454_("flpvVehicleSpawnTick");
            // A stored tick of 0 counts as no earlier spawn. Otherwise a spawn at tick 1000 blocks
            // the next one until tick 1020: at tick 1015, 15 < 20, so the request is refused.
            if (lastSpawn > 0L && gameTime - lastSpawn < 20L) {
                sendResult(sender, false, "Подождите перед следующим вызовом.");
                return;
            }

            // The placed structure is looked up by the same id to read its team and structure
            // type.
            FLPVBuild.PlacedStructureState terminalStruct = FLPVBuild.findPlacedById(pkt.terminalId());
            if (terminalStruct == null) {
                sendResult(sender, false, "Пункт техобслуживания не найден.");
                return;
            }

            FLPVTeam senderTeam = FLPVTeams.teamOf(sender);
            // A terminal with team NONE is open to anyone. Otherwise the sender's team must match,
            // unless m_7500_ is true.
            if (terminalStruct.team != FLPVTeam.NONE && senderTeam != terminalStruct.team && !sender.m_7500_()) {
                sendResult(sender, false, "Это терминал чужой стороны!");
                return;
            }

            // A neutral terminal serves the sender's own side. HELIPAD structures offer AIR
            // vehicles and all others offer LAND.
            FLPVTeam side = terminalStruct.team != FLPVTeam.NONE ? terminalStruct.team : senderTeam;
            String category = terminalStruct.structure == FLPVStructures.HELIPAD ? "AIR" : "LAND";
            String sideStr = side.configName();

            com.eltavel.server.FLPVVehicleTerminalManager.VehicleConfig found = null;
            for (com.eltavel.server.FLPVVehicleTerminalManager.VehicleConfig cfg : com.eltavel.server.FLPVVehicleTerminalManager.getConfiguredVehicles()) {
                // Matching is case-insensitive and requires the side and the terminal's category.
                if (cfg.registryName.equalsIgnoreCase(pkt.registryName())
                        && cfg.subName.equalsIgnoreCase(pkt.subName())
                        && cfg.side != null && cfg.side.equalsIgnoreCase(sideStr)
                        && cfg.category.equalsIgnoreCase(category)) {
                    found = cfg;
                    break;
                }
            }

            // The first matching config wins. A config marked unavailable is refused the same way
            // as a missing one.
            if (found == null || !found.available) {
                sendResult(sender, false, "Техника не настроена или недоступна.");
                return;
            }

            int myRank = com.eltavel.server.FLPVLevels.getRankIndex(com.eltavel.server.FLPVLevels.getLevel(sender.m_20148_()));
            int reqRank = com.eltavel.server.FLPVVehicleTerminalManager.parseRank(found.minRank);
            // Ranks are compared by index from FLPVLevels, where a higher index meets more
            // requirements. The refusal names the required rank.
            if (myRank < reqRank) {
                String rankName = com.eltavel.server.FLPVLevels.getRankNameForIndex(reqRank);
                sendResult(sender, false, "Ваше звание слишком низкое! Требуется: " + rankName);
                return;
            }

            // Supplies come from the zone that holds the terminal's x and z, not from the zone of
            // the spawn point.
            String currentZoneKey = com.eltavel.compat.FLPVVehicleResupplyCompat.getZoneKeyForPos(
                    terminal.x(), terminal.z());
            
            int myMainSupplies = com.eltavel.server.FLPVSupply.get(currentZoneKey);
            // This check applies only when m_7500_ is false; those players also pay nothing after
            // spawning.
            if (myMainSupplies < found.spawnCostMS && !sender.m_7500_()) {
                sendResult(sender, false, "Недостаточно Supplies на точке! Требуется: " + found.spawnCostMS + " MS (доступно " + myMainSupplies + ").");
                return;
            }

            com.eltavel.server.FLPVVehicleTerminalManager.StockState stock = com.eltavel.server.FLPVVehicleTerminalManager.getStockState(
                    side.name(), category, found.registryName, found.subName);
            // Any remaining cooldown for this side, category and vehicle blocks the spawn.
            if (stock.cooldownTicks > 0) {
                sendResult(sender, false, "Техника на перезарядке! Пожалуйста, подождите.");
                return;
            }

            // The spawn uses the packet's names, which can differ from the matched config's only
            // in letter case.
            com.eltavel.compat.MtsVehicleSpawnCompat.SpawnResult result = com.eltavel.compat.MtsVehicleSpawnCompat.spawnVehicle(
                    sender, pkt.registryName(), pkt.subName(), pkt.x(), pkt.y(), pkt.z(), pkt.yaw());

            // On success the stock entry gets the config's cooldown and zero stock, and is saved
            // before supplies are spent.
            if (result.success()) {
                stock.cooldownTicks = found.cooldownTicks;
                stock.currentStock = 0;
                com.eltavel.server.FLPVVehicleTerminalManager.save();

                if (!sender.m_7500_()) {
                    // After spending, the full supply snapshot is sent to all players so that
                    // every client sees the new zone totals.
                    com.eltavel.server.FLPVSupply.spend(currentZoneKey, found.spawnCostMS);
                    com.eltavel.network.FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                            new com.eltavel.network.FLPVSupplySyncPacket(com.eltavel.server.FLPVSupply.snapshot()));
                }
                // The tick is recorded only on success, so failed attempts never start the 20-tick
                // delay.
                sender.getPersistentData().m_128356_("flpvVehicleSpawnTick", gameTime);
            }

            // The spawn's own message is returned whether or not the spawn succeeded.
            sendResult(sender, result.success(), result.message());
        });
        context.setPacketHandled(true);
    }

    /**
     * Replies go only to the requesting player.
     */
    private static void sendResult(ServerPlayer player, boolean success, String message) {
        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new com.eltavel.network.FLPVVehicleSpawnResultPacket(success, message));
    }
}
