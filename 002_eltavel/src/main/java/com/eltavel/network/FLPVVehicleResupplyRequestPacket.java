/*
 * Asks the server to start resupplying a vehicle toward target percentages for fuel, main ammo and
 * special ammo. For an authenticated sender, the server calls
 * FLPVVehicleResupplyCompat.startResupply and always answers that player with one
 * FLPVVehicleResupplyResultPacket. The reply carries whether the request succeeded and started, a
 * duration, a message and the vehicle's percentages.
 */
package com.eltavel.network;

import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.server.FLPVAuthStorage;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record FLPVVehicleResupplyRequestPacket(UUID vehicleId, int targetFuelPct, int targetMainPct, int targetSpecPct) {
    public static void encode(FLPVVehicleResupplyRequestPacket packet, FriendlyByteBuf buffer) {
        // A null vehicleId goes out as new UUID(0L, 0L) so encode always has a UUID to write.
        // decode does not turn it back into null.
        buffer.m_130077_(packet.vehicleId != null ? packet.vehicleId : new UUID(0L, 0L));
        buffer.writeInt(packet.targetFuelPct);
        buffer.writeInt(packet.targetMainPct);
        buffer.writeInt(packet.targetSpecPct);
    }

    public static FLPVVehicleResupplyRequestPacket decode(FriendlyByteBuf buffer) {
        return new FLPVVehicleResupplyRequestPacket(buffer.m_130259_(), buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    public static void handle(FLPVVehicleResupplyRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                return;
            }

            FLPVVehicleResupplyCompat.ResupplyResult result = FLPVVehicleResupplyCompat.startResupply(
                    player,
                    packet.vehicleId,
                    packet.targetFuelPct,
                    packet.targetMainPct,
                    packet.targetSpecPct);

            // When startResupply returns no updated status, the reply echoes the requested
            // targets. For example, a request of 80/50/30 with no status reports 80, 50 and 30
            // again.
            int fuelPct = result.updatedStatus() != null ? result.updatedStatus().fuelPct() : packet.targetFuelPct;
            int mainPct = result.updatedStatus() != null ? result.updatedStatus().mainAmmoPct() : packet.targetMainPct;
            int specPct = result.updatedStatus() != null ? result.updatedStatus().specialAmmoPct() : packet.targetSpecPct;
            // Readiness has no requested counterpart, so 100 is used when there is no status.
            int readiness = result.updatedStatus() != null ? result.updatedStatus().overallReadinessPct() : 100;

            // A request that failed or did not start sends started false and a duration of 0, but
            // still passes along the real success flag and message.
            if (!result.success() || !result.started()) {
                FLPVNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new FLPVVehicleResupplyResultPacket(result.success(), false, 0, result.message(), fuelPct, mainPct, specPct, readiness));
                return;
            }

            // This branch is reached only when the resupply both succeeded and started, so it
            // reports the duration from the result.
            FLPVNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new FLPVVehicleResupplyResultPacket(true, true, result.durationTicks(), result.message(), fuelPct, mainPct, specPct, readiness));
        });
        context.setPacketHandled(true);
    }
}
