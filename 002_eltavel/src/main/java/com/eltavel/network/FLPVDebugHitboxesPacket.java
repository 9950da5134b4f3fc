/*
 * Switches the client's structure hitbox debug rendering on or off with a single boolean, applied
 * on the main thread through StructureHitboxDebugRenderer.setEnabled.
 */
package com.eltavel.network;

import com.eltavel.client.render.StructureHitboxDebugRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record FLPVDebugHitboxesPacket(boolean enabled) {
    public static void encode(FLPVDebugHitboxesPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.enabled);
    }

    public static FLPVDebugHitboxesPacket decode(FriendlyByteBuf buf) {
        return new FLPVDebugHitboxesPacket(buf.readBoolean());
    }

    public static void handle(FLPVDebugHitboxesPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The flag is set inside enqueueWork, so the renderer sees the change between frames, not
        // partway through one.
        ctx.enqueueWork(() -> StructureHitboxDebugRenderer.setEnabled(packet.enabled));
        ctx.setPacketHandled(true);
    }
}
