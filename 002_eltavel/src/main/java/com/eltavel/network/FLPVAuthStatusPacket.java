package com.eltavel.network;

import com.eltavel.client.FLPVAuthScreen;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client on join: whether the player's name is already registered, so the login screen
 * knows to ask for a password or a new one with confirmation.
 */
public record FLPVAuthStatusPacket(boolean registered) {
    public static void encode(FLPVAuthStatusPacket packet, FriendlyByteBuf buf) {
        // A single boolean, so decode must read exactly this and nothing more.
        buf.writeBoolean(packet.registered);
    }

    public static FLPVAuthStatusPacket decode(FriendlyByteBuf buf) {
        return new FLPVAuthStatusPacket(buf.readBoolean());
    }

    public static void handle(FLPVAuthStatusPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Runs only on the client and on the main thread, since the login screen is a client
        // class.
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVAuthScreen.handleStatus(packet.registered)));
        ctx.setPacketHandled(true);
    }
}
