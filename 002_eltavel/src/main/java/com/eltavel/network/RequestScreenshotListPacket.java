package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S packet: client requests the screenshot list
 */
public class RequestScreenshotListPacket {
    
    /**
     * Carries no payload; the packet type alone is the request, so encode and decode read and
     * write nothing.
     */
    public RequestScreenshotListPacket() {}
    
    public RequestScreenshotListPacket(FriendlyByteBuf buf) {}
    
    public void encode(FriendlyByteBuf buf) {}
    
    public static void handle(RequestScreenshotListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            FLPVNetwork.handleServerPacket(msg, ctx.get());
        });
        ctx.get().setPacketHandled(true);
    }
}
