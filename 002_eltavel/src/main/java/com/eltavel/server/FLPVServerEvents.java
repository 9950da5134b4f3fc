package com.eltavel.server;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSupplySyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FLPVServerEvents {

    public enum GameState {
        NONE("\u041d\u0435\u0442 \u0438\u0433\u0440\u044b"), STARTING("\u0421\u0442\u0430\u0440\u0442"), RUNNING("\u0418\u0434\u0435\u0442"), ENDED("\u041e\u043a\u043e\u043d\u0447\u0435\u043d\u0430");

        private final String label;

        GameState(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private record LockedPos(double x, double y, double z) {}

    private static long lastPrune = 0L;
    private static int tpsSyncTickCounter = 0;
    private static final Map<UUID, LockedPos> spectatorLocks = new ConcurrentHashMap<>();
    public static final Map<UUID, Long> LAST_COMBAT_TIMES = new ConcurrentHashMap<>();
    public static final Map<UUID, FLPVTeam> VEHICLE_TEAMS = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> TRANSPORTING_SECONDS = new ConcurrentHashMap<>();
    private static final Map<Character, Double> captureProgress = new ConcurrentHashMap<>();

    public static final Map<UUID, Long> RESPAWN_COOLDOWN_ENDS = new ConcurrentHashMap<>();
    public static final Map<UUID, GameType> preAuthGameModes = new ConcurrentHashMap<>();

    // Ключ: ID игрока, Значение: (Буква точки -> Время последнего предупреждения)
    private static final Map<UUID, Map<Character, Long>> lastLockedMessageTime = new ConcurrentHashMap<>();

    private static final Map<Character, CapturePoint.Owner> capturingTeamMap = new ConcurrentHashMap<>();

    private static int scoreAccumulatorSeconds = 0;
    private static GameState currentGameState = GameState.NONE;
    private static long timerEndMillis = 0L;
    private static long matchStartMillis = 0L;

    private static final net.minecraft.server.level.ServerBossEvent RED_TICKET_BAR =
            new net.minecraft.server.level.ServerBossEvent(Component.m_237113_("\u041a\u0420\u0410\u0421\u041d\u042b\u0415"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    private static final net.minecraft.server.level.ServerBossEvent BLUE_TICKET_BAR =
            new net.minecraft.server.level.ServerBossEvent(Component.m_237113_("\u0421\u0418\u041d\u0418\u0415"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    public static final Map<UUID, Long> squadDeathTimers = new java.util.concurrent.ConcurrentHashMap<>();

    public static final Map<UUID, Integer> PLAYTIME_TICKS = new java.util.concurrent.ConcurrentHashMap<>();


    public static final Map<UUID, String> EQUIPPED_PATCHES = new java.util.concurrent.ConcurrentHashMap<>();
    public static final Map<UUID, String> EQUIPPED_KNIVES = new java.util.concurrent.ConcurrentHashMap<>();

    private static Class<?> wbArmorItemClass = null;
    private static Method patchClearMethod = null;
    private static Method patchAddMethod = null;
    private static boolean patchChecked = false;

    public static void updateTicketBars() {
        int rt = FLPVServerData.getRedTickets();
        int bt = FLPVServerData.getBlueTickets();
        // Bars are scaled against 1500 tickets and clamped to 0..1, e.g. 750 tickets gives a half
        // bar and 2000 a full one.
        float max = 1500f;

        RED_TICKET_BAR.m_6456_(Component.m_237113_("\u00a7c\u041a\u0420\u0410\u0421\u041d\u042b\u0415 \u2014 " + rt + " \u0431\u0438\u043b\u0435\u0442\u043e\u0432"));
        RED_TICKET_BAR.m_142711_(Math.max(0f, Math.min(1f, rt / max)));

        BLUE_TICKET_BAR.m_6456_(Component.m_237113_("\u00a79\u0421\u0418\u041d\u0418\u0415 \u2014 " + bt + " \u0431\u0438\u043b\u0435\u0442\u043e\u0432"));
        BLUE_TICKET_BAR.m_142711_(Math.max(0f, Math.min(1f, bt / max)));

        // Both bars are shown only during STARTING and RUNNING and hidden in NONE and ENDED.
        boolean show = currentGameState == GameState.RUNNING || currentGameState == GameState.STARTING;
        RED_TICKET_BAR.m_8321_(show);
        BLUE_TICKET_BAR.m_8321_(show);
    }

    public static void addTicketBars(ServerPlayer player) {
        RED_TICKET_BAR.m_6543_(player);
        BLUE_TICKET_BAR.m_6543_(player);
    }

    public static void removeTicketBars(ServerPlayer player) {
        RED_TICKET_BAR.m_6539_(player);
        BLUE_TICKET_BAR.m_6539_(player);
    }

    /**
     * Runs once: patchChecked is set before the lookup, so a failed lookup is not retried and the
     * fields stay null.
     */
    private static void initPatchReflection() {
        if (patchChecked) return;
        patchChecked = true;
        try {
            wbArmorItemClass = Class.forName("com.raiiiden.warborn.common.item.WBArmorItem");
            Class<?> patchAttachmentClass = Class.forName("com.raiiiden.warborn.common.patch.PatchAttachment");
            patchClearMethod = patchAttachmentClass.getMethod("clear", ItemStack.class);
            patchAddMethod = patchAttachmentClass.getMethod("addPatch", ItemStack.class, String.class);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Поврежденный игрок
    public static final Map<UUID, Long> knockedPlayers = new ConcurrentHashMap<>();
    public static final Map<UUID, Long> knockTime = new ConcurrentHashMap<>();
    public static final Map<UUID, UUID> activeRevivers = new ConcurrentHashMap<>();
    public static final Map<UUID, UUID> activeDraggers = new ConcurrentHashMap<>();

    public static boolean isPlayerKnocked(UUID uuid) {
        return knockedPlayers.containsKey(uuid);
    }

    public static void knockPlayer(ServerPlayer player) {
        // Bleedout ends 40,000 ms after the knock; this end time goes to clients, while knockTime
        // keeps the moment of the knock.
        long bleedoutEnd = System.currentTimeMillis() + 40000L;
        knockedPlayers.put(player.m_20148_(), bleedoutEnd);
        knockTime.put(player.m_20148_(), System.currentTimeMillis());

        // Both effects last 800 ticks, 40 seconds at 20 ticks per second, matching the bleedout
        // window.
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19610_, 800, 0, false, false));
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 800, 2, false, false));
        player.m_21153_(15f);

        // A knocked player is taken off any vehicle or mount.
        if (player.m_20202_() != null) player.m_8127_();

        // Knock state goes to all players, not just the team, so every client can show it.
        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.KnockSyncPacket(player.m_20148_(), true, bleedoutEnd)
        );
    }

    public static void unknockPlayer(ServerPlayer player) {
        // Only a knocked player is processed, so repeated calls send no extra sync packets.
        if (!knockedPlayers.containsKey(player.m_20148_())) return;

        knockedPlayers.remove(player.m_20148_());
        knockTime.remove(player.m_20148_());

        player.m_21195_(net.minecraft.world.effect.MobEffects.f_19610_);
        player.m_21195_(net.minecraft.world.effect.MobEffects.f_19597_);

        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.KnockSyncPacket(player.m_20148_(), false, 0L)
        );

        // The reviver entry is dropped last, after clients have been told the knock ended.
        activeRevivers.remove(player.m_20148_());
    }

    public static void handlePlayerRevive(ServerPlayer reviver, UUID targetUuid) {
        ServerPlayer target = reviver.f_8924_.m_6846_().m_11259_(targetUuid);
        if (target != null && isPlayerKnocked(targetUuid) && canReviveTarget(reviver, target)) {
            // m_20280_ gives squared distance, so 16.0 means a range of 4 blocks.
            if (reviver.m_20280_(target) <= 16.0) {
                unknockPlayer(target);
                // Health is set after unknocking, so the revived player comes back with 10 health.
                target.m_21153_(10.0f);

                // Сообщение команде того, кто поднял
                FLPVTeam team = FLPVTeams.teamOf(reviver);
                String msg = "\u00a7a\u0418\u0433\u0440\u043e\u043a " + reviver.m_36316_().getName() + " \u043f\u043e\u0434\u043d\u044f\u043b " + target.m_36316_().getName() + "!";

                for (ServerPlayer p : reviver.f_8924_.m_6846_().m_11314_()) {
                    // Only players on the reviver's team get the message, compared by reference to
                    // the team value.
                    if (FLPVTeams.teamOf(p) == team) {
                        p.m_213846_(Component.m_237113_(msg));
                    }
                }
            }
        }
    }

    public static void handleReviveStateChange(ServerPlayer reviver, UUID targetUuid, boolean active) {
        if (active) {
            ServerPlayer target = reviver.f_8924_.m_6846_().m_11259_(targetUuid);
            if (target != null && isPlayerKnocked(targetUuid) && canReviveTarget(reviver, target)) {
                if (reviver.m_20280_(target) <= 16.0) {
                    activeRevivers.put(targetUuid, reviver.m_20148_());
                    com.eltavel.network.FLPVNetwork.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> target),
                            new com.eltavel.network.ReviveSyncPacket(reviver.m_36316_().getName())
                    );
                }
            }
        } else {
            // Only the reviver that is recorded may cancel, so another player cannot clear someone
            // else's revive.
            if (reviver.m_20148_().equals(activeRevivers.get(targetUuid))) {
                activeRevivers.remove(targetUuid);
                ServerPlayer target = reviver.f_8924_.m_6846_().m_11259_(targetUuid);
                if (target != null) {
                    com.eltavel.network.FLPVNetwork.CHANNEL.send(
                            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> target),
                            new com.eltavel.network.ReviveSyncPacket("")
                    );
                }
            }
        }
    }

    private static boolean canReviveTarget(ServerPlayer reviver, ServerPlayer target) {
        // A player cannot revive themselves, and a null player on either side is refused.
        if (reviver == null || target == null || reviver.m_20148_().equals(target.m_20148_())) return false;
        // The reviver must be alive, not a spectator and not knocked.
        if (!reviver.m_6084_() || reviver.m_5833_() || isPlayerKnocked(reviver.m_20148_())) return false;
        FLPVTeam reviverTeam = FLPVTeams.teamOf(reviver);
        // Both players must share the same team, and that team must be playable.
        return reviverTeam.isPlayable() && reviverTeam == FLPVTeams.teamOf(target);
    }

    public static void handlePlayerGiveUp(ServerPlayer player) {
        if (isPlayerKnocked(player.m_20148_())) {
            // Giving up is allowed only while knocked; Float.MAX_VALUE damage makes sure the
            // player dies.
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    // --- ПОДАВЛЕНИЕ ---
    public static void triggerExplosionSuppression(net.minecraft.server.level.ServerLevel level, Vec3 pos, double maxRadius, float maxIntensity) {
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Players in other dimensions are skipped because the distance would mean nothing
            // there.
            if (p.m_9236_().m_46472_() != level.m_46472_()) continue;
            double dist = p.m_146892_().m_82554_(pos);
            if (dist > maxRadius) continue;
            // Intensity falls linearly to zero at maxRadius, e.g. at half the radius the factor is
            // 0.5 and the intensity half of the maximum.
            double factor = 1.0 - (dist / maxRadius);
            float intensity = (float) (factor * maxIntensity);
            if (intensity <= 0.001f) continue;
            boolean clear = false;
            Vec3 eye = p.m_146892_();
            Vec3 feet = p.m_20182_().m_82520_(0.0, 0.1, 0.0);

            // Прямая видимость хотя бы до одной из точек: ноги, центр, глаза
            for (Vec3 target : new Vec3[]{feet, p.m_20191_().m_82399_(), eye}) {
                if (level.m_45547_(new net.minecraft.world.level.ClipContext(
                        pos, target, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, p
                )).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) {
                    clear = true;
                    break;
                }
            }

            // Without line of sight only 15% of the intensity gets through cover.
            float finalIntensity = clear ? intensity : intensity * 0.15f;
            if (finalIntensity > 0.001f) {
                sendSuppressionToPlayer(p, finalIntensity);
            }
        }
    }

    public static void sendSuppressionToPlayer(net.minecraft.server.level.ServerPlayer player, float intensity) {
        // The packet class and channel are looked up by reflection on every call; when that mod is
        // absent every failure is swallowed and nothing is sent.
        try {
            Class<?> packetClass = Class.forName("ru.liko.tacz_mechanics.network.SuppressionPacket");
            java.lang.reflect.Constructor<?> ctor = packetClass.getConstructor(float.class);
            Object packetInstance = ctor.newInstance(intensity);

            Class<?> netClass = Class.forName("ru.liko.tacz_mechanics.network.ModNetworking");
            java.lang.reflect.Field chField = netClass.getField("CHANNEL");
            SimpleChannel channel = (SimpleChannel) chField.get(null);

            channel.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), packetInstance);
        } catch (Throwable ignored) {}
    }

    private static void notifyLockedPoint(ServerPlayer player, CapturePoint point) {
        long now = System.currentTimeMillis();
        Map<Character, Long> playerTimes = lastLockedMessageTime.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());

        Long lastTime = playerTimes.get(point.letter());
        // Each point's warning is sent at most once every 10 seconds per player.
        if (lastTime == null || (now - lastTime) > 10000) {
            playerTimes.put(point.letter(), now);
            player.m_213846_(Component.m_237113_("\u00a7c\u0422\u043e\u0447\u043a\u0430 " + point.letter() + " \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u0430! \u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u0442\u0435/\u0437\u0430\u0449\u0438\u0442\u0438\u0442\u0435 \u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0443\u044e \u0442\u043e\u0447\u043a\u0443."));
        }
    }

    public static long getRespawnCooldownEnd(UUID uuid) {
        // Zero means no cooldown was recorded for this player.
        return RESPAWN_COOLDOWN_ENDS.getOrDefault(uuid, 0L);
    }

    public static void resetMatchState(MinecraftServer server) {
        // A null server means there is nobody to sync to, so nothing is reset.
        if (server == null) return;
        FLPVServerPoints.loadFromConfig();
        FLPVSupply.zeroAll();
        FLPVServerData.zeroScores();
        FLPVLevels.resetAll();
        captureProgress.clear();
        capturingTeamMap.clear();
        scoreAccumulatorSeconds = 0;
        ServerNetworkHelper.sendPointsToAll(server);
        ServerNetworkHelper.sendEconomyToAll(server);
        FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(), new FLPVSupplySyncPacket(FLPVSupply.snapshot()));
        ServerNetworkHelper.sendScoresToAll(server);
    }

    private static void updateGameState(GameState newState) {
        // Leaving any active state for NONE wipes points, supply, scores and levels and pushes the
        // cleared values to every client; setting NONE while already NONE does nothing here.
        if (newState == GameState.NONE && currentGameState != GameState.NONE) {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) resetMatchState(srv);
        }

        // Supply base and start time are set only on the transition into RUNNING, so re-sending
        // RUNNING does not restart the clock or refill supply.
        if (newState == GameState.RUNNING && currentGameState != GameState.RUNNING) {
            matchStartMillis = System.currentTimeMillis();
            // Match length is fixed at 90 minutes: 90 * 60 * 1000 = 5,400,000 ms after the moment
            // RUNNING is first entered.
            timerEndMillis = matchStartMillis + (90L * 60 * 1000);
            FLPVSupply.setBaseSupply(FLPVTeam.RED, 5000);
            FLPVSupply.setBaseSupply(FLPVTeam.BLUE, 5000);
        } else if (newState != GameState.RUNNING) {
            matchStartMillis = 0L;
        }

        // Entering STARTING resets economy and levels and opens a 60-second leader election; a
        // null server skips the sync and the election but keeps the resets.
        if (newState == GameState.STARTING && currentGameState != GameState.STARTING) {
            FLPVServerData.resetEconomy();
            FLPVLevels.resetAll();
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                ServerNetworkHelper.sendEconomyToAll(srv);
                FLPVTeamLeaderManager.startElection(srv, 60000L);
            }
        }
        // The state is assigned only after the transition checks, because they compare against the
        // previous state.
        currentGameState = newState;
        // Bar visibility depends on currentGameState, so this call must follow the assignment.
        updateTicketBars();
    }

    public static GameState getGameState() { return currentGameState; }
    public static long getTimerEndMillis() { return timerEndMillis; }
    public static void setGameState(GameState state, long timerEnd) {
        updateGameState(state);
        timerEndMillis = timerEnd;
        // Runs after updateGameState, so an explicit timerEnd overrides the default deadline; a
        // zero timerEnd for RUNNING falls back to matchStartMillis plus 90 minutes.
        if (state == GameState.RUNNING && timerEnd == 0L) timerEndMillis = matchStartMillis + (90L * 60 * 1000);
    }
    /**
     * The barrier stays up with no game and during STARTING until timerEndMillis passes; in
     * STARTING the timer acts as the pre-match countdown.
     */
    public static boolean isDomeBarrierActive() {
        return currentGameState == GameState.NONE ||
                (currentGameState == GameState.STARTING && System.currentTimeMillis() < timerEndMillis);
    }
    public static boolean isPointBeingCaptured(char letter) {
        Double progress = captureProgress.get(letter); return progress != null && progress > 0;
    }

    private FLPVServerEvents() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Data and config are loaded before the economy and build state are reset, because the
        // resets work on what was loaded.
        FLPVServerData.reload(event.getServer());
        FLPVServerPoints.loadFromConfig();
        FLPVBases.loadFromConfig();
        FLPVKits.loadKits(event.getServer());
        FLPVServerData.resetEconomy();
        FLPVBuild.clearRuntimeState();
        FLPVBuild.loadPersistentStructures(event.getServer().m_129783_());
        FLPVSupply.resetAll();
        FLPVLevels.resetAll();
        MinecraftServer srv = event.getServer();
        // This game rule is turned off on each server start.
        srv.m_129900_().m_46170_(GameRules.f_46139_).m_46246_(false, srv);
    }

    private static final SuggestionProvider<CommandSourceStack> LETTER_SUGGESTIONS = (ctx, builder) -> {
        java.util.List<String> letters = new java.util.ArrayList<>();
        for (CapturePoint p : FLPVServerPoints.all()) {
            letters.add(String.valueOf(p.letter()));
        }
        return net.minecraft.commands.SharedSuggestionProvider.m_82970_(letters, builder);
    };

    /**
     * The suggestions list only fixed literals and do not check the input; the command handlers
     * have to parse and check it.
     */
    private static final SuggestionProvider<CommandSourceStack> BASE_TEAM_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue"}, builder);

    private static final SuggestionProvider<CommandSourceStack> BASE_SLOT_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"pos1", "pos2"}, builder);

    private static final SuggestionProvider<CommandSourceStack> POINT_OWNER_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "neutral"}, builder);

    private static final SuggestionProvider<CommandSourceStack> TEAM_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "none"}, builder);

    public static MapRenderTask activeRenderTask = null;
}
