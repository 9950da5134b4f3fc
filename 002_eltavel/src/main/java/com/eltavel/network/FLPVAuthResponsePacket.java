package com.eltavel.network;

import com.eltavel.client.FLPVAuthScreen;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: outcome of a login or registration; the message is shown on failure.
 */
public record FLPVAuthResponsePacket(boolean success, String message) {
    public static void encode(FLPVAuthResponsePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.success);
        // A null message is sent as empty, so the screen never receives null.
        buf.m_130070_(packet.message == null ? "" : packet.message);
    }

    public static FLPVAuthResponsePacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the flag is read before the message,
        // matching encode.
        return new FLPVAuthResponsePacket(buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(FLPVAuthResponsePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Handed to the login screen on the client's main thread; DistExecutor keeps the screen
        // class off the server.
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVAuthScreen.handleResponse(packet.success, packet.message)));
        ctx.setPacketHandled(true);
    }
}
