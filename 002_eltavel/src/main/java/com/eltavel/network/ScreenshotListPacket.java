package com.eltavel.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet: sends list of screenshots with metadata to client
 */
public class ScreenshotListPacket {
    
    private final List<Entry> entries;
    
    public ScreenshotListPacket(List<Entry> entries) {
        this.entries = entries;
    }
    
    public ScreenshotListPacket(FriendlyByteBuf buf) {
        // The count is a fixed four-byte int, unlike the var-int counts in other packets, and is
        // also used as the list's starting size.
        int count = buf.readInt();
        this.entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(buf));
        }
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entries.size());
        for (Entry entry : entries) {
            entry.toBytes(buf);
        }
    }
    
    public static void handle(ScreenshotListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The handler is looked up by name, so renaming or moving it breaks this only at run
            // time.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Call client handler via reflection so client classes are not loaded on the server
                try {
                    Class<?> handler = Class.forName("com.eltavel.client.screenshot.ClientScreenshotPacketHandler");
                    handler.getMethod("handleScreenshotList", ScreenshotListPacket.class, Supplier.class)
                            .invoke(null, msg, ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }
    
    public List<Entry> getEntries() {
        return entries;
    }
    
    /**
     * One screenshot row; toBytes and the buffer constructor must keep the same field order.
     */
    public static class Entry {
        private final String filename;
        private final String playerName;
        private final String dateTime;
        private final long fileSize;
        
        public Entry(String filename, String playerName, String dateTime, long fileSize) {
            this.filename = filename;
            this.playerName = playerName;
            this.dateTime = dateTime;
            this.fileSize = fileSize;
        }
        
        public Entry(FriendlyByteBuf buf) {
            this.filename = buf.m_130277_();
            this.playerName = buf.m_130277_();
            this.dateTime = buf.m_130277_();
            this.fileSize = buf.readLong();
        }
        
        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130070_(filename);
            buf.m_130070_(playerName);
            buf.m_130070_(dateTime);
            buf.writeLong(fileSize);
        }
        
        public String getFilename() { return filename; }
        public String getPlayerName() { return playerName; }
        public String getDateTime() { return dateTime; }
        public long getFileSize() { return fileSize; }
    }
}
