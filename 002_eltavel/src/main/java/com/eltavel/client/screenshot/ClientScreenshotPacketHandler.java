package com.eltavel.client.screenshot;

import com.eltavel.network.ScreenshotListPacket;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client side of the screenshot packets; reached from ScreenshotListPacket by reflection.
 */
public class ClientScreenshotPacketHandler {

    /**
     * Prints the server's screenshot list into the local chat, one line per file.
     */
    public static void handleScreenshotList(ScreenshotListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, as outside a world, nothing is printed.
        if (player == null) return;
        // The count comes first; an empty list prints only the count line.
        player.m_213846_(Component.m_237113_("§eСкриншоты: " + msg.getEntries().size()));
        for (ScreenshotListPacket.Entry entry : msg.getEntries()) {
            // Locale.US keeps a dot as the decimal sign: 1536 bytes print as "1.5 KB".
            String size = String.format(Locale.US, "%.1f KB", entry.getFileSize() / 1024.0);
            player.m_213846_(Component.m_237113_("§7" + entry.getDateTime() + " §f" + entry.getPlayerName()
                    + " §7" + entry.getFilename() + " (" + size + ")"));
        }
    }
}
