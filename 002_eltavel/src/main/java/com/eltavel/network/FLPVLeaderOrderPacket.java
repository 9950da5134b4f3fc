/*
 * Sends a leader order to the client: an action string capped at 32 characters, a point letter and
 * whether to show a notification. On receipt, only a client-side run passes them to
 * FLPVClientData.handleLeaderOrder on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVLeaderOrderPacket(String action, char pointLetter, boolean showNotification) {
    public static void encode(FLPVLeaderOrderPacket packet, FriendlyByteBuf buffer) {
        // A null action is sent as "none", so decode always yields a non-null string.
        buffer.m_130072_(packet.action != null ? packet.action : "none", 32);
        // Only the low byte of the char is sent and decode reads it signed, so 'A' (65) comes back
        // as 'A', but 200 comes back as -56 and then as char 65480.
        buffer.writeByte((int) packet.pointLetter);
        buffer.writeBoolean(packet.showNotification);
    }

    public static FLPVLeaderOrderPacket decode(FriendlyByteBuf buffer) {
        return new FLPVLeaderOrderPacket(buffer.m_130136_(32), (char) buffer.readByte(), buffer.readBoolean());
    }

    public static void handle(FLPVLeaderOrderPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // unsafeRunWhenOn keeps the client call from running on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                FLPVClientData.handleLeaderOrder(packet.action(), packet.pointLetter(), packet.showNotification());
            });
        });
        context.setPacketHandled(true);
    }
}
