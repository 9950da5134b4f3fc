package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.MarkersSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class FLPVServerEvents {

    private static final Map<Character, Double> captureProgress = new ConcurrentHashMap<>();
    public static final Map<UUID, Long> RESPAWN_COOLDOWN_ENDS = new ConcurrentHashMap<>();
    private static final Map<Character, CapturePoint.Owner> capturingTeamMap = new ConcurrentHashMap<>();
    private static int scoreAccumulatorSeconds = 0;
    private static long timerEndMillis = 0L;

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

    // ==========================================
    // COMMANDS
    // ==========================================
    private static final SuggestionProvider<CommandSourceStack> LETTER_SUGGESTIONS =
            (ctx, builder) -> {
                java.util.List<String> letters = new java.util.ArrayList<>();
                for (var p : FLPVServerPoints.all()) letters.add(String.valueOf(p.letter()));
                return SharedSuggestionProvider.m_82970_(letters, builder);
            };

    private static final SuggestionProvider<CommandSourceStack> BASE_TEAM_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"red", "blue"}, builder);

    private static final SuggestionProvider<CommandSourceStack> BASE_SLOT_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"pos1", "pos2"}, builder);

    private static final SuggestionProvider<CommandSourceStack> POINT_OWNER_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "neutral"}, builder);

    private static final SuggestionProvider<CommandSourceStack> TEAM_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "none"}, builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        com.eltavel.server.command.ScreenshotCommand.register(event.getDispatcher());

        event.getDispatcher().register(
                Commands.m_82127_("report")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            try {
                                if (FLPVReports.isAdmin(player)) {
                                    FLPVReports.openForAdmin(player);
                                } else {
                                    FLPVReports.openForPlayer(player);
                                }
                            } catch (Throwable t) {
                                FLPV.LOGGER.error("FrontPole: /report failed", t);
                                player.m_213846_(Component.m_237113_("§cОшибка открытия обращений."));
                            }
                            return 1;
                        })
        );

        event.getDispatcher().register(
                Commands.m_82127_("tps")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            net.minecraft.server.MinecraftServer server = ctx.getSource().m_81377_();
                            long[] recentTicks = server.f_129748_;
                            long sum = 0;
                            for (long t : recentTicks) sum += t;
                            // Averages the server's recent tick durations, which are stored in
                            // nanoseconds; multiplying by 1e-6 turns the mean into milliseconds
                            // per tick. For example, samples summing to 1,000,000,000 ns over 100
                            // entries give 10,000,000 ns per tick, which is 10.0 ms.
                            double avgMsPt = (double) sum / recentTicks.length * 1.0E-6;
                            // TPS is capped at 20 because a tick faster than 50 ms does not raise
                            // the tick rate above 20. A zero average would divide by zero, so it
                            // is reported as 20. For example, 40 ms gives 25 before the cap and 20
                            // after it, and 100 ms gives 10.
                            double tps = avgMsPt > 0.0 ? Math.min(20.0, 1000.0 / avgMsPt) : 20.0;
                            String output = String.format("§6Server TPS: §a%.2f§r (average MSPT: §e%.2f ms§r)", tps, avgMsPt);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(output), false);
                            return 1;
                        })
        );

        event.getDispatcher().register(
                Commands.m_82127_("mspt")
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> {
                            net.minecraft.server.MinecraftServer server = ctx.getSource().m_81377_();
                            long[] recentTicks = server.f_129748_;
                            long sum = 0;
                            for (long t : recentTicks) sum += t;
                            // This is the same calculation as /tps, and only the order of the two
                            // figures in the output differs. If one formula changes, change both
                            // so the two commands keep reporting the same numbers.
                            double avgMsPt = (double) sum / recentTicks.length * 1.0E-6;
                            double tps = avgMsPt > 0.0 ? Math.min(20.0, 1000.0 / avgMsPt) : 20.0;
                            String output = String.format("§6Server MSPT: §e%.2f ms§r (TPS: §a%.2f§r)", avgMsPt, tps);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(output), false);
                            return 1;
                        })
        );

        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("flpv")
                .requires(s -> s.m_6761_(2));

        // /flpv reload
        root.then(Commands.m_82127_("reload")
                .executes(ctx -> {
                    // The reload result is captured first because only a changed map is resent to
                    // clients, which avoids pushing the full map on every reload. Points, bases
                    // and kits are reloaded before any sync, so clients always receive post-reload
                    // state.
                    boolean changed = FLPVServerData.reload(ctx.getSource().m_81377_());
                    FLPVServerPoints.loadFromConfig();
                    FLPVBases.loadFromConfig();
                    FLPVKits.loadKits(ctx.getSource().m_81377_());
                    if (changed) ServerNetworkHelper.sendMapToAll(ctx.getSource().m_81377_());
                    ServerNetworkHelper.sendPointsToAll(ctx.getSource().m_81377_());
                    // Bases are broadcast directly on the channel rather than through
                    // ServerNetworkHelper, so every online client gets the freshly loaded list.
                    FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new com.eltavel.network.BasesSyncPacket(FLPVBases.all()));
                    ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV reloaded and synchronized."), true);
                    return 1;
                }));

        root.then(Commands.m_82127_("coin")
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // The coin balance is read, changed, saved under the
                                            // player's name and then synced to that player.
                                            // Skipping triggerSync leaves the client's displayed
                                            // balance stale until the next sync.
                                            com.eltavel.server.FLPVUserDataManager.UserData data = com.eltavel.server.FLPVUserDataManager.getUserData(target.m_20148_(), target.m_36316_().getName());
                                            data.coins += amount;
                                            com.eltavel.server.FLPVUserDataManager.saveUserData(target.m_36316_().getName(), data);
                                            com.eltavel.server.FLPVUserDataManager.triggerSync(target);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + amount + " coins to " + target.m_36316_().getName() + ". Total: " + data.coins), true);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("ungive")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            com.eltavel.server.FLPVUserDataManager.UserData data = com.eltavel.server.FLPVUserDataManager.getUserData(target.m_20148_(), target.m_36316_().getName());
                                            // Removal is clamped at zero, so taking more coins
                                            // than the player has leaves 0 rather than a negative
                                            // balance. For example, 30 coins minus 50 gives 0.
                                            data.coins = Math.max(0, data.coins - amount);
                                            com.eltavel.server.FLPVUserDataManager.saveUserData(target.m_36316_().getName(), data);
                                            com.eltavel.server.FLPVUserDataManager.triggerSync(target);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Ungave " + amount + " coins from " + target.m_36316_().getName() + ". Total: " + data.coins), true);
                                            return 1;
                                        })
                                )
                        )
                )
        );
        root.then(Commands.m_82127_("inventory")
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    com.eltavel.server.FLPVUserDataManager.UserData data = com.eltavel.server.FLPVUserDataManager.getUserData(target.m_20148_(), target.m_36316_().getName());
                                    // This clears owned and equipped cosmetics together. Equipped
                                    // knife and patch are reset to empty strings rather than null,
                                    // so code that reads them does not need a null check.
                                    data.inventory.clear();
                                    data.equippedItems.clear();
                                    data.equippedKnife = "";
                                    data.equippedPatch = "";
                                    com.eltavel.server.FLPVUserDataManager.saveUserData(target.m_36316_().getName(), data);
                                    com.eltavel.server.FLPVUserDataManager.triggerSync(target);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared cosmetic inventory of " + target.m_36316_().getName()), true);
                                    return 1;
                                })
                        )
                )
        );

        // /flpv map
        root.then(Commands.m_82127_("map")
                .executes(ctx -> handleMapAutoFitCommand(ctx.getSource()))
                .then(Commands.m_82127_("render")
                        .executes(context -> renderMapCommand(context.getSource(), 64, false, false))
                        .then(Commands.m_82129_("rowsPerTick", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 512))
                                .executes(context -> renderMapCommand(context.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "rowsPerTick"), false, false))))
                .then(Commands.m_82127_("test_render")
                        .executes(context -> renderMapCommand(context.getSource(), 256, true, false))
                        .then(Commands.m_82129_("rowsPerTick", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 512))
                                .executes(context -> renderMapCommand(context.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "rowsPerTick"), true, false))))
                .then(Commands.m_82127_("patch")
                        .executes(context -> renderMapCommand(context.getSource(), 64, false, true))
                        .then(Commands.m_82129_("rowsPerTick", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 512))
                                .executes(context -> renderMapCommand(context.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "rowsPerTick"), false, true))))
                .then(Commands.m_82127_("point1")
                        .executes(context -> setMapPont(context.getSource(), true, null, null))
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(context -> setMapPont(context.getSource(), true,
                                                DoubleArgumentType.getDouble(context, "x"),
                                                DoubleArgumentType.getDouble(context, "z")))))
                )
                .then(Commands.m_82127_("point2")
                        .executes(context -> setMapPont(context.getSource(), false, null, null))
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(context -> setMapPont(context.getSource(), false,
                                                DoubleArgumentType.getDouble(context, "x"),
                                                DoubleArgumentType.getDouble(context, "z")))))
                )
                .then(Commands.m_82127_("pont1")
                        .executes(context -> setMapPont(context.getSource(), true, null, null))
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(context -> setMapPont(context.getSource(), true,
                                                DoubleArgumentType.getDouble(context, "x"),
                                                DoubleArgumentType.getDouble(context, "z")))))
                )
                .then(Commands.m_82127_("pont2")
                        .executes(context -> setMapPont(context.getSource(), false, null, null))
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(context -> setMapPont(context.getSource(), false,
                                                DoubleArgumentType.getDouble(context, "x"),
                                                DoubleArgumentType.getDouble(context, "z")))))
                ));

        // These top-level point1/point2/pont1/pont2 commands repeat the "map" subcommands, so both
        // paths set the same map corner. Any change to one path must be mirrored in the others.
        root.then(Commands.m_82127_("point1")
                .executes(context -> setMapPont(context.getSource(), true, null, null))
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                .executes(context -> setMapPont(context.getSource(), true,
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "z")))))
        );

        root.then(Commands.m_82127_("point2")
                .executes(context -> setMapPont(context.getSource(), false, null, null))
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                .executes(context -> setMapPont(context.getSource(), false,
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "z")))))
        );

        root.then(Commands.m_82127_("pont1")
                .executes(context -> setMapPont(context.getSource(), true, null, null))
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                .executes(context -> setMapPont(context.getSource(), true,
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "z")))))
        );

        root.then(Commands.m_82127_("pont2")
                .executes(context -> setMapPont(context.getSource(), false, null, null))
                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                .executes(context -> setMapPont(context.getSource(), false,
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "z")))))
        );

        // /flpv bounds a|b <x> <z>
        root.then(Commands.m_82127_("bounds")
                .then(Commands.m_82127_("a")
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> {
                                            double x = DoubleArgumentType.getDouble(ctx, "x");
                                            double z = DoubleArgumentType.getDouble(ctx, "z");
                                            // Corner A is written into the minimum-X and minimum-Z
                                            // config entries and saved before the reload, so the
                                            // reload reads the new bounds. Nothing here checks
                                            // that A stays below B.
                                            FLPVConfig.MAP_MIN_X.set(x);
                                            FLPVConfig.MAP_MIN_Z.set(z);
                                            FLPVConfig.SPEC.save();
                                            // The reload's changed flag is ignored here and the
                                            // map is always resent, because a moved corner always
                                            // changes the synced area.
                                            FLPVServerData.reload(ctx.getSource().m_81377_());
                                            ServerNetworkHelper.sendMapToAll(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV corner A set to " + x + ", " + z), true);
                                            return 1;
                                        })))
                )
                .then(Commands.m_82127_("b")
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> {
                                            double x = DoubleArgumentType.getDouble(ctx, "x");
                                            double z = DoubleArgumentType.getDouble(ctx, "z");
                                            // Corner B is stored as the map maximum. As with
                                            // corner A, the config is saved before the reload so
                                            // the reload picks up the new value.
                                            FLPVConfig.MAP_MAX_X.set(x);
                                            FLPVConfig.MAP_MAX_Z.set(z);
                                            FLPVConfig.SPEC.save();
                                            FLPVServerData.reload(ctx.getSource().m_81377_());
                                            ServerNetworkHelper.sendMapToAll(ctx.getSource().m_81377_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV corner B set to " + x + ", " + z), true);
                                            return 1;
                                        })))
                )
        );

        // /flpv point ...
        root.then(Commands.m_82127_("point")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("letter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .executes(ctx -> setPointHere(
                                        ctx.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                        6.0
                                ))
                                .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(0.1))
                                        .executes(ctx -> setPointHere(
                                                ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                DoubleArgumentType.getDouble(ctx, "radius")
                                        ))
                                )
                                .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> setPoint(
                                                        ctx.getSource(),
                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                        DoubleArgumentType.getDouble(ctx, "x"),
                                                        DoubleArgumentType.getDouble(ctx, "z"),
                                                        6.0
                                                ))
                                                .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(0.1))
                                                        .executes(ctx -> setPoint(
                                                                ctx.getSource(),
                                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                                DoubleArgumentType.getDouble(ctx, "x"),
                                                                DoubleArgumentType.getDouble(ctx, "z"),
                                                                DoubleArgumentType.getDouble(ctx, "radius")
                                                        ))
                                                )
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("letter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests(LETTER_SUGGESTIONS)
                                .executes(ctx -> removePoint(
                                        ctx.getSource(),
                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter")
                                ))
                        )
                )
                .then(Commands.m_82127_("capture")
                        .then(Commands.m_82129_("letter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests(LETTER_SUGGESTIONS)
                                .then(Commands.m_82129_("owner", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests(POINT_OWNER_SUGGESTIONS)
                                        .executes(ctx -> capturePoint(
                                                ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "owner")
                                        ))
                                )
                        )
                )
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // After the points are cleared, all clients are resynced so that no
                            // removed point stays visible on their maps.
                            FLPVServerPoints.clear();
                            ServerNetworkHelper.sendPointsToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV points cleared."), true);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            java.util.List<CapturePoint> all = FLPVServerPoints.all();
                            if (all.isEmpty()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV: no points."), false);
                            } else {
                                StringBuilder sb = new StringBuilder("FLPV points:");
                                for (CapturePoint p : all) {
                                    sb.append('\n')
                                            .append(p.letter())
                                            .append(" -> ")
                                            .append(p.x())
                                            .append(", ")
                                            .append(p.z())
                                            .append(" [")
                                            .append(p.owner().configName())
                                            .append(']');
                                }
                                ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
                            }
                            // The command result is the number of listed points, so an empty list
                            // returns 0. Command blocks and callers can use that value as a count.
                            return all.size();
                        })
                )
        );

        root.then(Commands.m_82127_("spawn")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("letter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests(LETTER_SUGGESTIONS)
                                .then(Commands.m_82129_("team", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests(BASE_TEAM_SUGGESTIONS)
                                        .executes(ctx -> setPointSpawnCommand(
                                                ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team")
                                        ))
                                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                                .executes(ctx -> setPointSpawnCoordsCommand(
                                                                        ctx.getSource(),
                                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "letter"),
                                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team"),
                                                                        DoubleArgumentType.getDouble(ctx, "x"),
                                                                        DoubleArgumentType.getDouble(ctx, "y"),
                                                                        DoubleArgumentType.getDouble(ctx, "z")
                                                                ))
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );

        root.then(Commands.m_82127_("base")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("team", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests(BASE_TEAM_SUGGESTIONS)
                                .then(Commands.m_82129_("slot", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests(BASE_SLOT_SUGGESTIONS)
                                        .executes(ctx -> setBaseCorner(
                                                ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team"),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "slot")
                                        ))
                                )
                        )
                )
                .then(Commands.m_82127_("spawn")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("team", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests(BASE_TEAM_SUGGESTIONS)
                                        .executes(ctx -> setBaseSpawnCommand(
                                                ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team")
                                        ))
                                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                                .executes(ctx -> setBaseSpawnCoordsCommand(
                                                                        ctx.getSource(),
                                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team"),
                                                                        DoubleArgumentType.getDouble(ctx, "x"),
                                                                        DoubleArgumentType.getDouble(ctx, "y"),
                                                                        DoubleArgumentType.getDouble(ctx, "z")
                                                                ))
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );

        root.then(Commands.m_82127_("team")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("team", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests(TEAM_SUGGESTIONS)
                                        .executes(ctx -> setPlayerTeam(
                                                ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team")
                                        ))
                                )
                        )
                )
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> setPlayerTeam(
                                        ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player"),
                                        "none"
                                ))
                        )
                )
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            // This resets the match as a whole: teams, tab list, squads, kits,
                            // stats, respawn cooldowns, game state, timer, scores and capture
                            // progress. The in-memory capture maps and score accumulator are
                            // cleared here as well, so leftover progress cannot carry into the
                            // next match.
                            FLPVTeams.resetMatch();
                            FLPVTabList.resetTeams(ctx.getSource().m_81377_());
                            FLPVSquads.resetMatch();
                            FLPVKits.resetMatch();
                            FLPVStats.reset();
                            RESPAWN_COOLDOWN_ENDS.clear();
                            updateGameState(GameState.NONE);
                            timerEndMillis = 0L;
                            // Kits are revalidated after the team and kit reset and before the
                            // syncs, so the kit state sent to clients reflects the cleared teams.
                            FLPVKits.validateAllPlayersAndSync(ctx.getSource().m_81377_());
                            FLPVServerData.resetScores();
                            captureProgress.clear();
                            capturingTeamMap.clear();
                            scoreAccumulatorSeconds = 0;
                            // The syncs run last so every client receives the fully reset state in
                            // one pass.
                            ServerNetworkHelper.sendTeamsToAll(ctx.getSource().m_81377_());
                            ServerNetworkHelper.sendUniformsToAll(ctx.getSource().m_81377_());
                            ServerNetworkHelper.sendSquadsToAll(ctx.getSource().m_81377_());
                            ServerNetworkHelper.sendKitsToAll(ctx.getSource().m_81377_());
                            ServerNetworkHelper.sendScoresToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("FLPV teams and scores reset for current match."), true);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> getPlayerTeam(
                                        ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player")
                                ))
                        )
                )
        );

        // /flpv markers admin commands
        root.then(Commands.m_82127_("markers")
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            FLPVMarkers.clear();
                            // After clearing, an empty markers packet is sent to everyone, so
                            // clients drop markers they already hold.
                            FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkersSyncPacket(List.of(), List.of()));
                            ctx.getSource().m_288197_(() -> Component.m_237113_("All FLPV markers cleared."), true);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("clear_player")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    String name = target.m_36316_().getName();
                                    FLPVMarkers.removeElementsOf(name, ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§aAll markers and lines of " + name + " cleared."), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("ban")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    String name = target.m_36316_().getName();
                                    FLPVMarkers.banPlayer(name);
                                    // The ban is recorded before the player's markers are removed.
                                    // The banned player is also sent an empty marker list, which
                                    // clears their local view.
                                    FLPVMarkers.removeElementsOf(name, ctx.getSource().m_81377_());
                                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new MarkersSyncPacket(List.of(), List.of()));
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§cPlayer " + name + " has been banned from placing markers. Existing markers cleared."), true);
                                    target.m_213846_(Component.m_237113_("§cВы были забанены админом. Вы больше не можете ставить маркеры."));
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("unban")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    String name = target.m_36316_().getName();
                                    FLPVMarkers.unbanPlayer(name);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("§aPlayer " + name + " has been unbanned from placing markers."), true);
                                    target.m_213846_(Component.m_237113_("§aВы были разбанены. Вы снова можете ставить маркеры."));
                                    return 1;
                                })
                        )
                )
        );

        // Match state: /flpv match ...
        root.then(Commands.m_82127_("match")
                .then(Commands.m_82127_("state")
                        .executes(ctx -> printGameState(ctx.getSource()))
                )
                .then(Commands.m_82127_("none")
                        .executes(ctx -> setGameStateCmd(ctx.getSource(), GameState.NONE, 0))
                )
                .then(Commands.m_82127_("starting")
                        .executes(ctx -> setGameStateCmd(ctx.getSource(), GameState.STARTING, 10))
                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 1000))
                                .executes(ctx -> setGameStateCmd(ctx.getSource(), GameState.STARTING, IntegerArgumentType.getInteger(ctx, "minutes")))
                        )
                )
                .then(Commands.m_82127_("running")
                        .executes(ctx -> setGameStateCmd(ctx.getSource(), GameState.RUNNING, 0))
                )
                .then(Commands.m_82127_("ended")
                        .executes(ctx -> { // Default
                            // With no winner given, "ended" behaves the same as "ended none".
                            endMatch(ctx.getSource().m_81377_(), FLPVTeam.NONE);
                            return 1;
                        })
                        .then(Commands.m_82127_("none")
                                .executes(ctx -> {
                                    endMatch(ctx.getSource().m_81377_(), FLPVTeam.NONE);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("red")
                                .executes(ctx -> {
                                    endMatch(ctx.getSource().m_81377_(), FLPVTeam.RED);
                                    return 1;
                                })
                        )
                        .then(Commands.m_82127_("blue")
                                .executes(ctx -> {
                                    endMatch(ctx.getSource().m_81377_(), FLPVTeam.BLUE);
                                    return 1;
                                })
                        )
                )
        );

        root.then(Commands.m_82127_("respawn")
                .executes(ctx -> {
                    // Without a player argument, the source must be a player, so the console has
                    // to name a target.
                    if (!ctx.getSource().m_230897_()) {
                        ctx.getSource().m_81352_(Component.m_237113_("Specify player when running from console."));
                        return 0;
                    }
                    return respawnPlayerCommand(ctx.getSource(), ctx.getSource().m_230896_());
                })
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> respawnPlayerCommand(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))
                )
        );

        root.then(Commands.m_82127_("copy_chest")
                .executes(ctx -> {
                    if (!ctx.getSource().m_230897_()) {
                        ctx.getSource().m_81352_(Component.m_237113_("Эту команду может использовать только игрок."));
                        return 0;
                    }
                    net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_230896_();
                    // This repeats the player check as a guard against a null player before
                    // raycasting.
                    if (player == null) return 0;
                    
                    // The look ray reaches 8 blocks and ignores fluids. The error message below
                    // quotes this same 8-block limit, so change both together.
                    double reach = 8.0;
                    net.minecraft.world.phys.HitResult ray = player.m_19907_(reach, 1.0F, false);
                    
                    if (ray.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK && ray instanceof net.minecraft.world.phys.BlockHitResult blockRay) {
                        net.minecraft.core.BlockPos pos = blockRay.m_82425_();
                        net.minecraft.world.level.block.entity.BlockEntity tile = player.m_284548_().m_7702_(pos);
                        
                        if (tile instanceof net.minecraft.world.Container container) {
                            StringBuilder sb = new StringBuilder();
                            boolean hasItems = false;
                            
                            // Empty slots are skipped. Each remaining slot becomes one line
                            // holding its slot index, registry id, count and, when present, its
                            // NBT.
                            for (int i = 0; i < container.m_6643_(); i++) {
                                net.minecraft.world.item.ItemStack stack = container.m_8020_(i);
                                if (!stack.m_41619_()) {
                                    hasItems = true;
                                    String id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                                    int count = stack.m_41613_();
                                    
                                    sb.append("{slot: ").append(i)
                                      .append(", id: \"").append(id).append("\"")
                                      .append(", count: ").append(count);
                                      
                                    if (stack.m_41782_()) {
                                        sb.append(", nbt: '").append(stack.m_41783_().toString()).append("'");
                                    }
                                    sb.append("}\n");
                                }
                            }
                            
                            // A container with no items is reported as an error and returns 0, so
                            // no empty clipboard payload is offered.
                            if (!hasItems) {
                                ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Сундук пуст."));
                                return 0;
                            }
                            
                            String payload = sb.toString();
                            // The dump is delivered as a clickable chat line that copies the whole
                            // payload to the clipboard, which avoids printing many lines into
                            // chat.
                            net.minecraft.network.chat.MutableComponent msg = net.minecraft.network.chat.Component.m_237113_("§a[СКОПИРОВАТЬ СОДЕРЖИМОЕ СУНДУКА]")
                                .m_130938_(style -> style
                                    .m_131142_(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.COPY_TO_CLIPBOARD, payload))
                                    .m_131144_(new net.minecraft.network.chat.HoverEvent(net.minecraft.network.chat.HoverEvent.Action.f_130831_, 
                                        net.minecraft.network.chat.Component.m_237113_("Нажмите, чтобы скопировать все предметы и их NBT в буфер обмена"))));
                            
                            ctx.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§2Содержимое сундука готово: ").m_7220_(msg), false);
                            return 1;
                        } else {
                            ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Блок, на который вы смотрите, не является контейнером (сундуком)."));
                            return 0;
                        }
                    } else {
                        ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Вы должны смотреть на сундук (максимум 8 блоков)."));
                        return 0;
                    }
                })
        );

        // XP Level commands
        root.then(Commands.m_82127_("level")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int amount = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "amount");
                                            FLPVLevels.addLevel(target.m_20148_(), amount);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Добавлено " + amount + " опыта игроку " + target.m_36316_().getName()), true);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int amount = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "amount");
                                            // Removal reuses addLevel with a negated amount. The
                                            // argument is at least 1, so this always subtracts.
                                            FLPVLevels.addLevel(target.m_20148_(), -amount);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Убрано " + amount + " опыта у игрока " + target.m_36316_().getName()), true);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("value", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int value = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "value");
                                            FLPVLevels.setLevel(target.m_20148_(), value);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Установлено " + value + " опыта игроку " + target.m_36316_().getName()), true);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                    int xp = FLPVLevels.getLevel(target.m_20148_());
                                    // The rank shown is derived from the current XP through the
                                    // rank index.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Опыт игрока " + target.m_36316_().getName() + ": " + xp + " (Звание: " + FLPVLevels.getRankNameForIndex(FLPVLevels.getRankIndex(xp)) + ")"), false);
                                    return 1;
                                })
                        )
                )
        );

        // Hierarchical Tent Commands
        root.then(Commands.m_82127_("tent")
                .executes(ctx -> spawnTentCommand(ctx.getSource()))
                .then(Commands.m_82127_("createtest")
                        .executes(ctx -> createTentTest(ctx.getSource()))
                )
                .then(Commands.m_82127_("tentpos")
                        .executes(ctx -> setTentTestPos(ctx.getSource()))
                )
                .then(Commands.m_82127_("create")
                        .executes(ctx -> createTentTemplate(ctx.getSource()))
                )
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> spawnTentCommand(ctx.getSource()))
                )
                .then(Commands.m_82127_("remove")
                        .executes(ctx -> FLPVBuild.removeNearestStructure(commandPlayer(ctx.getSource()), FLPVStructures.MAIN_TENT_STRUCTURE, 15.0))
                )
                .then(Commands.m_82127_("cancel")
                        .executes(ctx -> cancelTentTest(ctx.getSource()))
                )
        );

        // Maintenance structures commands
        root.then(Commands.m_82127_("maintenance")
                .then(Commands.m_82127_("red")
                        .executes(ctx -> spawnMaintenanceCommand(ctx.getSource(), FLPVTeam.RED))
                )
                .then(Commands.m_82127_("blue")
                        .executes(ctx -> spawnMaintenanceCommand(ctx.getSource(), FLPVTeam.BLUE))
                )
                .then(Commands.m_82127_("remove")
                        .executes(ctx -> FLPVBuild.removeMaintenanceNearest(commandPlayer(ctx.getSource())))
                )
                // Vehicle Maintenance
                .then(Commands.m_82127_("vehicle")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("side", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .then(Commands.m_82129_("supplies", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0))
                                                .then(Commands.m_82129_("rank", com.mojang.brigadier.arguments.StringArgumentType.word())
                                                        .then(Commands.m_82129_("cooldown", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0))
                                                                .executes(ctx -> addVehicleMaintenanceCommand(ctx.getSource(),
                                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "side"),
                                                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "supplies"),
                                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "rank"),
                                                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "cooldown")))
                                                        )
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("side", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .then(Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                                                .executes(ctx -> removeVehicleMaintenanceCommand(ctx.getSource(),
                                                        com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "side"),
                                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id")))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("side", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .executes(ctx -> listVehiclesMaintenanceCommand(ctx.getSource(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "side")))
                                )
                        )
                )
        );

        // Build commands
        root.then(Commands.m_82127_("remove")
                .executes(ctx -> FLPVBuild.removeLookedAtStructure(commandPlayer(ctx.getSource())))
        );
        root.then(Commands.m_82127_("delete")
                .executes(ctx -> FLPVBuild.removeLookedAtStructure(commandPlayer(ctx.getSource())))
        );
        root.then(Commands.m_82127_("build")
                .then(Commands.m_82129_("structure", com.mojang.brigadier.arguments.StringArgumentType.word())
                        .executes(ctx -> buildStructure(ctx.getSource(), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "structure")))
                )
        );

        // /flpv debug hitboxes [true|false]
        root.then(Commands.m_82127_("debug")
                .then(Commands.m_82127_("hitboxes")
                        .then(Commands.m_82129_("enabled", com.mojang.brigadier.arguments.BoolArgumentType.bool())
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    // Hitbox debug is toggled only on the calling player's client
                                    // by sending that player a packet. Server state is not
                                    // changed.
                                    ServerPlayer player = source.m_81375_();
                                    boolean enabled = com.mojang.brigadier.arguments.BoolArgumentType.getBool(ctx, "enabled");

                                    FLPVNetwork.CHANNEL.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new com.eltavel.network.FLPVDebugHitboxesPacket(enabled)
                                    );

                                    source.m_288197_(() -> Component.m_237113_("Коллизии построек: " + (enabled ? "включены" : "отключены")), false);
                                    return 1;
                                })
                        )
                )
        );

        event.getDispatcher().register(root);
    }

}
