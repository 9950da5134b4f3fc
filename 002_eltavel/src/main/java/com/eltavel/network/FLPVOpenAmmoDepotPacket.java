/*
 * Carries an empty request from a client asking the server to open a nearby ammo depot. The
 * handler runs the lookup on the server thread and passes any depot found to
 * FLPVAmmoSupply.openAmmoDepotMenu, which applies its own completeness and team checks.
 */
package com.eltavel.network;

import com.eltavel.server.FLPVAmmoSupply;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class FLPVOpenAmmoDepotPacket {

    /**
     * Nothing is written because the request has no fields, and decode just builds a new instance.
     */
    public static void encode(FLPVOpenAmmoDepotPacket packet, FriendlyByteBuf buf) {
    }

    public static FLPVOpenAmmoDepotPacket decode(FriendlyByteBuf buf) {
        return new FLPVOpenAmmoDepotPacket();
    }

    public static void handle(FLPVOpenAmmoDepotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // A sender who fails the FLPVAuthStorage check is dropped silently, with no reply.
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                return;
            }
            FLPVBuild.PlacedStructureState nearestDepot = FLPVBuild.findNearestAmmoDepot(player.m_9236_(), player.m_20182_(), 15.0);
            if (nearestDepot != null) {
                FLPVAmmoSupply.openAmmoDepotMenu(player, nearestDepot);
            }
        });
        ctx.setPacketHandled(true);
    }
}
