package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVMatchSummaryPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.server.network.ServerNetworkHelper;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

public final class FLPVServerEvents {

    public enum GameState {
        NONE("Нет игры"),
        STARTING("Старт"),
        RUNNING("Идет"),
        ENDED("Окончена");

        private final String label;

        GameState(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private static GameState currentGameState = GameState.NONE;
    private static long timerEndMillis = 0;
    private static long matchStartMillis = 0;

    private static int printGameState(CommandSourceStack source) {
        String stateStr = currentGameState.label();
        if (currentGameState == GameState.STARTING) {
            long remainingMs = timerEndMillis - System.currentTimeMillis();
            // Clamped so an expired countdown shows 0 min 0 sec rather than negative values.
            long totalSec = Math.max(0, remainingMs / 1000);
            long min = totalSec / 60;
            long sec = totalSec % 60;
            source.m_288197_(() -> Component.m_237113_("§6[FLPV] Текущий этап матча: §e" + stateStr + " §7(До начала: §f" + min + " мин " + sec + " сек§7)"), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("§6[FLPV] Текущий этап матча: §e" + stateStr), false);
        }
        return 1;
    }

    /**
     * The state is applied before the timer fields are set, so the sync at the end carries the new
     * timer.
     */
    private static int setGameStateCmd(CommandSourceStack source, GameState state, int minutes) {
        updateGameState(state);
        if (state == GameState.STARTING) {
            // Starting also clears kills, deaths and scores, so stats from the previous match are
            // gone once a countdown begins. Example: 5 minutes gives now + 300000 ms.
            timerEndMillis = System.currentTimeMillis() + minutes * 60000L;
            FLPVStats.reset();               // Очищаем киллы/смерти
            FLPVServerData.resetScores();    // Сбрасываем счет
        } else if (state == GameState.RUNNING) {
            // The 90-minute limit is counted from matchStartMillis, not from now, so it depends on
            // that field having been set.
            timerEndMillis = matchStartMillis + 90 * 60000L;
        } else if (state == GameState.NONE) {
            timerEndMillis = 0;
            resetMatchState(source.m_81377_());
        } else {
            timerEndMillis = 0;
        }
        ServerNetworkHelper.sendGameStateToAll(source.m_81377_());
        String msg = "§6[FLPV] Статус матча изменен на: §e" + state.label();
        if (state == GameState.STARTING) {
            msg += " §7(таймер: §f" + minutes + " мин§7)";
        }
        String finalMsg = msg;
        source.m_81377_().m_6846_().m_11314_().forEach(p -> p.m_213846_(Component.m_237113_(finalMsg)));
        return 1;
    }

    public static void endMatch(MinecraftServer server, FLPVTeam winner) {
        // Guards against ending twice, which would duplicate the log entry and the summary packet.
        if (currentGameState == GameState.ENDED) return;
        updateGameState(GameState.ENDED);
        
        // ENDED reuses timerEndMillis as a 60-second post-match countdown.
        timerEndMillis = System.currentTimeMillis() + 60 * 1000L;
        
        FLPV.LOGGER.info("========================================");
        FLPV.LOGGER.info("MATCH FINISHED! Winner: " + winner.name());
        FLPV.LOGGER.info("Final Score - RED: " + FLPVServerData.getRedScore() + ", BLUE: " + FLPVServerData.getBlueScore());
        FLPV.LOGGER.info("Leaderboard Top 10:");
        
        // Ranking: most kills first, then fewest deaths, then name case-insensitively; only the
        // first 10 are kept. Example: (5k,2d) ranks above (5k,3d), which ranks above (4k,0d).
        List<FLPVMatchSummaryPacket.PlayerSummary> topPlayers = FLPVStats.allStats().values().stream()
                .sorted((a, b) -> {
                    if (a.kills != b.kills) return Integer.compare(b.kills, a.kills);
                    if (a.deaths != b.deaths) return Integer.compare(a.deaths, b.deaths);
                    return a.name.compareToIgnoreCase(b.name);
                })
                .limit(10)
                .map(s -> new FLPVMatchSummaryPacket.PlayerSummary(s.name, s.kills, s.deaths, s.team.ordinal()))
                .collect(Collectors.toList());
        
        for (int i = 0; i < topPlayers.size(); i++) {
            FLPVMatchSummaryPacket.PlayerSummary p = topPlayers.get(i);
            // Any team other than RED is printed as BLUE here and in the file log.
            FLPV.LOGGER.info(String.format("%d. %s (%s) - Kills: %d, Deaths: %d", 
                (i + 1), p.name(), (p.teamOrdinal() == FLPVTeam.RED.ordinal() ? "RED" : "BLUE"), p.kills(), p.deaths()));
        }
        FLPV.LOGGER.info("========================================");
        
        // Record match results to a local text file log
        try {
            // Relative to the server's working directory; appended, so results accumulate across
            // matches.
            File logDir = new File("logs");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File logFile = new File(logDir, "flpv_match_results.log");
            try (FileWriter fw = new FileWriter(logFile, true);
                 PrintWriter pw = new PrintWriter(fw)) {
                pw.println("========================================");
                pw.println("Timestamp: " + new Date().toString());
                pw.println("Winner Team: " + winner.name());
                pw.println("Final Score - RED: " + FLPVServerData.getRedScore() + ", BLUE: " + FLPVServerData.getBlueScore());
                pw.println("Top 10 Players:");
                for (int i = 0; i < topPlayers.size(); i++) {
                    FLPVMatchSummaryPacket.PlayerSummary p = topPlayers.get(i);
                    pw.println(String.format("%d. %s (%s) - Kills: %d, Deaths: %d", 
                        (i + 1), p.name(), (p.teamOrdinal() == FLPVTeam.RED.ordinal() ? "RED" : "BLUE"), p.kills(), p.deaths()));
                }
                pw.println("========================================");
                pw.println();
            }
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to write match results log", e);
        }
        
        // Broadcast summary packet to all online players
        FLPVMatchSummaryPacket summaryPacket = new FLPVMatchSummaryPacket(winner.ordinal(), topPlayers);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            FLPVNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                summaryPacket
            );
        }
        
        // Sent after the summary packet; the state was already switched to ENDED at the top.
        ServerNetworkHelper.sendGameStateToAll(server);
    }

    // ----- Chat routing (global/squad/faction/local) -----
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {

        ServerPlayer sender = event.getPlayer();
        // A null sender skips this auth gate but is then dereferenced below, so this handler
        // assumes every chat event carries a player.
        if (sender != null && !FLPVAuthStorage.isAuthenticated(sender.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        String text = event.getRawText();
        MinecraftServer server = sender.m_20194_();
        if (server == null) return;

        // Prefix order matters: "=", "@" and "!" are checked first and each returns, so text
        // starting with one of them never reaches local chat. The prefix character is stripped and
        // an empty remainder is dropped silently after cancelling.
        if (text.startsWith("=")) {
            event.setCanceled(true);
            String cleanText = text.substring(1).trim();
            if (cleanText.isEmpty()) return;

            boolean isSideLeader = FLPVTeamLeaderManager.isTeamLeader(sender.m_20148_());
            String nameColor = isSideLeader ? "§e" : "§7"; // Yellow for side leader, gray otherwise
            FLPVTeam team = FLPVTeams.teamOf(sender);
            String teamStripe = team == FLPVTeam.RED ? "§c| " : team == FLPVTeam.BLUE ? "§9| " : "§7| ";
            String leaderPrefix = isSideLeader ? "§e[ЛИДЕР] " : "";
            String formatted = "§6[ГЛОБАЛ] " + teamStripe + leaderPrefix + nameColor + sender.m_36316_().getName() + ": §f" + cleanText;
            MutableComponent component = Component.m_237113_(formatted);
            
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(component);
            }
            return;
        }

        if (text.startsWith("@")) {
            event.setCanceled(true);
            String cleanText = text.substring(1).trim();
            if (cleanText.isEmpty()) return;

            UUID senderLeader = FLPVSquads.getLeaderUuid(sender.m_20148_());
            if (senderLeader != null) {
                FLPVTeam team = FLPVTeams.teamOf(sender);
                String teamStripe = team == FLPVTeam.RED ? "§c| " : team == FLPVTeam.BLUE ? "§9| " : "§7| ";
                String formatted = "§b[ОТРЯД] " + teamStripe + "§7" + sender.m_36316_().getName() + ": §f" + cleanText;
                MutableComponent component = Component.m_237113_(formatted);
                
                // Squad membership is identified by sharing the same leader UUID; the sender is
                // included because their own leader lookup matches.
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    UUID targetLeader = FLPVSquads.getLeaderUuid(player.m_20148_());
                    if (senderLeader.equals(targetLeader)) {
                        player.m_213846_(component);
                    }
                }
            } else {
                sender.m_213846_(Component.m_237113_("§cВы не состоите в отряде!"));
            }
            return;
        }

        if (text.startsWith("!")) {
            event.setCanceled(true);
            String cleanText = text.substring(1).trim();
            if (cleanText.isEmpty()) return;

            FLPVTeam team = FLPVTeams.teamOf(sender);
            String color = team == FLPVTeam.RED ? "§c" : team == FLPVTeam.BLUE ? "§9" : "§7";
            String teamStripe = team == FLPVTeam.RED ? "§c| " : team == FLPVTeam.BLUE ? "§9| " : "§7| ";
            boolean isSideLeader = FLPVTeamLeaderManager.isTeamLeader(sender.m_20148_());
            String nameColor = isSideLeader ? "§e" : "§7";
            String leaderPrefix = isSideLeader ? "§e[ЛИДЕР] " : "";
            String formatted = color + "[ФРАКЦИЯ] " + teamStripe + leaderPrefix + nameColor + sender.m_36316_().getName() + ": §f" + cleanText;
            MutableComponent component = Component.m_237113_(formatted);
            
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Players whose team differs from the sender's, including those with no RED/BLUE
                // team when the sender has one, are skipped.
                if (FLPVTeams.teamOf(player) == team) {
                    player.m_213846_(component);
                }
            }
            return;
        }

        // Plain chat is always cancelled and re-sent by hand, so vanilla broadcast never happens;
        // only players within the radius in the same level receive it.
        event.setCanceled(true);
        FLPVTeam team = FLPVTeams.teamOf(sender);
        String teamStripe = team == FLPVTeam.RED ? "§c| " : team == FLPVTeam.BLUE ? "§9| " : "§7| ";
        boolean isSideLeader = FLPVTeamLeaderManager.isTeamLeader(sender.m_20148_());
        String nameColor = isSideLeader ? "§e" : "§7";
        String leaderPrefix = isSideLeader ? "§e[ЛИДЕР] " : "";
        String formatted = "§a[ЛОКАЛ] " + teamStripe + leaderPrefix + nameColor + sender.m_36316_().getName() + ": §f" + text;
        MutableComponent component = Component.m_237113_(formatted);
        
        // Compared against squared distance to avoid a square root: 60 blocks gives 3600.
        double radiusSq = 60 * 60;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Reference comparison of levels: players in another dimension never hear local chat
            // even at matching coordinates.
            if (player.m_9236_() == sender.m_9236_()) {
                if (player.m_20280_(sender) <= radiusSq) {
                    player.m_213846_(component);
                }
            }
        }
    }

    private static int handleMapAutoFitCommand(CommandSourceStack source) {
        double minX = FLPVConfig.MAP_MIN_X.get();
        double minZ = FLPVConfig.MAP_MIN_Z.get();
        double maxX = FLPVConfig.MAP_MAX_X.get();
        double maxZ = FLPVConfig.MAP_MAX_Z.get();

        // Swaps reversed corners so min <= max before saving; width and height count blocks
        // inclusively, e.g. X 0..99 gives 100.
        if (minX > maxX) {
            double tmp = minX;
            minX = maxX;
            maxX = tmp;
        }
        if (minZ > maxZ) {
            double tmp = minZ;
            minZ = maxZ;
            maxZ = tmp;
        }

        double width = maxX - minX + 1;
        double height = maxZ - minZ + 1;

        // Writes the normalised bounds back to the config, then reloads server data and resends
        // the map so clients see the same bounds.
        FLPVConfig.MAP_MIN_X.set(minX);
        FLPVConfig.MAP_MIN_Z.set(minZ);
        FLPVConfig.MAP_MAX_X.set(maxX);
        FLPVConfig.MAP_MAX_Z.set(maxZ);
        FLPVConfig.SPEC.save();
        FLPVServerData.reload(source.m_81377_());
        ServerNetworkHelper.sendMapToAll(source.m_81377_());

        double finalMinX = minX, finalMinZ = minZ;
        double finalMaxX = maxX, finalMaxZ = maxZ;
        source.m_288197_(() -> Component.m_237113_(String.format(
                "§6[FLPV] §aТекущие границы карты (point1 / point2):\n" +
                "§aX: [%.0f .. %.0f], Z: [%.0f .. %.0f] (Размер: %.0f x %.0f блоков).\n" +
                "§eУстановите точки через §6/flpv point1 §eи §6/flpv point2§e, затем запустите §6/flpv map render§e.",
                finalMinX, finalMaxX, finalMinZ, finalMaxZ, width, height)), true);

        return 1;
    }

    /**
     * Explicit X and Z override the player's position; without a player both must be given.
     * cornerA writes the MIN fields and the other corner writes MAX, without ordering them.
     */
    private static int setMapPont(CommandSourceStack source, boolean cornerA, Double x, Double z) {
        ServerPlayer player = source.m_230896_();
        if (player == null && (x == null || z == null)) {
            source.m_81352_(Component.m_237113_("§cКоманду нужно выполнить от игрока или указать X Z."));
            return 0;
        }

        double px = x != null ? x : player.m_20185_();
        double pz = z != null ? z : player.m_20189_();

        if (cornerA) {
            FLPVConfig.MAP_MIN_X.set(px);
            FLPVConfig.MAP_MIN_Z.set(pz);
            FLPVConfig.SPEC.save();
            FLPVServerData.reload(source.m_81377_());
            ServerNetworkHelper.sendMapToAll(source.m_81377_());
            
            source.m_288197_(() -> Component.m_237113_(String.format(
                    "§6[FLPV] §aТочка 1 (point1): X=%.1f, Z=%.1f установлена! " +
                    "Установите точку 2 через §e/flpv point2§a.", px, pz)), true);
        } else {
            FLPVConfig.MAP_MAX_X.set(px);
            FLPVConfig.MAP_MAX_Z.set(pz);
            FLPVConfig.SPEC.save();
            FLPVServerData.reload(source.m_81377_());
            ServerNetworkHelper.sendMapToAll(source.m_81377_());

            // Only for the reported size: the stored MIN and MAX values stay as entered and may be
            // reversed until map autofit normalises them.
            double minX = Math.min(FLPVConfig.MAP_MIN_X.get(), px);
            double maxX = Math.max(FLPVConfig.MAP_MIN_X.get(), px);
            double minZ = Math.min(FLPVConfig.MAP_MIN_Z.get(), pz);
            double maxZ = Math.max(FLPVConfig.MAP_MIN_Z.get(), pz);
            double w = maxX - minX + 1;
            double h = maxZ - minZ + 1;

            source.m_288197_(() -> Component.m_237113_(String.format(
                    "§6[FLPV] §aТочка 2 (point2): X=%.1f, Z=%.1f установлена! " +
                    "Границы карты: X=[%.0f..%.0f], Z=[%.0f..%.0f] (%.0fx%.0f блоков).\n" +
                    "§eЗапустите §6/flpv map render §eдля рендера.", px, pz, minX, maxX, minZ, maxZ, w, h)), true);
        }
        return 1;
    }

    public static MapRenderTask activeRenderTask = null;

    private static int renderMapCommand(CommandSourceStack source, int rowsPerTick, boolean isTest, boolean isPatch) {
        // Only one render task may run at a time; the field is static and shared across all
        // command sources.
        if (activeRenderTask != null) {
            source.m_81352_(Component.m_237113_("§6[FLPV] §cРендеринг карты уже запущен! Дождитесь завершения текущей генерации."));
            return 0;
        }
        
        // A patch render needs an existing full map image
        if (isPatch) {
            // The patch check looks for map.png under the config directory's flpv folder.
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
            Path mapPath = configDir.resolve("map.png");
            if (!Files.exists(mapPath)) {
                source.m_81352_(Component.m_237113_("§6[FLPV] §cФайл map.png не найден. Запустите сначала полный рендеринг: /flpv map render"));
                return 0;
            }
        }
        
        activeRenderTask = new MapRenderTask(source, rowsPerTick, isTest, isPatch);
        String renderType = isPatch ? "плавное восстановление (патч) карты" : isTest ? "тестовый рендеринг 512х512" : "плавный асинхронный рендеринг карты";
        // Reads totalChunks from the task just assigned, so the count reflects the constructor's
        // computation.
        source.m_288197_(() -> Component.m_237113_("§6[FLPV] §eНачался " + renderType + " (" + activeRenderTask.totalChunks + " чанков)..."), true);
        return 1;
    }

}
