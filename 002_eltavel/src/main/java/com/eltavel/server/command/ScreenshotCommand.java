package com.eltavel.server.command;

import com.eltavel.FLPV;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.ScreenshotListPacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

/**
 * /screenshots - sends the screenshot list to the admin's client
 */
public class ScreenshotCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only players passing a level-2 permission check may run this.
        dispatcher.register(Commands.m_82127_("screenshots")
                .requires(source -> source.m_6761_(2))
                .executes(ScreenshotCommand::listScreenshots));
    }

    /**
     * With no player to send the list to, the command fails with 0 and sends nothing.
     */
    private static int listScreenshots(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        if (player == null) {
            context.getSource().m_81352_(Component.m_237113_("Only a player can view screenshots."));
            return 0;
        }
        // The feedback reports how many entries were sent. This is zero when the folder is missing
        // or empty.
        int count = sendScreenshotList(player);
        context.getSource().m_288197_(() -> Component.m_237113_("Screenshots: " + count), false);
        return 1;
    }

    /**
     * Lists the .png files in the game directory's screenshots folder and in its per-player
     * subfolders (the subfolder name is the player name), newest first, and sends them to the
     * player. Returns the number of entries sent.
     */
    public static int sendScreenshotList(ServerPlayer player) {
        Path dir = FMLPaths.GAMEDIR.get().resolve("screenshots");
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            // Depth 2 covers the folder itself and one level of subfolders, the per-player ones.
            // Deeper files are skipped. The stream holds directory handles, so it has to be
            // closed.
            try (Stream<Path> stream = Files.walk(dir, 2)) {
                stream.filter(Files::isRegularFile)
                        .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                        .forEach(files::add);
            } catch (IOException e) {
                FLPV.LOGGER.error("Failed to list screenshots", e);
            }
        }
        // A file whose time cannot be read counts as 0 and sorts last.
        files.sort(Comparator.comparingLong(ScreenshotCommand::lastModified).reversed());

        // Created per call, not shared. Times use the server's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ScreenshotListPacket.Entry> entries = new ArrayList<>();
        for (Path file : files) {
            // Files directly in the folder get an empty player name. Others take their subfolder's
            // name.
            String playerName = dir.equals(file.getParent()) ? "" : file.getParent().getFileName().toString();
            long size;
            try {
                // An unreadable size is sent as 0 rather than dropping the entry.
                size = Files.size(file);
            } catch (IOException e) {
                size = 0L;
            }
            // The path is relative to the screenshots folder and always uses '/', for example
            // "name/a.png", whatever the server's separator.
            entries.add(new ScreenshotListPacket.Entry(
                    dir.relativize(file).toString().replace('\\', '/'),
                    playerName,
                    format.format(new Date(lastModified(file))),
                    size));
        }
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ScreenshotListPacket(entries));
        return entries.size();
    }

    private static long lastModified(Path file) {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }
}
