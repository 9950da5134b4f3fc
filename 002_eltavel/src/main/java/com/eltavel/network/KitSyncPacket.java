/*
 * Sends a player's kit selection to the client. The wire format belongs entirely to
 * FLPVKitSelection's own encode and decode, so any change there changes this packet too. handle
 * applies the selection through FLPVClientData.syncKit on the main thread, only on the client
 * side.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVKitSelection;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KitSyncPacket(FLPVKitSelection selection) {
    public static void encode(KitSyncPacket packet, FriendlyByteBuf buf) {
        packet.selection.encode(buf);
    }

    public static KitSyncPacket decode(FriendlyByteBuf buf) {
        return new KitSyncPacket(FLPVKitSelection.decode(buf));
    }

    public static void handle(KitSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> () -> FLPVClientData.syncKit(packet.selection)));
        context.get().setPacketHandled(true);
    }
}
