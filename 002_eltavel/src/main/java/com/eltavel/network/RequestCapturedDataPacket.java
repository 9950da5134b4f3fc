package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S packet: client requests captured data by filename
 */
public class RequestCapturedDataPacket {
    
    /**
     * The same cap is used for writing and reading, so a longer name fails to encode rather than
     * being cut short.
     */
    private static final int MAX_FILENAME_LENGTH = 128;
    private final String filename;
    
    public RequestCapturedDataPacket(String filename) {
        this.filename = filename;
    }
    
    /**
     * Decoding constructor; reads the length-capped filename written by encode.
     */
    public RequestCapturedDataPacket(FriendlyByteBuf buf) {
        this.filename = buf.m_130136_(MAX_FILENAME_LENGTH);
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(filename, MAX_FILENAME_LENGTH);
    }
    
    /**
     * Server-side work is queued onto the main thread rather than run on the network thread.
     */
    public static void handle(RequestCapturedDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            FLPVNetwork.handleServerPacket(msg, ctx.get());
        });
        ctx.get().setPacketHandled(true);
    }
    
    public String getFilename() { return filename; }
}
