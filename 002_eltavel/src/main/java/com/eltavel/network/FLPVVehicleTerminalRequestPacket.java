/*
 * Answers a client opening a vehicle terminal. On the server thread it checks authentication and
 * records the sender as viewing that terminal. It then requires a complete MAINTENANCE or HELIPAD
 * within reach that the sender's team may use. If all checks pass, it sends back every configured
 * vehicle of the terminal's category and side, each paired with its stock state, plus a warp point
 * above the structure. Failed checks return without any reply.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MaintenanceTerminalGeometry;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVTeams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record FLPVVehicleTerminalRequestPacket(long terminalId) {

    public static void encode(FLPVVehicleTerminalRequestPacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.terminalId);
    }

    public static FLPVVehicleTerminalRequestPacket decode(FriendlyByteBuf buf) {
        return new FLPVVehicleTerminalRequestPacket(buf.readLong());
    }

    public static void handle(FLPVVehicleTerminalRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null || !FLPVAuthStorage.isAuthenticated(sender.m_20148_())) return;

            // The viewer entry is stored before any structure check, so a request for an invalid
            // or distant terminal still records its id.
            com.eltavel.server.FLPVVehicleTerminalManager.activeTerminalViewers.put(sender.m_20148_(), pkt.terminalId());

            FLPVBuild.PlacedStructureState struct = FLPVBuild.findPlacedById(pkt.terminalId());
            if (struct == null || !struct.complete() || 
                    (struct.structure != FLPVStructures.MAINTENANCE && struct.structure != FLPVStructures.HELIPAD)) {
                return;
            }

            net.minecraft.world.phys.Vec3 terminalPoint = MaintenanceTerminalGeometry.interactionCenter(
                    struct.x, struct.y, struct.z, struct.rotationQuarter);
            net.minecraft.world.phys.Vec3 eye = sender.m_20182_().m_82520_(0.0D, sender.m_20206_() * 0.5D, 0.0D);
            // This is the same reach test as spawning: the sender's mid-height point against the
            // interaction center, with a limit of 64.0.
            if (eye.m_82557_(terminalPoint) > 64.0D) {
                return;
            }

            FLPVTeam side = FLPVTeams.teamOf(sender);
            // As with spawning, a neutral terminal is open to all, and any other terminal needs a
            // matching team unless m_7500_ is true.
            if (struct.team != FLPVTeam.NONE && side != struct.team && !sender.m_7500_()) return;
            
            FLPVTeam targetSide = struct.team != FLPVTeam.NONE ? struct.team : side;
            
            String category = struct.structure == FLPVStructures.HELIPAD ? "AIR" : "LAND";
            String sideStr = targetSide.configName();
            
            List<com.eltavel.server.FLPVVehicleTerminalManager.VehicleConfig> vehicles = new ArrayList<>();
            // vehicles and stocks are filled together, so entry i of one list belongs to entry i
            // of the other.
            List<com.eltavel.server.FLPVVehicleTerminalManager.StockState> stocks = new ArrayList<>();
            
            for (com.eltavel.server.FLPVVehicleTerminalManager.VehicleConfig cfg : com.eltavel.server.FLPVVehicleTerminalManager.getConfiguredVehicles()) {
                if (cfg.category.equalsIgnoreCase(category) && cfg.side != null && cfg.side.equalsIgnoreCase(sideStr)) {
                    vehicles.add(cfg);
                    stocks.add(com.eltavel.server.FLPVVehicleTerminalManager.getStockState(
                            targetSide.name(), category, cfg.registryName, cfg.subName));
                }
            }
            
            double warpX = struct.x;
            double warpY = struct.y + 1.0;
            double warpZ = struct.z;
            // The warp point sits one block above the structure origin. Yaw follows the rotation
            // in quarter turns: rotationQuarter 3 gives 270 degrees.
            float warpYaw = struct.rotationQuarter * 90.0F;

            // The viewer position is remembered just before the sync packet is sent.
            com.eltavel.server.FLPVVehicleTerminalManager.rememberViewerPosition(sender);
            
            com.eltavel.network.FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), 
                    new com.eltavel.network.FLPVVehicleTerminalSyncPacket(pkt.terminalId(), category, vehicles, stocks, warpX, warpY, warpZ, warpYaw));
        });
        context.setPacketHandled(true);
    }
}
