/*
 * Runs the server side of a two-team match mode through static Forge event handlers and an admin
 * command tree, which share static state keyed by player UUID or capture point letter. A match
 * moves through GameState via updateGameState, and timerEndMillis serves as the preparation, match
 * or shutdown deadline depending on the phase. onServerTick drives tickets, capture progress, dome
 * and enemy-base rules, squad sync, radio cleanup and the incremental map renderer. onPlayerDeath
 * turns a first lethal hit into a knock-down, and onPlayerTick pins unauthenticated players and
 * non-admin spectators to spectatorLocks. Block handlers protect bases and everything at Y 20 or
 * below.
 */
package com.eltavel.server;
import com.eltavel.FLPV;
import com.eltavel.FLPVSoundEvents;
import com.eltavel.WalkieTalkieUtil;
import com.eltavel.block.FLPVBlocks;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.compat.MtsVehicleSpawnCompat;
import com.eltavel.config.FLPVConfig;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.network.BasesSyncPacket;
import com.eltavel.network.FLPVMatchSummaryPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSupplySyncPacket;
import com.eltavel.network.FLPVTpsSyncPacket;
import com.eltavel.network.LeaderInfo;
import com.eltavel.network.LineRemovePacket;
import com.eltavel.network.MarkerRemovePacket;
import com.eltavel.network.MarkersSyncPacket;
import com.eltavel.network.RespawnCooldownSyncPacket;
import com.eltavel.network.SquadLeadersSyncPacket;
import com.eltavel.network.TeammatesSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import com.eltavel.server.voicechat.ServerVoiceChatHandler;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import ichttt.mods.firstaid.api.CapabilityExtendedHealthSystem;
import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import mcinterface1201.WrapperWorld;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side command handlers for the mod. Each handler returns 1 on success and 0 on failure,
 * and reports through the command source's success or failure channel.
 *
 * Server-side event handlers: base protection, authentication gating,
 * rank checks for vehicles and tab list formatting.
 * Admins bypass the protection checks.
 */
public final class FLPVServerEvents {

    /**
     * Match phases. Entering NONE from another phase resets match data, and the dome is always up
     * in NONE. STARTING holds teams in their bases until its timer ends. RUNNING counts tickets,
     * points and the 90-minute limit. ENDED waits for the shutdown deadline. Each constant carries
     * a display label that printGameState and setGameStateCmd put into chat; this class never
     * compares or parses the label. Phase changes should go through updateGameState so that the
     * entry effects run.
     */
    public enum GameState {
        NONE("\u041d\u0435\u0442 \u0438\u0433\u0440\u044b"), STARTING("\u0421\u0442\u0430\u0440\u0442"), RUNNING("\u0418\u0434\u0435\u0442"), ENDED("\u041e\u043a\u043e\u043d\u0447\u0435\u043d\u0430");

        private final String label;

        GameState(String label) {
            this.label = label;
        }

        /**
         * The label is inserted verbatim into command feedback and into the phase-change broadcast
         * sent to every online player.
         */
        public String label() {
            return label;
        }
    }

    /**
     * Position that an unauthenticated player or a locked spectator is pulled back to.
     * onPlayerTick compares the live position with it every tick and teleports the player back
     * when the squared distance exceeds 0.001. Only x, y and z are kept; the teleport reuses the
     * player's current rotation, so the player can still look around while pinned.
     */
    private record LockedPos(double x, double y, double z) {}

    /**
     * Wall-clock time in milliseconds of the last once-per-second pass in onServerTick. Everything
     * after that gate (marker pruning, capture progress, score accrual) runs at most once per 1000
     * ms of real time, so its rate follows the clock rather than the tick count.
     */
    private static long lastPrune = 0L;
    /**
     * Counts END-phase server ticks separately from the server's own tick counter. Every twentieth
     * count sends the averaged TPS and MSPT to players with permission level 2.
     */
    private static int tpsSyncTickCounter = 0;
    /**
     * Pinned positions keyed by player UUID. Entries are added at login, on the real death path,
     * on respawn and when an admin clears a player's team. They are removed on logout and by the
     * respawn command. They are also removed at the END phase of a player tick once the player is
     * authenticated and is either not a spectator or has permission level 2.
     */
    private static final Map<UUID, LockedPos> spectatorLocks = new ConcurrentHashMap<>();
    /**
     * Wall-clock millisecond stamp of each player's last combat action: taking or dealing damage,
     * firing a TaCZ gun, or sharing a vehicle with someone who did. onPlayerLoggedOut removes the
     * entry; if the stamp is under 60000 ms old, the player's inventory is dropped and the player
     * takes lethal damage.
     */
    public static final Map<UUID, Long> LAST_COMBAT_TIMES = new ConcurrentHashMap<>();
    // Mapping of MTS vehicle UUID to the team of a player seated in it
    public static final Map<UUID, FLPVTeam> VEHICLE_TEAMS = new ConcurrentHashMap<>();
    /**
     * Consecutive 20-tick steps a driver has spent with a same-team passenger aboard, counted only
     * while the phase is not NONE. At 50 the driver earns 5 level points and the count restarts at
     * 0. Leaving the driver seat, losing the passenger or leaving the vehicle removes the entry.
     */
    public static final Map<UUID, Integer> TRANSPORTING_SECONDS = new ConcurrentHashMap<>();
    /**
     * Capture progress per point letter, held as a double and advanced or drained once per pass
     * while RUNNING. A value of 180 completes a capture step. The rounded value is what
     * FLPVServerPoints stores and what clients see.
     */
    private static final Map<Character, Double> captureProgress = new ConcurrentHashMap<>();

    /**
     * Wall-clock millisecond at which each player's respawn cooldown ends. onPlayerDeath writes
     * it, and only the team reset command clears it. Reconnecting players get the remaining time
     * resent, so leaving the server does not shorten the cooldown.
     */
    public static final Map<UUID, Long> RESPAWN_COOLDOWN_ENDS = new ConcurrentHashMap<>();
    /**
     * Game mode each player had at login, recorded just before the forced switch to spectator. In
     * this class, entries are only stored at login and removed at logout.
     */
    public static final Map<UUID, GameType> preAuthGameModes = new ConcurrentHashMap<>();

    // Ключ: ID игрока, Значение: (Буква точки -> Время последнего предупреждения)
    private static final Map<UUID, Map<Character, Long>> lastLockedMessageTime = new ConcurrentHashMap<>();

    /**
     * Team currently building progress on each point letter, or NEUTRAL when nobody is. When a
     * different team starts pushing, progress is reset to 0 before their first step, so progress
     * never carries over from one team to the other.
     */
    private static final Map<Character, CapturePoint.Owner> capturingTeamMap = new ConcurrentHashMap<>();

    /**
     * Counts once-per-second passes, and only while RUNNING. At 30 it resets to 0 and each team is
     * paid 10 score for every point it owns.
     */
    private static int scoreAccumulatorSeconds = 0;
    /**
     * Current match phase. Change it through updateGameState, which applies the entry side
     * effects, rather than by direct assignment.
     */
    private static GameState currentGameState = GameState.NONE;
    /**
     * Deadline whose meaning depends on the phase: the end of preparation in STARTING, the end of
     * the 90-minute match in RUNNING, the server shutdown time in ENDED, and 0 in NONE.
     * isDomeBarrierActive, onServerTick and printGameState each compare it with
     * System.currentTimeMillis().
     */
    private static long timerEndMillis = 0L;
    /**
     * Wall-clock start of the running phase. It is set when RUNNING is entered and zeroed for any
     * other phase, and RUNNING deadlines are derived from it.
     */
    private static long matchStartMillis = 0L;

    /**
     * Shared red boss bar. Every player added through addTicketBars sees this same instance, so
     * one updateTicketBars call refreshes the bar for all of them.
     */
    private static final net.minecraft.server.level.ServerBossEvent RED_TICKET_BAR =
            new net.minecraft.server.level.ServerBossEvent(Component.m_237113_("\u041a\u0420\u0410\u0421\u041d\u042b\u0415"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Blue counterpart of RED_TICKET_BAR, refreshed in the same updateTicketBars call.
     */
    private static final net.minecraft.server.level.ServerBossEvent BLUE_TICKET_BAR =
            new net.minecraft.server.level.ServerBossEvent(Component.m_237113_("\u0421\u0418\u041d\u0418\u0415"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    public static final Map<UUID, Long> squadDeathTimers = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Ticks since login per player, restarted at 0 on each login. The END-phase player tick
     * increments it, and on every multiple of 20 it pushes user data and stats, which is once per
     * second at 20 TPS.
     */
    public static final Map<UUID, Integer> PLAYTIME_TICKS = new java.util.concurrent.ConcurrentHashMap<>();


    /**
     * Patch id each player has equipped, copied from user data at login when it is non-empty.
     * onPlayerTick makes every WBArmorItem in the inventory carry exactly this patch, or no patch
     * when there is no entry.
     */
    public static final Map<UUID, String> EQUIPPED_PATCHES = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Knife id each player has equipped, copied from user data at login when it is non-empty.
     * onPlayerTick rewrites MeleeWeaponId on lrtactical:melee stacks to match it.
     */
    public static final Map<UUID, String> EQUIPPED_KNIVES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Armour item class and patch methods, resolved by name in initPatchReflection. They stay null
     * when the classes are absent, and the patch hook in onPlayerTick is then skipped.
     */
    private static Class<?> wbArmorItemClass = null;
    private static Method patchClearMethod = null;
    private static Method patchAddMethod = null;
    /**
     * Set before the lookup starts, so a failed lookup is never retried during this server run.
     */
    private static boolean patchChecked = false;

    /**
     * Recomputes both ticket bars from FLPVServerData. Each bar shows tickets divided by 1500,
     * clamped to 0..1: 750 tickets show half a bar, 2000 show a full bar, and a negative count
     * shows an empty one. Titles carry the raw ticket count. The bars are visible only in STARTING
     * and RUNNING. Callers invoke this after every ticket change, and updateGameState calls it
     * after each phase change.
     */
    public static void updateTicketBars() {
        int rt = FLPVServerData.getRedTickets();
        int bt = FLPVServerData.getBlueTickets();
        float max = 1500f;

        RED_TICKET_BAR.m_6456_(Component.m_237113_("\u00a7c\u041a\u0420\u0410\u0421\u041d\u042b\u0415 \u2014 " + rt + " \u0431\u0438\u043b\u0435\u0442\u043e\u0432"));
        RED_TICKET_BAR.m_142711_(Math.max(0f, Math.min(1f, rt / max)));

        BLUE_TICKET_BAR.m_6456_(Component.m_237113_("\u00a79\u0421\u0418\u041d\u0418\u0415 \u2014 " + bt + " \u0431\u0438\u043b\u0435\u0442\u043e\u0432"));
        BLUE_TICKET_BAR.m_142711_(Math.max(0f, Math.min(1f, bt / max)));

        boolean show = currentGameState == GameState.RUNNING || currentGameState == GameState.STARTING;
        RED_TICKET_BAR.m_8321_(show);
        BLUE_TICKET_BAR.m_8321_(show);
    }

    /**
     * Subscribes a player to both bars. Visibility is still controlled by updateTicketBars, so a
     * player added outside STARTING or RUNNING sees nothing until the bars are shown.
     */
    public static void addTicketBars(ServerPlayer player) {
        RED_TICKET_BAR.m_6543_(player);
        BLUE_TICKET_BAR.m_6543_(player);
    }

    /**
     * Called from onPlayerLoggedOut to unsubscribe the leaving player from both bars.
     */
    public static void removeTicketBars(ServerPlayer player) {
        RED_TICKET_BAR.m_6539_(player);
        BLUE_TICKET_BAR.m_6539_(player);
    }

    /**
     * Resolves the armour item class and the clear and addPatch methods of PatchAttachment once
     * per server run. onPlayerTick calls this every END tick, but the patchChecked flag makes
     * every call after the first return at once.
     */
    private static void initPatchReflection() {
        if (patchChecked) return;
        patchChecked = true;
        try {
            wbArmorItemClass = Class.forName("com.raiiiden.warborn.common.item.WBArmorItem");
            Class<?> patchAttachmentClass = Class.forName("com.raiiiden.warborn.common.patch.PatchAttachment");
            // Both methods are looked up as public and are later invoked with a null receiver,
            // that is, as static methods taking the stack as their first argument.
            patchClearMethod = patchAttachmentClass.getMethod("clear", ItemStack.class);
            patchAddMethod = patchAttachmentClass.getMethod("addPatch", ItemStack.class, String.class);

        } catch (Throwable t) {
            // The error is printed rather than rethrown, so a server without these classes keeps
            // running with the patch hook disabled.
            t.printStackTrace();
        }
    }

    // Поврежденный игрок
    // Knocked player UUID to the time (ms) when the knock-out expires
    public static final Map<UUID, Long> knockedPlayers = new ConcurrentHashMap<>();
    // Knocked player UUID to the time (ms) when they were knocked
    public static final Map<UUID, Long> knockTime = new ConcurrentHashMap<>();
    /**
     * Maps a knocked target's UUID to the UUID of the single player currently holding a revive on
     * them. handleReviveStateChange sets and clears it, and unknockPlayer drops it when the target
     * gets up.
     */
    public static final Map<UUID, UUID> activeRevivers = new ConcurrentHashMap<>();
    public static final Map<UUID, UUID> activeDraggers = new ConcurrentHashMap<>();

    /**
     * A player counts as knocked from knockPlayer until unknockPlayer removes the entry. Bleed-out
     * expiry does not remove the entry by itself; instead it triggers a lethal hit in
     * onPlayerTick.
     */
    public static boolean isPlayerKnocked(UUID uuid) {
        return knockedPlayers.containsKey(uuid);
    }

    /**
     * Puts a player into the downed state instead of letting them die. The bleed-out deadline is
     * 40000 ms from now, and both the deadline and the knock time are recorded. Two effects run
     * for 800 ticks, the same 40 seconds at 20 TPS, with amplifiers 0 and 2 and both visibility
     * flags off. Every client then receives a KnockSyncPacket carrying the deadline.
     */
    public static void knockPlayer(ServerPlayer player) {
        long bleedoutEnd = System.currentTimeMillis() + 40000L;
        knockedPlayers.put(player.m_20148_(), bleedoutEnd);
        // knockTime feeds the one-second damage immunity in onLivingHurt and onEntityHurtByGun.
        knockTime.put(player.m_20148_(), System.currentTimeMillis());

        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19610_, 800, 0, false, false));
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 800, 2, false, false));
        // The death event that led here is canceled, so health is restored to a positive value;
        // the downed player starts at 15.
        player.m_21153_(15f);

        // Dismounts the player so they cannot stay seated while downed; onPlayerTick repeats this
        // on every END tick while the player is knocked.
        if (player.m_20202_() != null) player.m_8127_();

        // Every client, not only teammates, learns of the downed state and its deadline.
        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.KnockSyncPacket(player.m_20148_(), true, bleedoutEnd)
        );
    }

    /**
     * Reverses knockPlayer. Both maps are cleared, the two effects removed, every client told the
     * player is up with a deadline of 0, and any revive in progress forgotten. Calling it for a
     * player who is not knocked does nothing, so the death handler can call it unconditionally.
     */
    public static void unknockPlayer(ServerPlayer player) {
        if (!knockedPlayers.containsKey(player.m_20148_())) return;

        knockedPlayers.remove(player.m_20148_());
        knockTime.remove(player.m_20148_());

        player.m_21195_(net.minecraft.world.effect.MobEffects.f_19610_);
        player.m_21195_(net.minecraft.world.effect.MobEffects.f_19597_);

        com.eltavel.network.FLPVNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.KnockSyncPacket(player.m_20148_(), false, 0L)
        );

        activeRevivers.remove(player.m_20148_());
    }

    /**
     * Completes a revive. The target must be online, knocked and pass canReviveTarget, and the
     * squared distance must be at most 16, which puts the reviver within 4 blocks. The target is
     * unknocked and set to 10 health, and every online player on the reviver's team is told who
     * revived whom. A request that fails any check is dropped without feedback.
     */
    public static void handlePlayerRevive(ServerPlayer reviver, UUID targetUuid) {
        ServerPlayer target = reviver.f_8924_.m_6846_().m_11259_(targetUuid);
        if (target != null && isPlayerKnocked(targetUuid) && canReviveTarget(reviver, target)) {
            if (reviver.m_20280_(target) <= 16.0) {
                unknockPlayer(target);
                target.m_21153_(10.0f);

                // Сообщение команде того, кто поднял
                FLPVTeam team = FLPVTeams.teamOf(reviver);
                String msg = "\u00a7a\u0418\u0433\u0440\u043e\u043a " + reviver.m_36316_().getName() + " \u043f\u043e\u0434\u043d\u044f\u043b " + target.m_36316_().getName() + "!";

                for (ServerPlayer p : reviver.f_8924_.m_6846_().m_11314_()) {
                    if (FLPVTeams.teamOf(p) == team) {
                        p.m_213846_(Component.m_237113_(msg));
                    }
                }
            }
        }
    }

    /**
     * Starts or stops a revive attempt. On start, the same checks as handlePlayerRevive apply; the
     * reviver is then recorded against the target, overwriting any earlier reviver, and the target
     * receives the reviver's name. On stop, nothing happens unless the stopping player is the
     * recorded reviver, so one player cannot cancel another player's revive. In that case the
     * entry is cleared and the target receives a ReviveSyncPacket with an empty name.
     */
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

    /**
     * Revive rules: both players present and different; the reviver alive, not a spectator and not
     * knocked; and both on the same team, which must be playable.
     */
    private static boolean canReviveTarget(ServerPlayer reviver, ServerPlayer target) {
        if (reviver == null || target == null || reviver.m_20148_().equals(target.m_20148_())) return false;
        if (!reviver.m_6084_() || reviver.m_5833_() || isPlayerKnocked(reviver.m_20148_())) return false;
        FLPVTeam reviverTeam = FLPVTeams.teamOf(reviver);
        return reviverTeam.isPlayable() && reviverTeam == FLPVTeams.teamOf(target);
    }

    /**
     * Lets a downed player skip the bleed-out. The lethal hit arrives in onPlayerDeath while the
     * player is still knocked, so once past the one-second immunity it takes the real death path
     * instead of knocking the player again. Players who are not knocked are ignored.
     */
    public static void handlePlayerGiveUp(ServerPlayer player) {
        if (isPlayerKnocked(player.m_20148_())) {
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    // --- ПОДАВЛЕНИЕ ---
    public static void triggerExplosionSuppression(net.minecraft.server.level.ServerLevel level, Vec3 pos, double maxRadius, float maxIntensity) {
        // Sends each player in the explosion's dimension a suppression intensity that falls off
        // linearly with the distance from their eyes: factor = 1 - dist / maxRadius. With
        // maxRadius 10, maxIntensity 1 and a player 4 blocks away, the intensity is 0.6. Players
        // beyond maxRadius get nothing.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Players in other dimensions are skipped by comparing level keys, even when their
            // coordinates overlap.
            if (p.m_9236_().m_46472_() != level.m_46472_()) continue;
            double dist = p.m_146892_().m_82554_(pos);
            if (dist > maxRadius) continue;
            double factor = 1.0 - (dist / maxRadius);
            float intensity = (float) (factor * maxIntensity);
            // Values at or below 0.001 are dropped before any ray is cast; this also removes
            // players right at the edge of the radius.
            if (intensity <= 0.001f) continue;
            boolean clear = false;
            Vec3 eye = p.m_146892_();
            Vec3 feet = p.m_20182_().m_82520_(0.0, 0.1, 0.0);

            // Прямая видимость хотя бы до одной из точек: ноги, центр, глаза
            for (Vec3 target : new Vec3[]{feet, p.m_20191_().m_82399_(), eye}) {
                // Casts a block ray from the explosion to one of the three sample points. A MISS
                // means no collider block lies in between; fluids are ignored. One clear point is
                // enough.
                if (level.m_45547_(new net.minecraft.world.level.ClipContext(
                        pos, target, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, p
                )).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) {
                    clear = true;
                    break;
                }
            }

            // Fully occluded players still receive 15 percent: the 0.6 from the example above
            // becomes 0.09.
            float finalIntensity = clear ? intensity : intensity * 0.15f;
            if (finalIntensity > 0.001f) {
                sendSuppressionToPlayer(p, finalIntensity);
            }
        }
    }

    /**
     * Builds and sends the SuppressionPacket through the ModNetworking channel by reflection,
     * looking both classes up on every call. Any failure, including the classes being absent, is
     * swallowed, so suppression is optional and never interrupts the caller.
     */
    public static void sendSuppressionToPlayer(net.minecraft.server.level.ServerPlayer player, float intensity) {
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

    /**
     * Warns a player standing in a locked point at most once per 10 seconds per point letter.
     * Times are kept per player and per letter, so with points A and B both locked the player can
     * see both warnings in the same second. The next A warning comes only after more than 10000
     * ms.
     */
    private static void notifyLockedPoint(ServerPlayer player, CapturePoint point) {
        long now = System.currentTimeMillis();
        Map<Character, Long> playerTimes = lastLockedMessageTime.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());

        Long lastTime = playerTimes.get(point.letter());
        if (lastTime == null || (now - lastTime) > 10000) {
            playerTimes.put(point.letter(), now);
            player.m_213846_(Component.m_237113_("\u00a7c\u0422\u043e\u0447\u043a\u0430 " + point.letter() + " \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u0430! \u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u0442\u0435/\u0437\u0430\u0449\u0438\u0442\u0438\u0442\u0435 \u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0443\u044e \u0442\u043e\u0447\u043a\u0443."));
        }
    }

    /**
     * Returns 0 when there is no cooldown, so a caller that subtracts the current time gets a
     * negative remainder and sends nothing.
     */
    public static long getRespawnCooldownEnd(UUID uuid) {
        return RESPAWN_COOLDOWN_ENDS.getOrDefault(uuid, 0L);
    }

    /**
     * Returns match-scoped data to its starting values without touching teams, stats or the game
     * phase. Points are reloaded from config; supply, scores and levels are zeroed; and capture
     * bookkeeping is cleared. Only then are points, economy, supply and scores pushed to every
     * client. A null server does nothing.
     */
    public static void resetMatchState(MinecraftServer server) {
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

    /**
     * Applies the entry effects of a phase change, then stores the phase and refreshes the ticket
     * bars. Each block checks that the phase actually changes, so repeating the current phase has
     * no side effects. Callers set timerEndMillis afterwards, because entering RUNNING here writes
     * a default 90-minute deadline that they may replace.
     */
    private static void updateGameState(GameState newState) {
        // Leaving any other phase for NONE resets points, supply, scores and levels through
        // resetMatchState.
        if (newState == GameState.NONE && currentGameState != GameState.NONE) {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) resetMatchState(srv);
        }

        // Entering RUNNING stamps the start and sets the deadline 90 * 60 * 1000 = 5,400,000 ms
        // later; both bases receive 5000 supply.
        if (newState == GameState.RUNNING && currentGameState != GameState.RUNNING) {
            matchStartMillis = System.currentTimeMillis();
            timerEndMillis = matchStartMillis + (90L * 60 * 1000);
            FLPVSupply.setBaseSupply(FLPVTeam.RED, 5000);
            FLPVSupply.setBaseSupply(FLPVTeam.BLUE, 5000);
        } else if (newState != GameState.RUNNING) {
            matchStartMillis = 0L;
        }

        // Entering STARTING resets the economy and levels, pushes the economy to clients and opens
        // a 60000 ms team leader election.
        if (newState == GameState.STARTING && currentGameState != GameState.STARTING) {
            FLPVServerData.resetEconomy();
            FLPVLevels.resetAll();
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                ServerNetworkHelper.sendEconomyToAll(srv);
                FLPVTeamLeaderManager.startElection(srv, 60000L);
            }
        }
        // The phase is stored only after the entry effects have run, so anything they call still
        // sees the previous phase.
        currentGameState = newState;
        updateTicketBars();
    }

    public static GameState getGameState() { return currentGameState; }
    public static long getTimerEndMillis() { return timerEndMillis; }
    /**
     * Sets a phase with an explicit deadline from outside this class. A RUNNING phase with
     * timerEnd 0 falls back to 90 minutes after matchStartMillis. Any other zero is stored as
     * given, so STARTING with 0 ends preparation on the next server tick.
     */
    public static void setGameState(GameState state, long timerEnd) {
        updateGameState(state);
        timerEndMillis = timerEnd;
        if (state == GameState.RUNNING && timerEnd == 0L) timerEndMillis = matchStartMillis + (90L * 60 * 1000);
    }
    /**
     * The dome holds players and team vehicles inside their own base. It is always up in NONE, and
     * in STARTING until timerEndMillis passes. In RUNNING and ENDED it is off.
     */
    public static boolean isDomeBarrierActive() {
        return currentGameState == GameState.NONE ||
                (currentGameState == GameState.STARTING && System.currentTimeMillis() < timerEndMillis);
    }
    /**
     * True while any team has progress on the letter, including progress that is draining after
     * players leave. Unknown letters return false.
     */
    public static boolean isPointBeingCaptured(char letter) {
        Double progress = captureProgress.get(letter); return progress != null && progress > 0;
    }

    private FLPVServerEvents() {}

    /**
     * Initialises server-side state once the server has started: data, points, bases and kits are
     * loaded, and the economy is reset. Runtime build state is cleared before persistent
     * structures are loaded into the server level. Supply and levels are then reset, and one game
     * rule is switched off for the whole server.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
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
        srv.m_129900_().m_46170_(GameRules.f_46139_).m_46246_(false, srv);
    }

    /**
     * Suggests the letters of the points that exist at the moment of typing, so points added later
     * appear without re-registering commands.
     */
    private static final SuggestionProvider<CommandSourceStack> LETTER_SUGGESTIONS = (ctx, builder) -> {
        java.util.List<String> letters = new java.util.ArrayList<>();
        for (CapturePoint p : FLPVServerPoints.all()) {
            letters.add(String.valueOf(p.letter()));
        }
        return net.minecraft.commands.SharedSuggestionProvider.m_82970_(letters, builder);
    };

    /**
     * Fixed suggestion lists. They only drive tab completion; the word arguments still accept any
     * text, which is passed on unchanged.
     */
    private static final SuggestionProvider<CommandSourceStack> BASE_TEAM_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue"}, builder);

    private static final SuggestionProvider<CommandSourceStack> BASE_SLOT_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"pos1", "pos2"}, builder);

    private static final SuggestionProvider<CommandSourceStack> POINT_OWNER_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "neutral"}, builder);

    private static final SuggestionProvider<CommandSourceStack> TEAM_SUGGESTIONS =
            (ctx, builder) -> net.minecraft.commands.SharedSuggestionProvider.m_82967_(new String[]{"red", "blue", "none"}, builder);

    /**
     * The one map render in progress, or null. renderMapCommand refuses to start while it is set,
     * and tickMapRenderer clears it when the render completes.
     */
    public static MapRenderTask activeRenderTask = null;

	/**
	 * Prepares a joining player. During ENDED the connection is refused. Otherwise the player's
	 * game mode is recorded, they are forced into spectator and pinned at their login position
	 * until they authenticate, and their stored cosmetics and elite status are loaded. The client
	 * is then sent every piece of state it needs, from stats and map to team, squad, kit and
	 * frequencies. A respawn cooldown that is still running is resent with its remaining time.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		if (player instanceof ServerPlayer serverPlayer) {
			if (currentGameState == GameState.ENDED) {
				// Disconnects the joining player, and the return keeps any state from being
				// created for them.
				serverPlayer.f_8906_.m_9942_(Component.m_237113_(
					"§cМатч завершен. Сервер перезагружается. Вход временно заблокирован."));
				return;
			}

			// Recorded before the switch below; otherwise the stored mode would always be
			// spectator.
			preAuthGameModes.put(serverPlayer.m_20148_(), serverPlayer.f_8941_.m_9290_());
			serverPlayer.m_143403_(GameType.SPECTATOR);
			// The pin is placed at the login position so an unauthenticated player cannot move
			// around in spectator mode; onPlayerTick enforces it.
			spectatorLocks.put(serverPlayer.m_20148_(),
				new LockedPos(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_()));
			FLPVAuthStorage.handlePlayerJoin(serverPlayer);
			// Restarts the per-session tick counter that drives the once-per-second sync in
			// onPlayerTick.
			PLAYTIME_TICKS.put(serverPlayer.m_20148_(), 0);

			var userData = FLPVUserDataManager.getUserData(
				serverPlayer.m_20148_(),
				serverPlayer.m_36316_().getName()
			);
			// Elite players are registered with the kit system for this session.
			if (userData.elite) {
				FLPVKits.ELITE_PLAYERS.add(serverPlayer.m_20148_());
			}
			// A null or empty cosmetic leaves the map without an entry, which the player tick
			// reads as nothing equipped.
			if (userData.equippedPatch != null && !userData.equippedPatch.isEmpty()) {
				EQUIPPED_PATCHES.put(serverPlayer.m_20148_(), userData.equippedPatch);
			}
			if (userData.equippedKnife != null && !userData.equippedKnife.isEmpty()) {
				EQUIPPED_KNIVES.put(serverPlayer.m_20148_(), userData.equippedKnife);
			}
			FLPVUserDataManager.refreshCoinsFromProfileApi(serverPlayer, true);
			FLPVUserDataManager.triggerSync(serverPlayer);
			ServerNetworkHelper.sendStatsTo(serverPlayer);
			ServerNetworkHelper.sendRanksTo(serverPlayer);
			ServerNetworkHelper.sendMapTo(serverPlayer);
			ServerNetworkHelper.sendGameStateTo(serverPlayer);
			ServerNetworkHelper.sendMarkersAndLinesTo(serverPlayer);
			FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
				new BasesSyncPacket(FLPVBases.all()));
			FLPVBuild.syncPlacedTo(serverPlayer);
			ServerNetworkHelper.sendTeamTo(serverPlayer);
			ServerNetworkHelper.sendUniformsTo(serverPlayer);
			ServerNetworkHelper.sendSquadTo(serverPlayer);
			ServerNetworkHelper.sendKitTo(serverPlayer);
			ServerNetworkHelper.sendFrequenciesTo(serverPlayer);
			// The tab list is sent to the newcomer, and then a general update is requested.
			FLPVTabList.sendTo(serverPlayer);
			FLPVTabList.requestUpdate();
			serverPlayer.refreshTabListName();

			// The cooldown survives a disconnect: a player who died with a 40-second cooldown and
			// reconnects 15 seconds later is sent 25000 ms. An expired or absent cooldown gives a
			// remainder of 0 or less, and nothing is sent.
			long cooldownEnd = getRespawnCooldownEnd(serverPlayer.m_20148_());
			long remaining = cooldownEnd - System.currentTimeMillis();
			if (remaining > 0) {
				FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new RespawnCooldownSyncPacket(remaining));
			}

			FLPVTeamLeaderManager.syncTo(serverPlayer);
		}
	}

	/**
	 * Cleans up after a leaving player. Leader handling runs first; then the ticket bars, pin,
	 * stored game mode, warning throttles and auth session are dropped. A combat logger is
	 * punished next. The player is then removed from squads, kits, menus and the queue, and
	 * squads, kit counts, the tab list and build client state are refreshed.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		Player player = event.getEntity();
		if (player instanceof ServerPlayer serverPlayer) {
			FLPVTeamLeaderManager.handlePlayerDisconnect(serverPlayer);
			removeTicketBars(serverPlayer);
			spectatorLocks.remove(serverPlayer.m_20148_());
			preAuthGameModes.remove(serverPlayer.m_20148_());
			lastLockedMessageTime.remove(serverPlayer.m_20148_());
			FLPVAuthStorage.handlePlayerLeave(serverPlayer.m_20148_());

			// Выход из боя менее минуты назад: инвентарь выбрасывается, игрок погибает
			Long lastCombat = LAST_COMBAT_TIMES.remove(serverPlayer.m_20148_());
			// Within the 60000 ms window, a player last in combat 45 seconds ago loses their
			// inventory and takes lethal damage, while one last in combat 61 seconds ago leaves
			// freely. The entry is removed either way, so the stamp never outlives the session.
			if (lastCombat != null && System.currentTimeMillis() - lastCombat < 60000) {
				serverPlayer.m_150109_().m_36071_();
				serverPlayer.m_6469_(serverPlayer.m_269291_().m_269425_(), Float.MAX_VALUE);
			}

			FLPVSquads.disconnect(serverPlayer);

			// The team is read before kits are cleared and used afterwards to rebroadcast kit
			// counts to that team.
			FLPVTeam team = FLPVTeams.teamOf(serverPlayer);
			FLPVKits.clear(serverPlayer);
			FLPVKits.cleanupMenuViewer(serverPlayer.m_20148_());
			ServerNetworkHelper.removeFromQueue(serverPlayer);
			ServerNetworkHelper.sendSquadsToAll(serverPlayer.f_8924_);
			FLPVKits.broadcastKitCountsToTeam(serverPlayer.f_8924_, team);

			FLPVTabList.removePlayer(serverPlayer);
			FLPVTabList.requestUpdate();

			FLPVBuild.forgetClientState(serverPlayer.m_20148_());
		}
	}

	/** Автоматическая отправка состояния постройки при загрузке чанка на клиенте. */
	@SubscribeEvent
	public static void onChunkWatch(ChunkWatchEvent.Watch event) {
		// Sends a player the built structures of each chunk as they start watching it.
		FLPVBuild.syncPlacedInChunk(event.getPlayer(), event.getPos());
	}

	/**
	 * Снимаем отмену попадания пули, если она пришлась в коллизию постройки (на сервере).
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onTaczStructureAmmoHit(AmmoHitBlockEvent event) {
		// The handler runs at the lowest priority and also receives events that other handlers
		// canceled. When the bullet's hit location lies inside a structure's collision, the cancel
		// is lifted so the hit counts. Client-side levels are skipped.
		if (event.getLevel().f_46443_) {
			return;
		}
		if (StructureCollisionWorld.isProjectileCollisionAt(event.getLevel(), event.getHitResult().m_82450_())) {
			event.setCanceled(false);
		}
	}

	/**
	 * Действия при смерти игрока: нокдаун, статистика, билеты, перевод в наблюдатели и откат возрождения.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPlayerDeath(LivingDeathEvent event) {
		// Replaces vanilla death entirely: the event is always canceled for server players. A
		// first lethal hit of any damage type except the exempted one knocks the player down. A
		// lethal hit while already knocked, or of the exempted type, runs the real death: stats
		// and tickets, a respawn into spectator above the team base, and a cooldown that grows
		// with every death.
		LivingEntity livingEntity = event.getEntity();
		if (livingEntity instanceof ServerPlayer player) {
			// The exempted damage type skips the knock-down and goes straight to the real death
			// path.
			if (!event.getSource().m_276093_(DamageTypes.f_268724_) && !FLPVServerEvents.isPlayerKnocked(player.m_20148_())) {
				event.setCanceled(true);
				FLPVServerEvents.knockPlayer(player);
				return;
			}
			// Ends the downed state before death processing; this is harmless if the player was
			// never knocked.
			FLPVServerEvents.unknockPlayer(player);
			event.setCanceled(true);

			FLPVTeam victimTeam = FLPVTeams.teamOf(player);
			// The death is recorded for any team, including players without a playable one.
			FLPVStats.recordDeath(player.m_20148_(), player.m_36316_().getName(), victimTeam);

			Entity entity = event.getSource().m_7639_();
			// Kills are credited only while RUNNING and only to a server player; the killer gains
			// 10 level points.
			if (currentGameState == GameState.RUNNING && entity instanceof ServerPlayer killer) {
				ServerPlayer killerPlayer = killer;
				FLPVTeam killerTeam = FLPVTeams.teamOf(killerPlayer);
				FLPVStats.recordKill(killerPlayer.m_20148_(), killerPlayer.m_36316_().getName(), killerTeam);
				FLPVLevels.addLevel(killerPlayer.m_20148_(), 10, "Убийство");
			}
			// Each death while RUNNING costs the victim's team 2 tickets; a victim on any team
			// other than RED or BLUE costs nothing. The bars and economy are refreshed right away.
			if (currentGameState == GameState.RUNNING) {
				int ticketPenalty = -2;
				if (victimTeam == FLPVTeam.RED) {
					FLPVServerData.addRedTickets(ticketPenalty);
				} else if (victimTeam == FLPVTeam.BLUE) {
					FLPVServerData.addBlueTickets(ticketPenalty);
				}
				FLPVServerEvents.updateTicketBars();
				if (player.m_20194_() != null) {
					ServerNetworkHelper.sendEconomyToAll(player.m_20194_());
				}
			}
			// The dead player becomes a spectator with full health, 20 food, no effects and an
			// inventory that is cleared rather than dropped.
			player.m_143403_(GameType.SPECTATOR);
			player.m_21153_(player.m_21233_());
			player.m_36324_().m_38705_(20);
			player.m_21219_();
			player.m_150109_().m_6211_();

			// The default target is 3 blocks above where the player died. It is used when the team
			// is not playable, or when the team has neither a spawn nor a base.
			double targetX = player.m_20185_();
			double targetY = player.m_20186_() + 3.0;
			double targetZ = player.m_20189_();
			// Spawn resolution uses the configured base spawn if one exists; otherwise it uses the
			// base center at the highest motion-blocking non-leaf block. Either way the target is
			// raised 3 blocks, so the spectator hovers above the spot.
			if (victimTeam.isPlayable()) {
				FLPVSpawns.SpawnPos spawn = FLPVSpawns.getBaseSpawn(victimTeam.name());
				if (spawn != null) {
					targetX = spawn.x();
					targetY = spawn.y() + 3.0;
					targetZ = spawn.z();
				} else {
					MapBase base = FLPVServerEvents.getTeamBase(victimTeam);
					if (base != null) {
						targetX = base.centerX();
						targetZ = base.centerZ();
						ServerLevel level = player.m_284548_();
						int blockX = (int) Math.floor(targetX);
						int blockZ = (int) Math.floor(targetZ);
						targetY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ) + 3.0;
					}
				}
			}
			// The player is teleported within the same level, keeping their rotation, and pinned
			// there until the lock is released.
			player.m_8999_(player.m_284548_(), targetX, targetY, targetZ, player.m_146908_(), player.m_146909_());
			spectatorLocks.put(player.m_20148_(), new LockedPos(targetX, targetY, targetZ));

			// Откат возрождения растёт на 10 секунд с каждой смертью
			int deaths = 1;
			// deaths already includes this death, because recordDeath ran above; missing stats
			// count as a first death.
			FLPVStats.PlayerStats stats = (FLPVStats.PlayerStats) FLPVStats.allStats().get(player.m_20148_());
			if (stats != null) {
				deaths = stats.deaths;
			}
			// The cooldown is 30 seconds plus 10 for every earlier death: the first death waits 30
			// s, the fourth 60 s. The client receives the length, while the server keeps the
			// absolute end time.
			int cooldownSeconds = 30 + 10 * (deaths - 1);
			long cooldownEnd = System.currentTimeMillis() + cooldownSeconds * 1000L;
			RESPAWN_COOLDOWN_ENDS.put(player.m_20148_(), cooldownEnd);
			FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new RespawnCooldownSyncPacket(cooldownSeconds * 1000L));
		}
	}

	/**
	 * Places a respawning player exactly as the real death path does: spectator mode, 3 blocks
	 * above the team spawn or base center, and pinned there. It then refills the FirstAid body
	 * parts.
	 */
	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		Player player = event.getEntity();
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.m_143403_(GameType.SPECTATOR);
			FLPVTeam team = FLPVTeams.teamOf(serverPlayer);
			double targetX = serverPlayer.m_20185_();
			double targetY = serverPlayer.m_20186_() + 3.0;
			double targetZ = serverPlayer.m_20189_();
			if (team.isPlayable()) {
				FLPVSpawns.SpawnPos spawn = FLPVSpawns.getBaseSpawn(team.name());
				if (spawn != null) {
					targetX = spawn.x();
					targetY = spawn.y() + 3.0;
					targetZ = spawn.z();
				} else {
					MapBase base = FLPVServerEvents.getTeamBase(team);
					if (base != null) {
						targetX = base.centerX();
						targetZ = base.centerZ();
						ServerLevel level = serverPlayer.m_284548_();
						int blockX = (int) Math.floor(targetX);
						int blockZ = (int) Math.floor(targetZ);
						targetY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ) + 3.0;
					}
				}
			}
			serverPlayer.m_8999_(serverPlayer.m_284548_(), targetX, targetY, targetZ, serverPlayer.m_146908_(), serverPlayer.m_146909_());
			spectatorLocks.put(serverPlayer.m_20148_(), new LockedPos(targetX, targetY, targetZ));
			// FirstAid body parts are refilled only here; the death path restores vanilla health
			// only.
			flpvHealFirstAid(serverPlayer);
		}
	}

	/**
	 * Does nothing when the FirstAid capability is not attached to the player.
	 */
	private static void flpvHealFirstAid(ServerPlayer player) {
		player.getCapability(CapabilityExtendedHealthSystem.INSTANCE)
			.ifPresent(model -> healFirstAidModel((AbstractPlayerDamageModel) model));
	}

	/**
	 * Null parts are skipped, so a model that lacks a part still heals the rest.
	 */
	private static void flpvSetPartMax(AbstractDamageablePart part) {
		if (part == null) return;
		part.currentHealth = part.getMaxHealth();
	}

	/**
	 * При беге с оружием в руках игрок открывает закрытую дверь перед собой.
	 */
	@SubscribeEvent
	public static void onSprintKickDoor(TickEvent.PlayerTickEvent event) {
		// While running with a TaCZ gun in hand, a living non-spectator player opens the first
		// closed door directly ahead at foot or head height. The check runs on every END player
		// tick, and an open door fails the closed check, so each door is opened only once.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (!(event.player instanceof ServerPlayer)) {
			return;
		}
		ServerPlayer player = (ServerPlayer) event.player;
		if (!player.m_20142_() || player.m_5833_() || !player.m_6084_()) {
			return;
		}
		if (!(player.m_21205_().m_41720_() instanceof IGun)) {
			return;
		}
		Level level = player.m_9236_();
		Direction facing = player.m_6350_();
		BlockPos base = player.m_20183_();
		// dy 0 checks the block in front of the feet and dy 1 the block in front of the head; the
		// loop stops after the first door it opens.
		for (int dy = 0; dy <= 1; ++dy) {
			BlockPos doorPos = base.m_6630_(dy).m_121945_(facing);
			BlockState state = level.m_8055_(doorPos);
			if (!(state.m_60734_() instanceof DoorBlock)) continue;
			DoorBlock door = (DoorBlock) state.m_60734_();
			// Door states that lack this property, or have it set to true, are skipped; only a
			// false value leads to opening.
			if (!state.m_61138_(DoorBlock.f_52727_) || ((Boolean) state.m_61143_(DoorBlock.f_52727_)).booleanValue()) continue;
			door.m_153165_(player, level, state, doorPos, true);
			level.m_5594_(null, doorPos, SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0f, 0.8f);
			break;
		}
	}

	/**
	 * Игроки не получают урон от удушения в стене.
	 */
	@SubscribeEvent
	public static void onPlayerSuffocate(LivingAttackEvent event) {
		// Only server players are affected; the check below cancels just one damage type.
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}
		// Every damage type other than this one passes on to the other handlers unchanged.
		if (!event.getSource().m_276093_(DamageTypes.f_268612_)) {
			return;
		}
		event.setCanceled(true);
	}

    /**
     * Per-player upkeep on both tick phases. Unauthenticated players are forced into spectator and
     * pinned; authenticated spectators without permission level 2 are pinned too; everyone else
     * has their pin dropped at END. At END only, the handler runs terminal viewer locks, the
     * once-per-second sync, full food, the bleed-out for downed players, and the reapplication of
     * equipped patches and knives. On both phases, non-spectators on a playable team are rescued
     * from below their base, and seated MTS players register their vehicle's team and combat.
     */
    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        net.minecraft.world.entity.player.Player player = event.player;
        if (player instanceof ServerPlayer sp) {
            // Auth enforcement
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                // Force Spectator
                sp.m_143403_(net.minecraft.world.level.GameType.SPECTATOR);
                
                // Track / initialize lock position
                UUID online = sp.m_20148_();
                // The pin is created on first use at the current position, so a player with no pin
                // yet is held wherever this tick finds them.
                LockedPos lock = spectatorLocks.get(online);
                if (lock == null) {
                    lock = new LockedPos(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                    spectatorLocks.put(online, lock);
                }

                // If the camera is attached to another entity, reset it to the player
                if (sp.m_8954_() != sp) {
                    // A spectator can attach the camera to another entity; resetting it to the
                    // player keeps the view at the pinned position.
                    sp.m_9213_(sp);
                }

                // Enforce position if moved more than 0.001 units
                double dx = sp.m_20185_() - lock.x;
                double dy = sp.m_20186_() - lock.y;
                double dz = sp.m_20189_() - lock.z;
                // 0.001 is compared with the squared distance, so the player can drift about 0.03
                // blocks before being snapped back.
                if (dx * dx + dy * dy + dz * dz > 0.001) {
                    // Teleports player immediately to lock point
                    sp.m_8999_(sp.m_284548_(), lock.x, lock.y, lock.z, sp.m_146908_(), sp.m_146909_());
                    sp.m_20334_(0.0, 0.0, 0.0); // reset velocities to prevent momentum drifting
                }
            } else {
                // Authenticated spectators without permission level 2 are also held in place
                if (sp.m_5833_() && !sp.m_20310_(2)) {
                    // Same pinning as above, for authenticated spectators such as dead players
                    // waiting to respawn; players with permission level 2 are exempt.
                    UUID online = sp.m_20148_();
                    LockedPos lock = spectatorLocks.get(online);
                    if (lock == null) {
                        lock = new LockedPos(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                        spectatorLocks.put(online, lock);
                    }
                    
                    // Keep the camera on the player
                    if (sp.m_8954_() != sp) {
                        sp.m_9213_(sp);
                    }
                    
                    // Hard-enforce exact coordinates every tick
                    double dx = sp.m_20185_() - lock.x;
                    double dy = sp.m_20186_() - lock.y;
                    double dz = sp.m_20189_() - lock.z;
                    if (dx * dx + dy * dy + dz * dz > 0.001) {
                        sp.m_8999_(sp.m_284548_(), lock.x, lock.y, lock.z, sp.m_146908_(), sp.m_146909_());
                        sp.m_20334_(0.0, 0.0, 0.0); 
                    }
                } else {
                    if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                        spectatorLocks.remove(sp.m_20148_());
                    }
                }
            }

            // Enforce viewer lock for terminal
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                if (FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(sp.m_20148_())) {
                    FLPVVehicleTerminalManager.enforceViewerLock(sp);
                }
            }

            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
                // Manage Play Time and Auto-Sync
                UUID uuid = sp.m_20148_();
                int ticks = PLAYTIME_TICKS.compute(uuid, (k, v) -> (v == null ? 1 : v + 1));
                if (ticks % 20 == 0) { // every second
                    FLPVUserDataManager.triggerSync(sp);
                    com.eltavel.server.network.ServerNetworkHelper.sendStatsTo(sp);
                }

                // Keep food completely full at 20 points and saturation at 0.0
                sp.m_36324_().m_38705_(20);
                sp.m_36324_().m_150378_(0.0f);

                // ==========================================
                // KNOCKED PLAYER HANDLING
                // ==========================================
                if (isPlayerKnocked(sp.m_20148_())) {
                    // 1. Force the selected hotbar slot to 0
                    sp.m_150109_().f_35977_ = 0;

                    // 2. Eject player from any vehicle
                    if (sp.m_20202_() != null) {
                        sp.m_8127_();
                    }

                    // 3. Once the knock-out time has expired, kill the player
                    Long expiry = knockedPlayers.getOrDefault(sp.m_20148_(), 0L);
                    if (System.currentTimeMillis() >= expiry) {
                        sp.m_6469_(sp.m_269291_().m_287172_(), Float.MAX_VALUE);
                    }
                }

                // ==========================================
                // DYNAMIC PATCH ARMOR RE-APPLICATION HOOK
                // ==========================================
                initPatchReflection();
                if (wbArmorItemClass != null && patchClearMethod != null) {
                    String eqPatch = EQUIPPED_PATCHES.get(sp.m_20148_());
                    for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
                        net.minecraft.world.item.ItemStack stack = sp.m_150109_().m_8020_(i);
                        if (!stack.m_41619_() && wbArmorItemClass.isInstance(stack.m_41720_())) {
                            try {
                                if (eqPatch != null && !eqPatch.isEmpty()) {
                                    boolean hasPatch = false;
                                    try {
                                        java.lang.reflect.Method containsMeth = patchClearMethod.getDeclaringClass().getMethod("contains", net.minecraft.world.item.ItemStack.class, String.class);
                                        hasPatch = (boolean) containsMeth.invoke(null, stack, eqPatch);
                                    } catch (Throwable ignored) {}
                                    
                                    if (!hasPatch) {
                                        patchClearMethod.invoke(null, stack);
                                        patchAddMethod.invoke(null, stack, eqPatch);
                                    }
                                } else {
                                    boolean isEmp = true;
                                    try {
                                        java.lang.reflect.Method emptyMeth = patchClearMethod.getDeclaringClass().getMethod("isEmpty", net.minecraft.world.item.ItemStack.class);
                                        isEmp = (boolean) emptyMeth.invoke(null, stack);
                                    } catch (Throwable ignored) {}
                                    
                                    if (!isEmp) {
                                        patchClearMethod.invoke(null, stack);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }

                // ==========================================
                // DYNAMIC KNIFE RE-APPLICATION HOOK
                // ==========================================
                String eqKnife = EQUIPPED_KNIVES.get(sp.m_20148_());
                for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
                    net.minecraft.world.item.ItemStack stack = sp.m_150109_().m_8020_(i);
                    if (!stack.m_41619_() && "lrtactical:melee".equals(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString())) {
                        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
                        if (tag.m_128441_("MeleeWeaponId")) {
                            String currentId = tag.m_128461_("MeleeWeaponId");
                            if (eqKnife != null && !eqKnife.isEmpty()) {
                                String targetId = "cs2_wt:" + eqKnife;
                                if (!targetId.equals(currentId)) {
                                    tag.m_128359_("MeleeWeaponId", targetId);
                                }
                            } else {
                                if (currentId.startsWith("cs2_wt:")) {
                                    tag.m_128359_("MeleeWeaponId", "lrtactical:dagger");
                                }
                            }
                        }
                    }
                }
            }

            if (!sp.m_5833_()) {
                var team = FLPVTeams.teamOf(sp);
                if (team.isPlayable()) {
                    com.eltavel.data.MapBase base = getTeamBase(team);
                    if (base != null && !FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(sp.m_20148_())) {
                        double x = sp.m_20185_();
                        double z = sp.m_20189_();
                        // Check if player is inside the X/Z boundary of their team's base
                        if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                            double y = sp.m_20186_();
                            // If under the base floor (Y < 0.0), teleport back to the base spawn
                            if (y < 0.0) {
                                com.eltavel.server.FLPVSpawns.SpawnPos spawn = com.eltavel.server.FLPVSpawns.getBaseSpawn(team.name());
                                if (spawn != null) {
                                    sp.m_8999_(sp.m_284548_(), spawn.x(), spawn.y(), spawn.z(), sp.m_146908_(), sp.m_146909_());
                                } else {
                                    // Fallback base headquarters spawn
                                    sp.m_8999_(sp.m_284548_(), base.centerX(), 65.0, base.centerZ(), sp.m_146908_(), sp.m_146909_());
                                }

                                // Clear velocities and fall distance to ensure they don't take any drop damage
                                sp.m_20334_(0.0, 0.0, 0.0);
                                sp.f_19789_ = 0.0f;
                            }
                        }
                    }
                }
                
                // Vehicle Passenger Battle Protection check
                if (sp.m_20202_() != null) {
                    net.minecraft.world.entity.Entity vehicle = sp.m_20202_();
                    try {
                        String className = vehicle.getClass().getName();
                        // Check if this is an MTS LinkedSeat / seat part passenger
                        if (className.equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                            java.lang.reflect.Field eField = vehicle.getClass().getField("entity");
                            Object partSeatObj = eField.get(vehicle);
                            if (partSeatObj != null) {
                                java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                                Object vehicleObj = vField.get(partSeatObj);
                                if (vehicleObj != null) {
                                    // Register player's team to this vehicle UUID
                                    try {
                                        java.lang.reflect.Field uuidField = vehicleObj.getClass().getField("uniqueUUID");
                                        java.util.UUID vehicleUUID = (java.util.UUID) uuidField.get(vehicleObj);
                                        var playerTeam = FLPVTeams.teamOf(sp);
                                        if (playerTeam.isPlayable()) {
                                            VEHICLE_TEAMS.put(vehicleUUID, playerTeam);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    
                                    // Iterate over all parts in this vehicle looking for Gun parts that fired this tick
                                    java.lang.reflect.Field partsField = vehicleObj.getClass().getField("allParts");
                                    java.util.List<?> parts = (java.util.List<?>) partsField.get(vehicleObj);
                                    if (parts != null) {
                                        for (Object part : parts) {
                                            if (part != null && part.getClass().getName().contains("PartGun")) {
                                                try {
                                                    java.lang.reflect.Field firedField = part.getClass().getField("firedThisTick");
                                                    boolean fired = firedField.getBoolean(part);
                                                    if (fired) {
                                                        enterCombatForVehicle(sp);
                                                        break;
                                                    }
                                                } catch (Exception ignored) { }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // safely skip if not an MTS related entity
                    }
                }
            }
        }
    }
    
    public static void enterCombatForVehicle(ServerPlayer shooter) {
        net.minecraft.world.entity.Entity vehicle = shooter.m_20202_();
        if (vehicle == null) return;
        long now = System.currentTimeMillis();
        
        // Protect all passengers in this vehicle
        for (net.minecraft.world.entity.Entity e : vehicle.m_20197_()) {
            if (e instanceof ServerPlayer sp) {
                LAST_COMBAT_TIMES.put(sp.m_20148_(), now);
            }
        }
        
        // Also protect passengers belonging to any other parts of the exact same MTS vehicle
        try {
            String className = vehicle.getClass().getName();
            if (className.equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                java.lang.reflect.Field eField = vehicle.getClass().getField("entity");
                Object partSeatObj = eField.get(vehicle);
                if (partSeatObj != null) {
                    java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                    Object vehicleObj = vField.get(partSeatObj);
                    if (vehicleObj != null) {
                        net.minecraft.world.level.Level lvl = shooter.m_284548_();
                        for (net.minecraft.world.entity.Entity e : ((net.minecraft.server.level.ServerLevel) lvl).m_8583_()) {
                            if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                                Object otherEField = eField.get(e);
                                if (otherEField != null) {
                                    Object otherVehicleObj = vField.get(otherEField);
                                    if (otherVehicleObj == vehicleObj) {
                                        for (net.minecraft.world.entity.Entity pass : e.m_20197_()) {
                                            if (pass instanceof ServerPlayer sp) {
                                                LAST_COMBAT_TIMES.put(sp.m_20148_(), now);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void repelMTSVehicle(net.minecraft.world.entity.Entity entity, Object vehicleObj, com.eltavel.data.MapBase base) {
        try {
            java.lang.reflect.Field posField = vehicleObj.getClass().getField("position");
            java.lang.reflect.Field motField = vehicleObj.getClass().getField("motion");
            Object position = posField.get(vehicleObj);
            Object motion = motField.get(vehicleObj);
            
            double x = position.getClass().getField("x").getDouble(position);
            double z = position.getClass().getField("z").getDouble(position);
            
            double distLeft = x - base.minX();
            double distRight = base.maxX() - x;
            double distNear = z - base.minZ();
            double distFar = base.maxZ() - z;
            
            double dx = 0, dz = 0;
            double minD = distLeft;
            dx = -1.0; // push out through the nearest edge, starting with the -x edge
            if (distRight < minD) {
                minD = distRight;
                dx = 1.0;
                dz = 0.0;
            }
            if (distNear < minD) {
                minD = distNear;
                dx = 0.0;
                dz = -1.0;
            }
            if (distFar < minD) {
                minD = distFar;
                dx = 0.0;
                dz = 1.0;
            }
            
            double targetX = x + dx * (minD + 1.5);
            double targetZ = z + dz * (minD + 1.5);
            
            position.getClass().getField("x").setDouble(position, targetX);
            position.getClass().getField("z").setDouble(position, targetZ);
            
            // Bounce motion strongly away from boundary
            motion.getClass().getField("x").setDouble(motion, dx * 1.8);
            motion.getClass().getField("z").setDouble(motion, dz * 1.8);
            
            entity.m_6021_(targetX, entity.m_20186_(), targetZ);
            entity.m_20334_(dx * 1.8, entity.m_20184_().f_82480_, dz * 1.8);
            entity.f_19864_ = true;
            
            net.minecraft.world.level.Level lvl = entity.m_9236_();
            if (lvl instanceof net.minecraft.server.level.ServerLevel sl) {
                for (net.minecraft.world.entity.Entity e : sl.m_8583_()) {
                    if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                        java.lang.reflect.Field eField = e.getClass().getDeclaredField("entity");
                        eField.setAccessible(true);
                        Object partSeatObj = eField.get(e);
                        if (partSeatObj != null) {
                            java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                            if (vField.get(partSeatObj) == vehicleObj) {
                                e.m_6021_(targetX, e.m_20186_(), targetZ);
                                e.f_19864_ = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void repelMTSVehicleInside(net.minecraft.world.entity.Entity entity, Object vehicleObj, com.eltavel.data.MapBase base) {
        try {
            java.lang.reflect.Field posField = vehicleObj.getClass().getField("position");
            java.lang.reflect.Field motField = vehicleObj.getClass().getField("motion");
            Object position = posField.get(vehicleObj);
            Object motion = motField.get(vehicleObj);
            
            double x = position.getClass().getField("x").getDouble(position);
            double z = position.getClass().getField("z").getDouble(position);
            
            double targetX = x;
            double targetZ = z;
            double dx = 0;
            double dz = 0;
            
            if (x < base.minX()) {
                targetX = base.minX() + 1.5;
                dx = 1.8;
            } else if (x > base.maxX()) {
                targetX = base.maxX() - 1.5;
                dx = -1.8;
            }
            
            if (z < base.minZ()) {
                targetZ = base.minZ() + 1.5;
                dz = 1.8;
            } else if (z > base.maxZ()) {
                targetZ = base.maxZ() - 1.5;
                dz = -1.8;
            }
            
            position.getClass().getField("x").setDouble(position, targetX);
            position.getClass().getField("z").setDouble(position, targetZ);
            
            if (dx != 0) motion.getClass().getField("x").setDouble(motion, dx);
            if (dz != 0) motion.getClass().getField("z").setDouble(motion, dz);
            
            entity.m_6021_(targetX, entity.m_20186_(), targetZ);
            entity.m_20334_(dx != 0 ? dx : entity.m_20184_().f_82479_, entity.m_20184_().f_82480_, dz != 0 ? dz : entity.m_20184_().f_82481_);
            entity.f_19864_ = true;
            
            net.minecraft.world.level.Level lvl = entity.m_9236_();
            if (lvl instanceof net.minecraft.server.level.ServerLevel sl) {
                for (net.minecraft.world.entity.Entity e : sl.m_8583_()) {
                    if (e != null && e.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
                        java.lang.reflect.Field eField = e.getClass().getDeclaredField("entity");
                        eField.setAccessible(true);
                        Object partSeatObj = eField.get(e);
                        if (partSeatObj != null) {
                            java.lang.reflect.Field vField = partSeatObj.getClass().getField("vehicleOn");
                            if (vField.get(partSeatObj) == vehicleObj) {
                                e.m_6021_(targetX, e.m_20186_(), targetZ);
                                e.f_19864_ = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // ==========================================
            // KNOCKED PLAYER PROTECTION
            // ==========================================
            if (isPlayerKnocked(victim.m_20148_())) {
                long knockedTime = knockTime.getOrDefault(victim.m_20148_(), 0L);
                long elapsed = System.currentTimeMillis() - knockedTime;
                if (elapsed < 1000L) {
                    // Block all damage for the first 1.0 second after being knocked down.
                    event.setCanceled(true);
                    return;
                }
            }

            // Register combat time for takers of damage
            LAST_COMBAT_TIMES.put(victim.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(victim);

            // Register combat time for attacking players as well
            net.minecraft.world.entity.Entity trueSource = event.getSource().m_7639_();
            if (trueSource instanceof ServerPlayer attacker) {
                LAST_COMBAT_TIMES.put(attacker.m_20148_(), System.currentTimeMillis());
                enterCombatForVehicle(attacker);

                var team1 = FLPVTeams.teamOf(victim);
                var team2 = FLPVTeams.teamOf(attacker);
                if (team1.isPlayable() && team1 == team2) {
                    event.setCanceled(true);
                }
            }
        }
    }

    
    @SubscribeEvent
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event) {
        // Let the MTS compatibility layer handle the hit first
        if (com.eltavel.compat.MtsProjectileCompat.handleTaczGunHit(event)) {
            return;
        }

        net.minecraft.world.entity.Entity hurt = event.getHurtEntity();
        if (hurt instanceof ServerPlayer victim) {
            // ==========================================
            // KNOCKED PLAYER PROTECTION
            // ==========================================
            if (isPlayerKnocked(victim.m_20148_())) {
                long knockedTime = knockTime.getOrDefault(victim.m_20148_(), 0L);
                long elapsed = System.currentTimeMillis() - knockedTime;
                if (elapsed < 1000L) {
                    // Block all damage for the first 1.0 second after being knocked down.
                    event.setCanceled(true);
                    return;
                }
            }

            // Register combat time for takers of damage
            LAST_COMBAT_TIMES.put(victim.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(victim);

            // Register combat time for attacking players as well
            net.minecraft.world.entity.LivingEntity actualAttacker = event.getAttacker();
            if (actualAttacker instanceof ServerPlayer attacker) {
                LAST_COMBAT_TIMES.put(attacker.m_20148_(), System.currentTimeMillis());
                enterCombatForVehicle(attacker);

                var team1 = FLPVTeams.teamOf(victim);
                var team2 = FLPVTeams.teamOf(attacker);
                if (team1.isPlayable() && team1 == team2) {
                    event.setCanceled(true);
                }
            }

            // ==========================================
            // FIRST AID HIT LOCATION HOOK
            // ==========================================
            // Registers a mock projectile placed at the height of the hit body part
            // in FirstAid's hit list, so the damage is applied to that part.
            if (!victim.m_9236_().m_5776_() && event.getBullet() != null) {
                try {
                    // Pick the body part from headshot state and bullet height
                    net.minecraft.world.entity.EquipmentSlot targetSlot = net.minecraft.world.entity.EquipmentSlot.CHEST;
                    double bulletY = event.getBullet().m_20186_();
                    double victimFeetY = victim.m_20186_();
                    double hurtHeight = victim.m_20191_().m_82376_(); // player hitbox height

                    if (event.isHeadShot()) {
                        targetSlot = net.minecraft.world.entity.EquipmentSlot.HEAD;
                    } else {
                        // Map based on bullet elevation above the feet
                        double relativeY = bulletY - victimFeetY;
                        if (relativeY < hurtHeight * 0.15) {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.FEET;
                        } else if (relativeY < hurtHeight * 0.45) {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.LEGS;
                        } else {
                            targetSlot = net.minecraft.world.entity.EquipmentSlot.CHEST;
                        }
                    }

                    // Height on the hitbox for the chosen part, then construct dummy projectile target
                    double hitAdjustY = hurtHeight * 0.6; // chest placement by default
                    if (targetSlot == net.minecraft.world.entity.EquipmentSlot.HEAD) {
                        hitAdjustY = hurtHeight * 0.9;
                    } else if (targetSlot == net.minecraft.world.entity.EquipmentSlot.LEGS) {
                        hitAdjustY = hurtHeight * 0.3;
                    } else if (targetSlot == net.minecraft.world.entity.EquipmentSlot.FEET) {
                        hitAdjustY = hurtHeight * 0.07;
                    }

                    net.minecraft.world.phys.Vec3 targetPos = victim.m_20182_().m_82520_(0, hitAdjustY, 0);
                    net.minecraft.world.entity.projectile.Projectile mockBullet = new net.minecraft.world.entity.projectile.Projectile(net.minecraft.world.entity.EntityType.f_20548_, victim.m_9236_()) {
                        @Override
                        public net.minecraft.world.phys.Vec3 m_20182_() {
                            return targetPos;
                        }

                        // Small non-zero motion
                        @Override
                        public net.minecraft.world.phys.Vec3 m_20184_() {
                            return new net.minecraft.world.phys.Vec3(0.001, 0.001, 0.001);
                        }

                        @Override
                        protected void m_8097_() {
                            // No synched data for the mock bullet
                        }
                    };
                    net.minecraft.world.phys.EntityHitResult hitResult = new net.minecraft.world.phys.EntityHitResult(victim);

                    // insert the mock bullet and hit result into FirstAid's hit list
                    org.apache.commons.lang3.tuple.Pair<net.minecraft.world.entity.Entity, net.minecraft.world.phys.HitResult> payload = org.apache.commons.lang3.tuple.Pair.of(mockBullet, hitResult);
                    ichttt.mods.firstaid.common.EventHandler.hitList.put(victim, payload);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onGunShoot(GunShootEvent event) {
        if (event.getLogicalSide() != net.minecraftforge.fml.LogicalSide.SERVER) return;
        
        net.minecraft.world.entity.LivingEntity shooterEntity = event.getShooter();
        if (shooterEntity instanceof ServerPlayer shooter) {
            LAST_COMBAT_TIMES.put(shooter.m_20148_(), System.currentTimeMillis());
            enterCombatForVehicle(shooter);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            FLPVBuild.tickConstruction(server);
            FLPVTabList.tick(server);
            FLPVSupply.tick(server);
            FLPVTeamLeaderManager.tick(server);
            FLPVVehicleTerminalManager.tick(server);
            FLPVVehicleResupplyCompat.tickResupplies(server);

            if (server.m_129921_() % 20 == 0 && currentGameState != GameState.NONE) {
                FLPVNetwork.CHANNEL.send(
                        PacketDistributor.ALL.noArg(),
                        new FLPVSupplySyncPacket(FLPVSupply.snapshot()));

                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    EntityVehicleF_Physics v = MtsVehicleSpawnCompat.getRiddenVehicle(p);
                    if (v != null) {
                        // Проверяем, сидит ли игрок именно на рабочем месте водителя/пилота
                        boolean isDriver = false;
                        for (APart part : v.allParts) {
                            if (part instanceof PartSeat seat) {
                                if (seat.placementDefinition.isController && seat.rider != null && seat.rider.getID().equals(p.m_20148_())) {
                                    isDriver = true;
                                    break;
                                }
                            }
                        }

                        if (isDriver) {
                            boolean hasTeammate = false;
                            for (APart part : v.allParts) {
                                if (part instanceof PartSeat seat) {
                                    if (seat.rider != null && !seat.rider.getID().equals(p.m_20148_())) {
                                        ServerPlayer passenger = server.m_6846_().m_11259_(seat.rider.getID());
                                        if (passenger != null) {
                                            FLPVTeam driverTeam = FLPVTeams.teamOf(p);
                                            FLPVTeam passTeam = FLPVTeams.teamOf(passenger);
                                            if (driverTeam.isPlayable() && driverTeam == passTeam) {
                                                hasTeammate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (hasTeammate) {
                                int currentSecs = TRANSPORTING_SECONDS.getOrDefault(p.m_20148_(), 0) + 1;
                                if (currentSecs >= 50) {
                                    TRANSPORTING_SECONDS.put(p.m_20148_(), 0);
                                    FLPVLevels.addLevel(p.m_20148_(), 5, "Перевозка своих");
                                } else {
                                    TRANSPORTING_SECONDS.put(p.m_20148_(), currentSecs);
                                }
                            } else {
                                TRANSPORTING_SECONDS.remove(p.m_20148_());
                            }
                        } else {
                            TRANSPORTING_SECONDS.remove(p.m_20148_());
                        }
                    } else {
                        TRANSPORTING_SECONDS.remove(p.m_20148_());
                    }
                }

                for (ServerLevel level : server.m_129785_()) {
                    for (Entity ent : level.m_8583_()) {
                        if (ent == null) continue;
                        if (ent.getClass().getName().equals("mcinterface1201.BuilderEntityExisting")) {
                            try {
                                Field field = ent.getClass().getDeclaredField("entity");
                                field.setAccessible(true);
                                Object vehicleObj = field.get(ent);
                                if (vehicleObj instanceof EntityVehicleF_Physics v) {
                                    UUID vUUID = v.uniqueUUID;
                                    if (v.outOfHealth && VEHICLE_TEAMS.containsKey(vUUID)) {
                                        // До начала матча тикеты за уничтоженную технику не списываются
                                        if (currentGameState != GameState.RUNNING) {
                                            VEHICLE_TEAMS.remove(vUUID);
                                            continue;
                                        }

                                        FLPVTeam team = VEHICLE_TEAMS.remove(vUUID);
                                        if (team == FLPVTeam.RED) {
                                            FLPVServerData.addRedTickets(-5);
                                            updateTicketBars();
                                            ServerNetworkHelper.sendEconomyToAll(server);
                                        } else if (team == FLPVTeam.BLUE) {
                                            FLPVServerData.addBlueTickets(-5);
                                            updateTicketBars();
                                            ServerNetworkHelper.sendEconomyToAll(server);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            tpsSyncTickCounter++;
            if (tpsSyncTickCounter % 20 == 0) {
                long[] times = server.f_129748_;
                long sum = 0;
                for (long tPoint : times) {
                    sum += tPoint;
                }
                double mspt = ((double) sum / (double) times.length) * 1.0E-6D;
                double tps = mspt > 0.0D ? Math.min(20.0D, 1000.0D / mspt) : 20.0D;

                FLPVTpsSyncPacket packet = new FLPVTpsSyncPacket(tps, mspt);
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_20310_(2)) {
                        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
                    }
                }
            }

            long currentTime = System.currentTimeMillis();
            for (Map.Entry<UUID, Long> entry : ServerVoiceChatHandler.LAST_MIC_PACKET.entrySet()) {
                UUID senderUuid = entry.getKey();
                long lastTime = entry.getValue();

                if (currentTime - lastTime > 600) {
                    ServerVoiceChatHandler.LAST_MIC_PACKET.remove(senderUuid);
                    Set<UUID> oldReceivers = ServerVoiceChatHandler.ACTIVE_RECEIVERS.remove(senderUuid);
                    Set<GlobalPos> oldSpeakers = ServerVoiceChatHandler.ACTIVE_SPEAKERS.remove(senderUuid);

                    ServerPlayer senderPlayer = server.m_6846_().m_11259_(senderUuid);
                    if (senderPlayer != null) {
                        WalkieTalkieUtil.playLocalWalkieTalkieSound(
                                senderPlayer.m_9236_(),
                                senderPlayer.m_20185_(), senderPlayer.m_20186_(), senderPlayer.m_20189_(),
                                FLPVSoundEvents.OFF_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.5f, 1.0f
                        );
                    }

                    if (oldReceivers != null) {
                        for (UUID recUuid : oldReceivers) {
                            EntityAudioChannel leakChannel =
                                    ServerVoiceChatHandler.LEAK_CHANNELS.get(List.of(senderUuid, recUuid));
                            if (leakChannel != null && !leakChannel.isClosed()) {
                                leakChannel.flush();
                            }

                            ServerPlayer recPlayer = server.m_6846_().m_11259_(recUuid);
                            if (recPlayer != null && senderPlayer != null) {
                                if (ServerVoiceChatHandler.canReceiveTransmission(senderPlayer, recPlayer)) {
                                    WalkieTalkieUtil.playWalkieTalkieSoundToPlayer(
                                            recPlayer,
                                            FLPVSoundEvents.OFF_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.5f, 1.0f
                                    );
                                }
                            }
                        }
                    }

                    if (oldSpeakers != null) {
                        for (GlobalPos gpos : oldSpeakers) {
                            ServerLevel level = server.m_129880_(gpos.m_122640_());
                            if (level != null) {
                                BlockPos pos = gpos.m_122646_();
                                WalkieTalkieUtil.playLocalWalkieTalkieSound(
                                        level,
                                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                        FLPVSoundEvents.OFF_SOUND_EVENT.get(), SoundSource.RECORDS, 0.5f, 1.0f
                                );
                            }
                        }
                    }
                }
            }

            if (currentGameState == GameState.ENDED) {
                long remainingEnd = timerEndMillis - System.currentTimeMillis();

                if (remainingEnd <= 0) {
                    FLPV.LOGGER.info("[FLPV] Match end timer expired. Shutting down the server gracefully...");
                    for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
                        player.f_8906_.m_9942_(Component.m_237113_("§cМатч завершен! Сервер остановлен на перезагрузку."));
                    }
                    server.m_7570_(false);
                    return;
                }
            }

            else if (currentGameState == GameState.RUNNING) {
                if (server.m_129921_() % 20 == 0) {
                    if (matchStartMillis == 0) {
                        matchStartMillis = System.currentTimeMillis();
                    }

                    if (timerEndMillis == 0) {
                        timerEndMillis = matchStartMillis + 90 * 60 * 1000L;
                        ServerNetworkHelper.sendGameStateToAll(server);
                    }

                    if (server.m_129921_() % 400 == 0) {
                        int redPoints = 0, bluePoints = 0;
                        for (CapturePoint pt : FLPVServerPoints.all()) {
                            if (pt.owner() == CapturePoint.Owner.RED) redPoints++;
                            else if (pt.owner() == CapturePoint.Owner.BLUE) bluePoints++;
                        }

                        if (redPoints < bluePoints) {
                            FLPVServerData.addRedTickets(-2);
                        } else if (bluePoints < redPoints) {
                            FLPVServerData.addBlueTickets(-2);
                        }

                        if (redPoints >= 1) FLPVServerData.addRedTickets(5);
                        if (bluePoints >= 1) FLPVServerData.addBlueTickets(5);

                        updateTicketBars();
                        ServerNetworkHelper.sendEconomyToAll(server);
                    }

                    int rt = FLPVServerData.getRedTickets();
                    int bt = FLPVServerData.getBlueTickets();

                    if (timerEndMillis > 0 && System.currentTimeMillis() >= timerEndMillis) {
                        FLPVTeam winner = (rt == bt) ? FLPVTeam.NONE : (rt > bt ? FLPVTeam.RED : FLPVTeam.BLUE);
                        FLPV.LOGGER.info("[FLPV] Match timer ended. Tickets RED=" + rt + " BLUE=" + bt + " -> winner " + winner.name());
                        endMatch(server, winner);
                    }
                    else if (rt <= 0 || bt <= 0) {
                        FLPVTeam winner;
                        if (rt <= 0 && bt <= 0) winner = FLPVTeam.NONE;
                        else winner = (rt <= 0) ? FLPVTeam.BLUE : FLPVTeam.RED;
                        FLPV.LOGGER.info("[FLPV] A team ran out of tickets. RED=" + rt + " BLUE=" + bt + " -> winner " + winner.name());
                        endMatch(server, winner);
                    }
                }
            }

            ServerNetworkHelper.tickQueue(server);

            if (server.m_129921_() % 20 == 0) {
                FLPVReports.tick(server);
            }

            tickMapRenderer();

            boolean domeActive = isDomeBarrierActive();

            if (server.m_129921_() % 5 == 0) {
                for (ServerLevel level : server.m_129785_()) {
                    for (Entity ent : level.m_8583_()) {
                        if (ent == null) continue;
                        if (ent.getClass().getName().equals("mcinterface1201.BuilderEntityExisting")) {
                            try {
                                Field field = ent.getClass().getDeclaredField("entity");
                                field.setAccessible(true);
                                Object vehicleObj = field.get(ent);
                                if (vehicleObj != null) {
                                    UUID vUUID = (UUID) vehicleObj.getClass().getField("uniqueUUID").get(vehicleObj);
                                    FLPVTeam vTeam = VEHICLE_TEAMS.get(vUUID);
                                    if (vTeam != null && vTeam.isPlayable()) {

                                        double vx = ent.m_20185_();
                                        double vz = ent.m_20189_();

                                        MapBase ownBase = getTeamBase(vTeam);

                                        boolean isOutside = ownBase != null && (vx < ownBase.minX() || vx > ownBase.maxX() ||
                                                vz < ownBase.minZ() || vz > ownBase.maxZ());

                                        if (domeActive && ownBase != null && isOutside) {
                                            repelMTSVehicleInside(ent, vehicleObj, ownBase);
                                        } else {
                                            for (MapBase base : FLPVBases.all()) {
                                                boolean isEnemyBase = (vTeam == FLPVTeam.RED && base.team() == MapBase.Team.BLUE) ||
                                                        (vTeam == FLPVTeam.BLUE && base.team() == MapBase.Team.RED);

                                                if (isEnemyBase && vx >= base.minX() && vx <= base.maxX() &&
                                                        vz >= base.minZ() && vz <= base.maxZ()) {
                                                    repelMTSVehicle(ent, vehicleObj, base);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }

            if (currentGameState == GameState.STARTING && System.currentTimeMillis() >= timerEndMillis) {
                updateGameState(GameState.RUNNING);
                ServerNetworkHelper.sendGameStateToAll(server);
                server.m_6846_().m_11314_().forEach(p -> p.m_213846_(Component.m_237113_("§a§lБазы открыты! Бой начался!")));
            }

            domeActive = isDomeBarrierActive();

            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player.m_5833_() || player.m_20310_(2)) continue;
                FLPVTeam team = FLPVTeams.teamOf(player);
                if (!team.isPlayable()) continue;

                if (FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(player.m_20148_())) {
                    continue;
                }

                if (domeActive) {
                    MapBase base = getTeamBase(team);
                    if (base == null) continue;
                    double px = player.m_20185_(), pz = player.m_20189_();
                    boolean outside = px < base.minX() || px > base.maxX() || pz < base.minZ() || pz > base.maxZ();

                    if (outside) {
                        FLPVSpawns.SpawnPos pos = FLPVSpawns.getBaseSpawn(team.name());
                        double tx = pos != null ? pos.x() : base.centerX();
                        double ty = pos != null ? pos.y() : player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(tx), (int) Math.floor(base.centerZ())) + 1;
                        double tz = pos != null ? pos.z() : base.centerZ();

                        player.m_8999_(player.m_284548_(), tx, ty, tz, player.m_146908_(), player.m_146909_());
                        player.m_213846_(Component.m_237113_("§cВы не можете покинуть базу во время подготовки!"));
                    }
                } else {
                    for (MapBase base : FLPVBases.all()) {
                        boolean isEnemyBase = (team == FLPVTeam.RED && base.team() == MapBase.Team.BLUE) ||
                                (team == FLPVTeam.BLUE && base.team() == MapBase.Team.RED);

                        if (isEnemyBase) {
                            double px = player.m_20185_(), pz = player.m_20189_();
                            if (px >= base.minX() && px <= base.maxX() && pz >= base.minZ() && pz <= base.maxZ()) {
                                player.m_6469_(player.m_269291_().m_269425_(), Float.MAX_VALUE);
                                player.m_213846_(Component.m_237113_("§cВы зашли на вражескую базу и были убиты защитными системами!"));

                                server.m_6846_().m_11314_().forEach(p ->
                                        p.m_213846_(Component.m_237113_("§cИгрок §f" + player.m_36316_().getName() + " §cпопытался проникнуть на вражескую базу и был уничтожен!"))
                                );
                            }
                        }
                    }
                }
            }
        }

        List<ServerPlayer> activePlayers = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p).isPlayable()) activePlayers.add(p);
        }

        int currentTick = server.m_129921_();
        List<ServerPlayer> playersToSync = new ArrayList<>();
        for (ServerPlayer p : activePlayers) {
            int phase = Math.abs(p.m_20148_().hashCode()) % 10;
            if (currentTick % 10 == phase) playersToSync.add(p);
        }

        if (!playersToSync.isEmpty()) {
            List<LeaderInfo> leaders = FLPVSquads.getLeadersInfo(server);
            List<LeaderInfo> allTeammates = new ArrayList<>();
            for (ServerPlayer p : activePlayers) {
                allTeammates.add(new LeaderInfo(
                        p.m_20148_(), p.m_36316_().getName(), p.m_20185_(), p.m_20189_(), FLPVTeams.teamOf(p)
                ));
            }

            List<LeaderInfo> redLeaders = new ArrayList<>();
            List<LeaderInfo> blueLeaders = new ArrayList<>();
            for (LeaderInfo info : leaders) {
                if (info.team() == FLPVTeam.RED) redLeaders.add(info);
                else if (info.team() == FLPVTeam.BLUE) blueLeaders.add(info);
            }

            SquadLeadersSyncPacket redLeadersPacket = new SquadLeadersSyncPacket(redLeaders);
            SquadLeadersSyncPacket blueLeadersPacket = new SquadLeadersSyncPacket(blueLeaders);

            List<LeaderInfo> redTeammates = new ArrayList<>();
            List<LeaderInfo> blueTeammates = new ArrayList<>();
            for (LeaderInfo info : allTeammates) {
                if (info.team() == FLPVTeam.RED) redTeammates.add(info);
                else if (info.team() == FLPVTeam.BLUE) blueTeammates.add(info);
            }

            TeammatesSyncPacket redTeammatesPacket = new TeammatesSyncPacket(redTeammates);
            TeammatesSyncPacket blueTeammatesPacket = new TeammatesSyncPacket(blueTeammates);

            for (ServerPlayer p : playersToSync) {
                FLPVTeam team = FLPVTeams.teamOf(p);
                if (team == FLPVTeam.RED) {
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), redLeadersPacket);
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), redTeammatesPacket);
                } else if (team == FLPVTeam.BLUE) {
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), blueLeadersPacket);
                    FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), blueTeammatesPacket);
                }
            }
        }

        long now = System.currentTimeMillis();
        if (now - lastPrune < 1000) return;
        lastPrune = now;
        List<UUID> removed = FLPVMarkers.pruneExpired();
        if (!removed.isEmpty()) {
            for (UUID id : removed) {
                FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkerRemovePacket(id));
                FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new LineRemovePacket(id));
            }
        }
        server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        if (currentGameState != GameState.RUNNING) return;

        List<CapturePoint> allPoints = new ArrayList<>(FLPVServerPoints.all());
        boolean changed = false;

        List<ServerPlayer> players = server.m_6846_().m_11314_();

        for (CapturePoint point : allPoints) {
            int redCount = 0;
            int blueCount = 0;

            for (ServerPlayer player : players) {
                if (player.m_5833_()) continue;

                FLPVTeam team = FLPVTeams.teamOf(player);
                if (!team.isPlayable()) continue;

                double dx = player.m_20185_() - point.x();
                double dz = player.m_20189_() - point.z();
                if (dx * dx + dz * dz <= point.radius() * point.radius()) {
                    CapturePoint.Owner teamReq = team == FLPVTeam.RED ? CapturePoint.Owner.RED : CapturePoint.Owner.BLUE;
                    if (CapturePoint.isLockedFor(point, teamReq, FLPVServerPoints.all())) {
                        notifyLockedPoint(player, point);
                        continue;
                    }
                    if (team == FLPVTeam.RED) redCount++;
                    else if (team == FLPVTeam.BLUE) blueCount++;
                }
            }

            final char letter = point.letter();
            double progress = captureProgress.getOrDefault(letter, 0.0);
            CapturePoint.Owner prevCapturingTeam = capturingTeamMap.getOrDefault(letter, CapturePoint.Owner.NEUTRAL);
            boolean capturing = false;
            CapturePoint.Owner newOwner = point.owner();

            if (redCount > blueCount) {
                int advantage = redCount - blueCount;
                if (point.owner() == CapturePoint.Owner.RED) {
                    if (progress > 0) {
                        progress = Math.max(0, progress - 1.5);
                        if (progress == 0) prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                    }
                } else {
                    capturing = true;
                    if (prevCapturingTeam != CapturePoint.Owner.RED) {
                        prevCapturingTeam = CapturePoint.Owner.RED;
                        progress = 0;
                    }
                    double rate = 1.0D + ((advantage - 1) * (2.0D / 9.0D));
                    progress += rate;
                    if (progress >= 180) {
                        progress = 0;
                        prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                        capturing = false;
                        newOwner = (point.owner() == CapturePoint.Owner.BLUE) ? CapturePoint.Owner.NEUTRAL : CapturePoint.Owner.RED;
                        FLPVServerPoints.setOwner(letter, newOwner, false, 0, CapturePoint.Owner.NEUTRAL);
                        FLPVSupply.resetPoint(letter);
                        updateTicketBars();
                        ServerNetworkHelper.sendEconomyToAll(server);
                        changed = true;
                    }
                }
            } else if (blueCount > redCount) {
                int advantage = blueCount - redCount;
                if (point.owner() == CapturePoint.Owner.BLUE) {
                    if (progress > 0) {
                        progress = Math.max(0, progress - 1.5);
                        if (progress == 0) prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                    }
                } else {
                    capturing = true;
                    if (prevCapturingTeam != CapturePoint.Owner.BLUE) {
                        prevCapturingTeam = CapturePoint.Owner.BLUE;
                        progress = 0;
                    }
                    double rate = 1.0D + ((advantage - 1) * (2.0D / 9.0D));
                    progress += rate;
                    if (progress >= 180) {
                        progress = 0;
                        prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                        capturing = false;
                        newOwner = (point.owner() == CapturePoint.Owner.RED) ? CapturePoint.Owner.NEUTRAL : CapturePoint.Owner.BLUE;
                        FLPVServerPoints.setOwner(letter, newOwner, false, 0, CapturePoint.Owner.NEUTRAL);
                        FLPVSupply.resetPoint(letter);
                        updateTicketBars();
                        ServerNetworkHelper.sendEconomyToAll(server);
                        changed = true;
                    }
                }
            } else {
                if (redCount > 0) {
                    capturing = true;
                } else if (progress > 0) {
                    progress = Math.max(0, progress - 1.0);
                    if (progress == 0) prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                    capturing = progress > 0;
                }
            }

            captureProgress.put(letter, progress);
            capturingTeamMap.put(letter, prevCapturingTeam);

            int intProgress = (int) Math.round(progress);
            if (capturing != point.capturing() || intProgress != point.progress() || newOwner != point.owner() || prevCapturingTeam != point.capturingTeam()) {
                FLPVServerPoints.setOwner(letter, newOwner, capturing, intProgress, prevCapturingTeam);
                changed = true;
            }
        }

        if (changed) ServerNetworkHelper.sendPointsToAll(server);

        scoreAccumulatorSeconds++;
        if (scoreAccumulatorSeconds >= 30) {
            scoreAccumulatorSeconds = 0;
            int redPoints = 0, bluePoints = 0;
            for (CapturePoint pt : FLPVServerPoints.all()) {
                if (pt.owner() == CapturePoint.Owner.RED) redPoints += 10;
                else if (pt.owner() == CapturePoint.Owner.BLUE) bluePoints += 10;
            }
            if (redPoints > 0) {
                FLPVServerData.addRedScore(redPoints);
                FLPVServerData.addRedMS(redPoints);
            }
            if (bluePoints > 0) {
                FLPVServerData.addBlueScore(bluePoints);
                FLPVServerData.addBlueMS(bluePoints);
            }
            if (redPoints > 0 || bluePoints > 0) {
                ServerNetworkHelper.sendScoresToAll(server);
                ServerNetworkHelper.sendEconomyToAll(server);
            }
        }
    }

    // ==========================================
    // COMMANDS
    // ==========================================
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
                            double avgMsPt = (double) sum / recentTicks.length * 1.0E-6;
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
                    boolean changed = FLPVServerData.reload(ctx.getSource().m_81377_());
                    FLPVServerPoints.loadFromConfig();
                    FLPVBases.loadFromConfig();
                    FLPVKits.loadKits(ctx.getSource().m_81377_());
                    if (changed) ServerNetworkHelper.sendMapToAll(ctx.getSource().m_81377_());
                    ServerNetworkHelper.sendPointsToAll(ctx.getSource().m_81377_());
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
                                            FLPVConfig.MAP_MIN_X.set(x);
                                            FLPVConfig.MAP_MIN_Z.set(z);
                                            FLPVConfig.SPEC.save();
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
                            FLPVTeams.resetMatch();
                            FLPVTabList.resetTeams(ctx.getSource().m_81377_());
                            FLPVSquads.resetMatch();
                            FLPVKits.resetMatch();
                            FLPVStats.reset();
                            RESPAWN_COOLDOWN_ENDS.clear();
                            updateGameState(GameState.NONE);
                            timerEndMillis = 0L;
                            FLPVKits.validateAllPlayersAndSync(ctx.getSource().m_81377_());
                            FLPVServerData.resetScores();
                            captureProgress.clear();
                            capturingTeamMap.clear();
                            scoreAccumulatorSeconds = 0;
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
                    if (player == null) return 0;
                    
                    double reach = 8.0;
                    net.minecraft.world.phys.HitResult ray = player.m_19907_(reach, 1.0F, false);
                    
                    if (ray.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK && ray instanceof net.minecraft.world.phys.BlockHitResult blockRay) {
                        net.minecraft.core.BlockPos pos = blockRay.m_82425_();
                        net.minecraft.world.level.block.entity.BlockEntity tile = player.m_284548_().m_7702_(pos);
                        
                        if (tile instanceof net.minecraft.world.Container container) {
                            StringBuilder sb = new StringBuilder();
                            boolean hasItems = false;
                            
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
                            
                            if (!hasItems) {
                                ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Сундук пуст."));
                                return 0;
                            }
                            
                            String payload = sb.toString();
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

    private record TentZone(String locationKey, String name) {}

    private static int createTentTest(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        BlockPos pos = tentTargetPos(player);
        return sendTentResult(source, FLPVBuild.beginTentTest(player, pos, player.m_6350_().m_122424_()));
    }

    private static int setTentTestPos(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        return sendTentResult(source, FLPVBuild.setTentTestTablePos(player, tentTargetPos(player)));
    }

    private static int createTentTemplate(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        return player == null ? 0 : sendTentResult(source, FLPVBuild.finishTentTemplate(player));
    }

    private static int cancelTentTest(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        FLPVBuild.cancelTentTest(player);
        source.m_288197_(() -> Component.m_237113_("Тест палатки отменён."), false);
        return 1;
    }

    private static int spawnTentCommand(CommandSourceStack source) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        BlockPos anchor = tentTargetPos(player);

        TentZone zone = tentZoneAt(anchor.m_123341_() + 0.5, anchor.m_123343_() + 0.5);
        if (zone == null) zone = nearestTentZone(anchor.m_123341_() + 0.5, anchor.m_123343_() + 0.5);

        String locationKey = zone == null ? "" : zone.locationKey();
        String zoneName = zone == null ? "вне известных зон" : zone.name();

        FLPV.LOGGER.info("Executing /flpv tent spawn for {} anchor={} facing={} zone={}",
                player.m_36316_().getName(), anchor, player.m_6350_().m_122424_(), locationKey);
        FLPVBuild.TentCommandResult result = FLPVBuild.spawnTent(player, anchor, player.m_6350_().m_122424_(), locationKey);

        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message() + " Зона: " + zoneName + "."), true);
            return 1;
        }

        FLPV.LOGGER.warn("/flpv tent spawn failed for {} at {}: {}", player.m_36316_().getName(), anchor, result.message());
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    private static int spawnMaintenanceCommand(CommandSourceStack source, FLPVTeam team) {
        ServerPlayer player = commandPlayer(source);
        if (player == null) return 0;

        BlockPos pos = tentTargetPos(player);
        net.minecraft.core.Direction facing = player.m_6350_().m_122424_();

        float rot = 0f;
        switch (facing) {
            case NORTH -> rot = 0f;
            case EAST  -> rot = 90f;
            case SOUTH -> rot = 180f;
            case WEST  -> rot = 270f;
            default    -> rot = 0f;
        }

        FLPVBuild.PlacementResult result = FLPVBuild.placePermanent(player, FLPVStructures.MAINTENANCE, 
                pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, rot, team);

        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message() + " Пункт техобслуживания успешно установлен для стороны " + team.name() + "."), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
    }

    private static ServerPlayer commandPlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Команда доступна только игроку."));
            return null;
        }
    }

    private static int sendTentResult(CommandSourceStack source, FLPVBuild.TentCommandResult result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }

        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    private static BlockPos tentTargetPos(ServerPlayer player) {
        HitResult hit = player.m_19907_(40.0, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() != HitResult.Type.MISS) {
            return blockHit.m_82425_().m_121945_(blockHit.m_82434_());
        }

        return player.m_20183_();
    }

    private static TentZone tentZoneAt(double x, double z) {
        for (MapBase base : FLPVBases.all()) {
            if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                return new TentZone("BASE_" + (base.team() == MapBase.Team.RED
                        ? "RED"
                        : "BLUE"), "База");
            }
        }

        for (CapturePoint point : FLPVServerPoints.all()) {
            double dx = x - point.x();
            double dz = z - point.z();
            if (dx * dx + dz * dz <= point.radius() * point.radius()) {
                char letter = Character.toUpperCase(point.letter());
                return new TentZone("P_" + letter, "Точка " + letter);
            }
        }

        return null;
    }

    private static TentZone nearestTentZone(double x, double z) {
        TentZone nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;

        for (MapBase base : FLPVBases.all()) {
            double dx = x - base.centerX();
            double dz = z - base.centerZ();
            double distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new TentZone("BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE"), "База");
            }
        }

        for (CapturePoint point : FLPVServerPoints.all()) {
            double dx = x - point.x();
            double dz = z - point.z();
            double distance = dx * dx + dz * dz;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                char letter = Character.toUpperCase(point.letter());
                nearest = new TentZone("P_" + letter, "Точка " + letter);
            }
        }

        return nearest;
    }

    private static int buildStructure(CommandSourceStack source, String name) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Run this command as a player."));
            return 0;
        }

        FLPVStructures structure;
        try { structure = FLPVStructures.valueOf(name.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ex) {
            source.m_81352_(Component.m_237113_("Неизвестная структура. Доступно: RADIO, AMMO, MAINTENANCE, HELIPAD, SANDBAGS_LOW, SANDBAGS_WALL, SAND_BLOCKS, (Главная палатка: /flpv tent)."));
            return 0;
        }

        if (!structure.appearsInBuildMenu()) {
            source.m_81352_(Component.m_237113_("Эта структура ставится через команду /flpv tent."));
            return 0;
        }

        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            source.m_81352_(Component.m_237113_("Вы не в игре."));
            return 0;
        }

        net.minecraft.world.phys.HitResult hit = player.m_19907_(20.0, 1.0F, false);
        double bx, bz;
        if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            net.minecraft.world.phys.BlockHitResult bhr = (net.minecraft.world.phys.BlockHitResult) hit;
            net.minecraft.core.BlockPos p = bhr.m_82425_();
            bx = p.m_123341_() + 0.5;
            bz = p.m_123343_() + 0.5;
        } else {
            bx = player.m_20185_();
            bz = player.m_20189_();
        }

        FLPVBuild.ZoneCheck zc = FLPVBuild.checkZone(team, bx, bz);
        if (!zc.allowed()) {
            source.m_81352_(Component.m_237113_(zc.reason()));
            return 0;
        }

        boolean ok = FLPVBuild.purchase(player, zc.locationKey(), structure);
        return ok ? 1 : 0;
    }

    private static int setPointHere(CommandSourceStack source, String letter, double radius) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        return setPoint(source, letter, player.m_20185_(), player.m_20189_(), radius);
    }

    private static int setPoint(CommandSourceStack source, String letter, double x, double z, double radius) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        FLPVServerPoints.set(normalized, x, z, radius);
        com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " set to " + x + ", " + z + " with radius " + radius), true);
        return 1;
    }

    private static int removePoint(CommandSourceStack source, String letter) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        if (FLPVServerPoints.remove(normalized)) {
            com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
            source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " removed."), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_("FLPV point " + normalized + " not found."));
        return 0;
    }

    private static int capturePoint(CommandSourceStack source, String letter, String ownerValue) {
        if (letter.length() != 1 || !CapturePoint.isValidLetter(letter.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char normalized = CapturePoint.normalizeLetter(letter.charAt(0));
        CapturePoint.Owner owner = CapturePoint.Owner.parse(ownerValue);
        if (!FLPVServerPoints.setOwner(normalized, owner)) {
            source.m_81352_(Component.m_237113_("FLPV point " + normalized + " not found."));
            return 0;
        }

        FLPVSupply.resetPoint(normalized);
        com.eltavel.server.network.ServerNetworkHelper.sendPointsToAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("FLPV point " + normalized + " captured by " + owner.configName() + "."), true);
        return 1;
    }

    private static int setBaseCorner(CommandSourceStack source, String teamValue, String slotValue) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("Run this command as a player."));
            return 0;
        }

        MapBase.Team team = MapBase.Team.parse(teamValue);
        int slot = slotValue.equalsIgnoreCase("pos2") ? 2 : 1;
        double x = player.m_20185_();
        double z = player.m_20189_();
        
        boolean done = FLPVBases.setCorner(team, slot, x, z);
        FLPVNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new com.eltavel.network.BasesSyncPacket(FLPVBases.all()));
                
        String msg = "Base " + team.name() + " " + slotValue + " = " + (int)x + "," + (int)z 
                + (done ? " (ready)" : " (needs second corner)");
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static int setPlayerTeam(CommandSourceStack source, ServerPlayer player, String teamValue) {
        FLPVTeam team = FLPVTeam.parse(teamValue);
        FLPVTeams.setTeam(player, team);
        if (team == FLPVTeam.NONE) {
            FLPVSquads.disconnect(player);
            FLPVKits.clear(player);
            player.m_150109_().m_6211_(); // clear inventory
            player.m_143403_(net.minecraft.world.level.GameType.SPECTATOR);
            if (!player.m_20310_(2)) {
                spectatorLocks.put(player.m_20148_(), new LockedPos(player.m_20185_(), player.m_20186_(), player.m_20189_()));
            } else {
                spectatorLocks.remove(player.m_20148_());
            }
            com.eltavel.server.network.ServerNetworkHelper.sendSquadsToAll(player.f_8924_);
            com.eltavel.server.network.ServerNetworkHelper.sendKitsToAll(player.f_8924_);
        }
        com.eltavel.server.network.ServerNetworkHelper.sendTeamTo(player);
        com.eltavel.server.network.ServerNetworkHelper.sendUniformsToAll(player.f_8924_);
        com.eltavel.server.network.ServerNetworkHelper.sendSquadTo(player);
        com.eltavel.server.network.ServerNetworkHelper.sendKitTo(player);
        
        String msg = team == FLPVTeam.NONE
                ? "FLPV team cleared for " + player.m_36316_().getName() + "."
                : "FLPV team for " + player.m_36316_().getName() + " set to " + team.configName() + ".";
        source.m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static int getPlayerTeam(CommandSourceStack source, ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        source.m_288197_(() -> Component.m_237113_("FLPV team for " + player.m_36316_().getName() + ": " + team.configName()), false);
        return team.isPlayable() ? 1 : 0;
    }

    private static int respawnPlayerCommand(CommandSourceStack source, ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) {
            source.m_81352_(Component.m_237113_("Player " + player.m_36316_().getName() + " does not have a team. Set team first using '/flpv team set'."));
            return 0;
        }
        double targetX = player.m_20185_();
        double targetZ = player.m_20189_();

        for (com.eltavel.data.MapBase b : FLPVBases.all()) {
            if ((team == com.eltavel.data.FLPVTeam.RED && b.team() == com.eltavel.data.MapBase.Team.RED) ||
                (team == com.eltavel.data.FLPVTeam.BLUE && b.team() == com.eltavel.data.MapBase.Team.BLUE)) {
                targetX = b.centerX();
                targetZ = b.centerZ();
                break;
            }
        }

        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        int x = (int) Math.floor(targetX);
        int z = (int) Math.floor(targetZ);
        int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;

        player.m_8999_(level, targetX, y, targetZ, player.m_146908_(), player.m_146909_());
        player.m_143403_(net.minecraft.world.level.GameType.ADVENTURE);
        player.m_21153_(player.m_21233_()); // heal
        player.m_36324_().m_38705_(20); // full hunger
        player.m_21219_(); // clear effects
        spectatorLocks.remove(player.m_20148_());

        com.eltavel.server.FLPVKits.giveKit(player);

        source.m_288197_(() -> Component.m_237113_("Respawned " + player.m_36316_().getName() + " at team base."), true);
        return 1;
    }

    private static int setBaseSpawnCommand(CommandSourceStack source, String teamStr) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        return setBaseSpawnCoordsCommand(source, teamStr, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static int setBaseSpawnCoordsCommand(CommandSourceStack source, String teamStr, double x, double y, double z) {
        com.eltavel.server.FLPVSpawns.setBaseSpawn(teamStr, x, y, z);
        source.m_288197_(() -> Component.m_237113_("§aТочка спавна базы для команды §e" + teamStr.toUpperCase() + " §aуспешно установлена на: " + String.format("%.2f, %.2f, %.2f", x, y, z)), true);
        return 1;
    }

    private static int setPointSpawnCommand(CommandSourceStack source, String letterStr, String teamStr) {
        if (!source.m_230897_()) {
            source.m_81352_(Component.m_237113_("Specify coordinates when running from console."));
            return 0;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player context."));
            return 0;
        }

        return setPointSpawnCoordsCommand(source, letterStr, teamStr, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static int setPointSpawnCoordsCommand(CommandSourceStack source, String letterStr, String teamStr, double x, double y, double z) {
        if (letterStr.length() != 1 || !CapturePoint.isValidLetter(letterStr.charAt(0))) {
            source.m_81352_(Component.m_237113_("Letter must be a single A-Z character."));
            return 0;
        }

        char letter = CapturePoint.normalizeLetter(letterStr.charAt(0));
        com.eltavel.server.FLPVSpawns.setPointSpawn(letter, teamStr, x, y, z);
        source.m_288197_(() -> Component.m_237113_("§aТочка спавна захвата §e" + letter + " §aдля команды §e" + teamStr.toUpperCase() + " §aуспешно установлена на: " + String.format("%.2f, %.2f, %.2f", x, y, z)), true);
        return 1;
    }

    private static int printGameState(CommandSourceStack source) {
        String stateStr = currentGameState.label();
        if (currentGameState == GameState.STARTING) {
            long remainingMs = timerEndMillis - System.currentTimeMillis();
            long totalSec = Math.max(0, remainingMs / 1000);
            long min = totalSec / 60;
            long sec = totalSec % 60;
            source.m_288197_(() -> Component.m_237113_("§6[FLPV] Текущий этап матча: §e" + stateStr + " §7(До начала: §f" + min + " мин " + sec + " сек§7)"), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("§6[FLPV] Текущий этап матча: §e" + stateStr), false);
        }
        return 1;
    }

    private static int setGameStateCmd(CommandSourceStack source, GameState state, int minutes) {
        updateGameState(state);
        if (state == GameState.STARTING) {
            timerEndMillis = System.currentTimeMillis() + minutes * 60000L;
            FLPVStats.reset();               // Очищаем киллы/смерти
            FLPVServerData.resetScores();    // Сбрасываем счет
        } else if (state == GameState.RUNNING) {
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
        if (currentGameState == GameState.ENDED) return;
        updateGameState(GameState.ENDED);
        
        timerEndMillis = System.currentTimeMillis() + 60 * 1000L;
        
        FLPV.LOGGER.info("========================================");
        FLPV.LOGGER.info("MATCH FINISHED! Winner: " + winner.name());
        FLPV.LOGGER.info("Final Score - RED: " + FLPVServerData.getRedScore() + ", BLUE: " + FLPVServerData.getBlueScore());
        FLPV.LOGGER.info("Leaderboard Top 10:");
        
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
            FLPV.LOGGER.info(String.format("%d. %s (%s) - Kills: %d, Deaths: %d", 
                (i + 1), p.name(), (p.teamOrdinal() == FLPVTeam.RED.ordinal() ? "RED" : "BLUE"), p.kills(), p.deaths()));
        }
        FLPV.LOGGER.info("========================================");
        
        // Record match results to a local text file log
        try {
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
        
        ServerNetworkHelper.sendGameStateToAll(server);
    }

    // ----- Chat routing (global/squad/faction/local) -----
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {

        ServerPlayer sender = event.getPlayer();
        if (sender != null && !FLPVAuthStorage.isAuthenticated(sender.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        String text = event.getRawText();
        MinecraftServer server = sender.m_20194_();
        if (server == null) return;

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
                if (FLPVTeams.teamOf(player) == team) {
                    player.m_213846_(component);
                }
            }
            return;
        }

        event.setCanceled(true);
        FLPVTeam team = FLPVTeams.teamOf(sender);
        String teamStripe = team == FLPVTeam.RED ? "§c| " : team == FLPVTeam.BLUE ? "§9| " : "§7| ";
        boolean isSideLeader = FLPVTeamLeaderManager.isTeamLeader(sender.m_20148_());
        String nameColor = isSideLeader ? "§e" : "§7";
        String leaderPrefix = isSideLeader ? "§e[ЛИДЕР] " : "";
        String formatted = "§a[ЛОКАЛ] " + teamStripe + leaderPrefix + nameColor + sender.m_36316_().getName() + ": §f" + text;
        MutableComponent component = Component.m_237113_(formatted);
        
        double radiusSq = 60 * 60;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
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

    private static int renderMapCommand(CommandSourceStack source, int rowsPerTick, boolean isTest, boolean isPatch) {
        if (activeRenderTask != null) {
            source.m_81352_(Component.m_237113_("§6[FLPV] §cРендеринг карты уже запущен! Дождитесь завершения текущей генерации."));
            return 0;
        }
        
        // A patch render needs an existing full map image
        if (isPatch) {
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
            Path mapPath = configDir.resolve("map.png");
            if (!Files.exists(mapPath)) {
                source.m_81352_(Component.m_237113_("§6[FLPV] §cФайл map.png не найден. Запустите сначала полный рендеринг: /flpv map render"));
                return 0;
            }
        }
        
        activeRenderTask = new MapRenderTask(source, rowsPerTick, isTest, isPatch);
        if (isPatch && activeRenderTask.totalChunks == 0) {
            activeRenderTask = null;
            source.m_81352_(Component.m_237113_("§6[FLPV] §cНет чанков для патча: размер map.png не совпадает с границами, файл не читается или пропусков нет. Карта не изменена."));
            return 0;
        }
        String renderType = isPatch ? "плавное восстановление (патч) карты" : isTest ? "тестовый рендеринг 512х512" : "плавный асинхронный рендеринг карты";
        source.m_288197_(() -> Component.m_237113_("§6[FLPV] §eНачался " + renderType + " (" + activeRenderTask.totalChunks + " чанков)..."), true);
        return 1;
    }

    public static class ChunkCoord {
        public final int x;
        public final int z;

        public ChunkCoord(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChunkCoord that)) return false;
            return x == that.x && z == that.z;
        }

        @Override
        public int hashCode() {
            return 31 * x + z;
        }
    }

    private static void tickMapRenderer() {
        if (activeRenderTask == null) return;
        MapRenderTask task = activeRenderTask;
        long startTime = System.currentTimeMillis();

        // 1. Check for completed futures
        java.util.Iterator<java.util.Map.Entry<ChunkCoord, java.util.concurrent.CompletableFuture<?>>> it = task.activeLoads.entrySet().iterator();
        while (it.hasNext() && System.currentTimeMillis() - startTime <= 10) {
            java.util.Map.Entry<ChunkCoord, java.util.concurrent.CompletableFuture<?>> entry = it.next();
            ChunkCoord coord = entry.getKey();
            java.util.concurrent.CompletableFuture<?> future = entry.getValue();
            
            if (future.isDone()) {
                // Remove from activeLoads immediately
                it.remove();

                boolean success = false;
                try {
                    Object raw = future.join();
                    if (raw instanceof com.mojang.datafixers.util.Either<?,?> either) {
                        java.util.Optional<?> left = either.left();
                        if (left.isPresent() && left.get() instanceof net.minecraft.world.level.chunk.ChunkAccess chunk) {
                            renderChunkPixels(task, chunk, coord.x, coord.z);
                            task.chunksRendered++;
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    FLPV.LOGGER.error("[FLPV] Exception joining chunk future for {}, {}", coord.x, coord.z, e);
                }

                if (!success) {
                    int retries = task.retryCounts.getOrDefault(coord, 0);
                    if (retries < 25) {
                        task.retryCounts.put(coord, retries + 1);
                        task.pendingChunks.add(coord); // Re-add to the queue to load later
                        FLPV.LOGGER.warn("[FLPV] Chunk {}, {} failed to load, retrying ({}/25)...", coord.x, coord.z, retries + 1);
                    } else {
                         FLPV.LOGGER.error("[FLPV] Chunk {}, {} failed to load after 25 retries. Skipping to prevent infinite loop.", coord.x, coord.z);
                         task.chunksRendered++; // Count it so progress bar can reach 100% and close
                    }
                }
            }
        }

        // 2. Submit new futures
        int maxConcurrent = task.rowsPerTick; 
        int newLoadsLimit = Math.max(4, task.rowsPerTick / 4);
        int addedThisTick = 0;

        while (task.activeLoads.size() < maxConcurrent && addedThisTick < newLoadsLimit) {
            if (task.nextChunkIndex >= task.pendingChunks.size()) break;

            ChunkCoord coord = task.pendingChunks.get(task.nextChunkIndex++);
            
            // Request the chunk from the server chunk source
            java.util.concurrent.CompletableFuture<?> future = task.level.m_7726_().m_8431_(coord.x, coord.z, net.minecraft.world.level.chunk.ChunkStatus.f_62326_, true);
            task.activeLoads.put(coord, future);
            addedThisTick++;
        }

        task.tickCounter++;

        // Update Action Bar progress
        int progress = (int) Math.round((double) task.chunksRendered / task.totalChunks * 100);
        if (task.chunksRendered > 0) {
            int prevProgress = ((task.chunksRendered - 1) * 100) / (task.totalChunks);
            int currentProgress = (task.chunksRendered * 100) / (task.totalChunks);
            if (task.chunksRendered == 1 || (currentProgress / 5) > (prevProgress / 5) || task.chunksRendered >= task.totalChunks) {
                FLPV.LOGGER.info("[FLPV] Рендеринг карты: {}% ({}/{})", currentProgress, task.chunksRendered, task.totalChunks);
            }
        }

        if (task.tickCounter % 10 == 0 || task.chunksRendered >= task.totalChunks) {
            // Draw a progress bar
            int barWidth = 10;
            int filled = (progress / 10);
            StringBuilder bar = new StringBuilder("§8[");
            for (int i = 0; i < barWidth; i++) {
                if (i < filled) {
                    bar.append("§a|");
                } else {
                    bar.append("§7.");
                }
            }
            bar.append("§8]");
            
            Component progressMsg = Component.m_237113_
                ("§6[FLPV] §eРендеринг: " + bar.toString() + " §a" + progress + "% (" + task.chunksRendered + "/" + task.totalChunks + ")");
                
            net.minecraft.world.entity.Entity entity = task.source.m_81373_();
            if (entity instanceof net.minecraft.server.level.ServerPlayer sender) {
                sender.m_240418_(progressMsg, true);
            }
        }

        // 3. Check for completion
        if (task.chunksRendered >= task.totalChunks && task.activeLoads.isEmpty()) {
            activeRenderTask = null;
            try {
                // Apply hillshade
                for (int pz = 0; pz < task.height; pz++) {
                    for (int px = 0; px < task.width; px++) {
                        int idx = px + pz * task.width;
                        
                        // Skip unrendered pixels in patch mode
                        if (task.isPatch && !task.renderedPixels[idx]) continue;

                        int currentY = task.heightBuffer[idx];
                        
                        // If it's the empty base color (-999), skip hillshade
                        if (currentY == -999) continue;

                        // Boundary checks for patch mode: if neighbor is -999, fetch it from the level
                        int westY = currentY;
                        if (px > 0) {
                            westY = task.heightBuffer[idx - 1];
                            if (westY == -999) { // Not rendered in this patch, fetch from level
                                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px - 1);
                                int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz);
                                westY = task.level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx, bz);
                            }
                        }
                        int northY = currentY;
                        if (pz > 0) {
                            northY = task.heightBuffer[idx - task.width];
                            if (northY == -999) { // Not rendered in this patch, fetch from level
                                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px);
                                int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz - 1);
                                northY = task.level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx, bz);
                            }
                        }
    
                        // The higher the block compared to neighbors, the brighter it is.
                        // The lower the block, the darker it is.
                        int diffX = currentY - westY;
                        int diffZ = currentY - northY;
                        double slope = diffX + diffZ; 
                        
                        // Max shade bonus is +0.35, max shadow is -0.35
                        double factor = 1.0 + (slope * 0.08);
                        factor = Math.max(0.65, Math.min(1.35, factor));
                        
                        task.rgbBuffer[idx] = adjustColorBrightness(task.rgbBuffer[idx], factor);
                    }
                }
    
                // Save Image
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(task.width, task.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, task.width, task.height, task.rgbBuffer, 0, task.width);
    
                java.nio.file.Path configDir = FMLPaths.CONFIGDIR.get().resolve("flpv");
                Files.createDirectories(configDir);
                java.nio.file.Path mapPath = configDir.resolve("map.png");
                
                javax.imageio.ImageIO.write(image, "png", mapPath.toFile());
                
                // Also write the map to the game directory
                try {
                    java.nio.file.Path gameDir = FMLPaths.GAMEDIR.get().resolve("flpv");
                    Files.createDirectories(gameDir);
                    javax.imageio.ImageIO.write(image, "png", gameDir.resolve("map.png").toFile());
                } catch (Throwable ignored) {}
                
                // Reload and notify
                FLPVServerData.reload(task.source.m_81377_());
                ServerNetworkHelper.sendMapToAll(task.source.m_81377_());
                
                String successMsg = task.isTest ? 
                    "Тестовая карта (512x512) успешно отрендерена!" : 
                    "Карта успешно отрендерена (" + task.width + "x" + task.height + ")!";
                task.source.m_288197_(() -> Component.m_237113_("§6[FLPV] §a" + successMsg), true);
                
            } catch (Exception e) {
                task.source.m_81352_(Component.m_237113_("§6[FLPV] §cОшибка при сохранении карты: " + e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    private static void renderChunkPixels(MapRenderTask task, net.minecraft.world.level.chunk.ChunkAccess chunk, int chunkX, int chunkZ) {
        // Calculate pixel coordinates this chunk covers
        int startPx = (int) Math.floor((chunkX * 16 - task.minX) * task.width / (task.maxX - task.minX));
        int endPx = (int) Math.ceil((chunkX * 16 + 16 - task.minX) * task.width / (task.maxX - task.minX));
        
        startPx = Math.max(0, Math.min(task.width - 1, startPx));
        endPx = Math.max(0, Math.min(task.width, endPx));

        int startPz = (int) Math.floor((chunkZ * 16 - task.minZ) * task.height / (task.maxZ - task.minZ));
        int endPz = (int) Math.ceil((chunkZ * 16 + 16 - task.minZ) * task.height / (task.maxZ - task.minZ));

        startPz = Math.max(0, Math.min(task.height - 1, startPz));
        endPz = Math.max(0, Math.min(task.height, endPz));

        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();

        for (int pz = startPz; pz < endPz; pz++) {
            int bz = mapPixelToBlock(task.minZ, task.maxZ, task.height, pz);
            
            for (int px = startPx; px < endPx; px++) {
                int bx = mapPixelToBlock(task.minX, task.maxX, task.width, px);

                // Skip pixels whose block lies in another chunk
                int pChunkX = bx >> 4;
                int pChunkZ = bz >> 4;
                if (pChunkX != chunkX || pChunkZ != chunkZ) continue;
                
                int topY = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx & 15, bz & 15);
                pos.m_122178_(bx, topY, bz);
                
                // Descend past air and blocks without a map colour
                net.minecraft.world.level.block.state.BlockState state = chunk.m_8055_(pos);
                while (pos.m_123342_() > task.level.m_141937_() && (state.m_60795_() || state.m_284242_(task.level, pos) == net.minecraft.world.level.material.MapColor.f_283808_)) {
                    pos.m_142448_(pos.m_123342_() - 1);
                    state = chunk.m_8055_(pos);
                }
                
                int colorRGB = getBlockColor(task.level, chunk, state, pos);
                
                int idx = px + pz * task.width;
                task.rgbBuffer[idx] = colorRGB;
                task.heightBuffer[idx] = pos.m_123342_();
                if (task.isPatch) task.renderedPixels[idx] = true;
            }
        }
    }

    private static int mapPixelToBlock(double min, double max, int size, int pixel) {
        // Use proportional mapping with rounding to avoid floating point errors 
        // that might cause jumps between chunks.
        double coord = min + ((double) pixel / size) * (max - min);
        // Snap values that are within a tiny epsilon of a whole number
        double snapped = Math.rint(coord);
        if (Math.abs(coord - snapped) < 0.0000001) {
            coord = snapped;
        }
        return (int) Math.floor(coord);
    }

    private static int getInterpolatedGrassColor(double temp, double humidity) {
        temp = Math.max(0.0D, Math.min(1.0D, temp));
        humidity = Math.max(0.0D, Math.min(1.0D, humidity));

        double rCold = 0x8A, gCold = 0xB6, bCold = 0x89;
        double rDryHot = 0xC5, gDryHot = 0xC7, bDryHot = 0x80;
        double rWetHot = 0x79, gWetHot = 0xC0, bWetHot = 0x5A;

        double rHot = rDryHot * (1.0D - humidity) + rWetHot * humidity;
        double gHot = gDryHot * (1.0D - humidity) + gWetHot * humidity;
        double bHot = bDryHot * (1.0D - humidity) + bWetHot * humidity;

        int r = (int) Math.round(rCold * (1.0D - temp) + rHot * temp);
        int g = (int) Math.round(gCold * (1.0D - temp) + gHot * temp);
        int b = (int) Math.round(bCold * (1.0D - temp) + bHot * temp);

        return (r << 16) | (g << 8) | b;
    }

    private static int getInterpolatedFoliageColor(double temp, double humidity) {
        temp = Math.max(0.0D, Math.min(1.0D, temp));
        humidity = Math.max(0.0D, Math.min(1.0D, humidity));

        double rCold = 0x80, gCold = 0xA7, bCold = 0x55;
        double rDryHot = 0xC5, gDryHot = 0xC7, bDryHot = 0x80;
        double rWetHot = 0x48, gWetHot = 0xB5, bWetHot = 0x18;

        double rHot = rDryHot * (1.0D - humidity) + rWetHot * humidity;
        double gHot = gDryHot * (1.0D - humidity) + gWetHot * humidity;
        double bHot = bDryHot * (1.0D - humidity) + bWetHot * humidity;

        int r = (int) Math.round(rCold * (1.0D - temp) + rHot * temp);
        int g = (int) Math.round(gCold * (1.0D - temp) + gHot * temp);
        int b = (int) Math.round(bCold * (1.0D - temp) + bHot * temp);

        return (r << 16) | (g << 8) | b;
    }

    private static boolean isNaturalBlock(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.level.block.Block block = state.m_60734_();
        if (block instanceof net.minecraft.world.level.block.LeavesBlock) return true;
        
        return block == net.minecraft.world.level.block.Blocks.f_50440_ ||
               block == net.minecraft.world.level.block.Blocks.f_50034_ ||
               block == net.minecraft.world.level.block.Blocks.f_50359_ ||
               block == net.minecraft.world.level.block.Blocks.f_50035_ ||
               block == net.minecraft.world.level.block.Blocks.f_50360_ ||
               block == net.minecraft.world.level.block.Blocks.f_50191_ ||
               block == net.minecraft.world.level.block.Blocks.f_50493_ ||
               block == net.minecraft.world.level.block.Blocks.f_50546_ ||
               block == net.minecraft.world.level.block.Blocks.f_152549_ ||
               block == net.minecraft.world.level.block.Blocks.f_220864_ ||
               block == net.minecraft.world.level.block.Blocks.f_50129_ ||
               block == net.minecraft.world.level.block.Blocks.f_49992_ ||
               block == net.minecraft.world.level.block.Blocks.f_49993_ ||
               block == net.minecraft.world.level.block.Blocks.f_49994_ ||
               block == net.minecraft.world.level.block.Blocks.f_50069_ ||
               block == net.minecraft.world.level.block.Blocks.f_152550_ ||
               block == net.minecraft.world.level.block.Blocks.f_50334_ ||
               block == net.minecraft.world.level.block.Blocks.f_50228_ ||
               block == net.minecraft.world.level.block.Blocks.f_50122_ ||
               block == net.minecraft.world.level.block.Blocks.f_49990_ ||
               block == net.minecraft.world.level.block.Blocks.f_50062_ ||
               block == net.minecraft.world.level.block.Blocks.f_50394_;
    }

    private static int getSingleBlockColor(ServerLevel level, net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.Block block = state.m_60734_();
        
        if (block == net.minecraft.world.level.block.Blocks.f_49990_) {
            net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
            int waterColor = biome.m_47557_().m_47972_();
            
            net.minecraft.core.BlockPos.MutableBlockPos depthPos = new net.minecraft.core.BlockPos.MutableBlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            int depth = 0;
            // Limit lookahead to 15 blocks down
            while (depthPos.m_123342_() > level.m_141937_() && level.m_8055_(depthPos).m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_ && depth < 15) {
                depthPos.m_142448_(depthPos.m_123342_() - 1);
                depth++;
            }
            
            // Darken as we go deeper.
            double factor = 1.15 - Math.min(depth, 8) * 0.07; 
            return adjustColorBrightness(waterColor, factor);
        }
    
        // Biome-dependent grass colour
        if (block == net.minecraft.world.level.block.Blocks.f_50440_ ||
            block == net.minecraft.world.level.block.Blocks.f_50034_ ||
            block == net.minecraft.world.level.block.Blocks.f_50359_ ||
            block == net.minecraft.world.level.block.Blocks.f_50035_ ||
            block == net.minecraft.world.level.block.Blocks.f_50360_ ||
            block == net.minecraft.world.level.block.Blocks.f_50191_) {
            
            net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
            java.util.Optional<Integer> custom = biome.m_47557_().m_47984_();
            if (custom.isPresent()) return custom.get();
            
            double temp = biome.getModifiedClimateSettings().f_47681_();
            double humidity = biome.getModifiedClimateSettings().f_47683_();
            return getInterpolatedGrassColor(temp, humidity); 
        }
    
        // Foliage / Leaves
        if (block instanceof net.minecraft.world.level.block.LeavesBlock || 
            block == net.minecraft.world.level.block.Blocks.f_50050_ || // OAK_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50051_ || // SPRUCE_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50052_ || // BIRCH_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50053_ || // JUNGLE_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50054_ || // ACACIA_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_50055_ || // DARK_OAK_LEAVES
            block == net.minecraft.world.level.block.Blocks.f_220838_ ||
            block == net.minecraft.world.level.block.Blocks.f_152470_ ||
            block == net.minecraft.world.level.block.Blocks.f_152471_) {
            
            int baseFoliage;
            if (block == net.minecraft.world.level.block.Blocks.f_50051_) {
                baseFoliage = 0x619961;
            } else if (block == net.minecraft.world.level.block.Blocks.f_50052_) {
                baseFoliage = 0x80A755;
            } else {
                net.minecraft.world.level.biome.Biome biome = level.m_204166_(pos).m_203334_();
                java.util.Optional<Integer> custom = biome.m_47557_().m_47981_();
                if (custom.isPresent()) {
                    baseFoliage = custom.get();
                } else {
                    double temp = biome.getModifiedClimateSettings().f_47681_();
                    double humidity = biome.getModifiedClimateSettings().f_47683_();
                    baseFoliage = getInterpolatedFoliageColor(temp, humidity);
                }
            }
            return adjustColorBrightness(baseFoliage, 0.8);
        }
    
        return state.m_284242_(level, pos).f_283871_;
    }

    private static int getBlockColor(ServerLevel level, net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        if (!isNaturalBlock(state)) {
            return getSingleBlockColor(level, chunk, state, pos);
        }

        // Average the colour of 5 nearby sample points
        int rSum = 0, gSum = 0, bSum = 0;
        int offset1 = 2, offset2 = 4;
        int[] dx = { 0, -offset1, offset1, -offset2, offset2 };
        int[] dz = { 0, -offset1, -offset1, offset2, offset2 };

        net.minecraft.core.BlockPos.MutableBlockPos samplePos = new net.minecraft.core.BlockPos.MutableBlockPos();

        for (int i = 0; i < 5; i++) {
            int sx = pos.m_123341_() + dx[i];
            int sz = pos.m_123343_() + dz[i];
            
            // Find top block at this sample point
            int sy = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, sx, sz);
            samplePos.m_122178_(sx, sy, sz);
            net.minecraft.world.level.block.state.BlockState sState = level.m_8055_(samplePos);
            
            while (samplePos.m_123342_() > level.m_141937_() && (sState.m_60795_() || sState.m_284242_(level, samplePos) == net.minecraft.world.level.material.MapColor.f_283808_)) {
                samplePos.m_142448_(samplePos.m_123342_() - 1);
                sState = level.m_8055_(samplePos);
            }

            int color = getSingleBlockColor(level, chunk, sState, samplePos);
            rSum += (color >> 16) & 0xFF;
            gSum += (color >> 8) & 0xFF;
            bSum += color & 0xFF;
        }

        return ((rSum / 5) << 16) | ((gSum / 5) << 8) | (bSum / 5);
    }

    private static int adjustColorBrightness(int rgb, double factor) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = Math.max(0, Math.min(255, (int) (r * factor)));
        g = Math.max(0, Math.min(255, (int) (g * factor)));
        b = Math.max(0, Math.min(255, (int) (b * factor)));
        return (r << 16) | (g << 8) | b;
    }

    private static MapBase getTeamBase(FLPVTeam team) {
        for (MapBase base : FLPVBases.all()) {
            if ((team == FLPVTeam.RED && base.team() == MapBase.Team.RED)
                    || (team == FLPVTeam.BLUE && base.team() == MapBase.Team.BLUE)) {
                return base;
            }
        }
        return null;
    }

    private static boolean isInAnyBase(double x, double z) {
        for (MapBase base : FLPVBases.all()) {
            if (x >= base.minX() && x <= base.maxX() && z >= base.minZ() && z <= base.maxZ()) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockPos pos = event.getPos();

        // The main tent can never be broken
        if (event.getLevel() instanceof Level level && level.m_8055_(pos).m_60713_(FLPVBlocks.MAIN_TENT.get())) {
            event.setCanceled(true);
            return;
        }

        if (event.getLevel() instanceof Level level && FLPVBuild.isStructureCollisionPosition(level, pos)) {
            event.setCanceled(true);
            return;
        }

        // Low layers and bases are protected for players without permission level 2
        if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
            if (event.getPlayer() != null && event.getPlayer().m_20310_(2)) return;
            event.setCanceled(true);
        }
    }

    // ── Event Handlers ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockPos pos = event.getPos();
        if (pos.m_123342_() > 20 && !isInAnyBase(pos.m_123341_(), pos.m_123343_())) return;
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_20310_(2)) return; // Admin bypass
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        event.getAffectedBlocks().removeIf(p ->
                p.m_123342_() <= 20 || isInAnyBase(p.m_123341_(), p.m_123343_()) ||
                        level.m_8055_(p).m_60713_(FLPVBlocks.MAIN_TENT.get())
        );
        // Destroy the remaining blocks without drops, then leave nothing for the explosion itself
        for (BlockPos p : new ArrayList<>(event.getAffectedBlocks())) {
            BlockState bs = level.m_8055_(p);
            if (!bs.m_60795_()) {
                level.m_46961_(p, false);
            }
        }
        event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void onBucketUse(FillBucketEvent event) {
        HitResult hit = event.getTarget();
        if (!(hit instanceof BlockHitResult brt)) return;

        BlockPos source = brt.m_82425_();

        BlockPos dest = source.m_121945_(brt.m_82434_());

        boolean sourceProtected = source.m_123342_() <= 20 || isInAnyBase(source.m_123341_(), source.m_123343_());

        boolean destProtected = dest.m_123342_() <= 20 || isInAnyBase(dest.m_123341_(), dest.m_123343_());

        if (!sourceProtected && !destProtected) return;

        Player entityPlayer = event.getEntity();
        if (entityPlayer instanceof ServerPlayer sp && sp.m_20310_(2)) return; // Admin bypass
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {

        Player entityPlayer = event.getEntity();
        if (entityPlayer instanceof ServerPlayer sp) {
            net.minecraft.world.item.ItemStack stack = event.getItemStack();
            if (!stack.m_41619_() && !sp.m_20310_(2)) {
                net.minecraft.resources.ResourceLocation itemId = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                if (itemId != null && itemId.m_135827_().equals("mts")) {
                    String path = itemId.m_135815_();

                    if (path.contains("_v.") || path.startsWith("v.") || path.contains("vehicle")) {
                        int dotIdx = path.indexOf('.');
                        String systemName = (dotIdx != -1) ? path.substring(dotIdx + 1) : path;
                        int reqRank = FLPVLevels.getRequiredRankForVehicle(systemName);
                        int playerXp = FLPVLevels.getLevel(sp.m_20148_());
                        int playerRank = FLPVLevels.getRankIndex(playerXp);
                        if (playerRank < reqRank) {
                            event.setCanceled(true);
                            String reqRankName = FLPVLevels.getRankNameForIndex(reqRank);
                            sp.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cУ вас недостаточное звание для размещения этой техники! Требуется: §e" + reqRankName));
                            return; // Stop if cancelled
                        }
                    }
                }
            }
        }

        ServerPlayer _isPlr = (entityPlayer instanceof ServerPlayer) ? (ServerPlayer) entityPlayer : null;
        if (_isPlr != null && _isPlr.m_20310_(2)) return; // Admin bypass

        BlockPos pos = event.getPos();

        net.minecraft.world.item.ItemStack stack = event.getItemStack();

        if (!stack.m_41619_()) {
            net.minecraft.world.item.Item item = stack.m_41720_();

            boolean isFluidBucket = item == net.minecraft.world.item.Items.f_42409_ || item == net.minecraft.world.item.Items.f_42613_;

            if (isFluidBucket) {
                if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        if (!event.isMounting()) return;
        if (!(event.getEntityMounting() instanceof ServerPlayer)) return;
        ServerPlayer sp = (ServerPlayer) event.getEntityMounting();
        
        if (sp.m_20310_(2)) {
            return; // OPs bypass
        }

        net.minecraft.world.entity.Entity target = event.getEntityBeingMounted();
        if (target == null) return;

        // Check if mounting an MTS seat
        if (target.getClass().getName().equals("mcinterface1201.BuilderEntityLinkedSeat")) {
            try {
                mcinterface1201.BuilderEntityLinkedSeat seatBuilder = (mcinterface1201.BuilderEntityLinkedSeat) (Object) target;
                if (seatBuilder.entity instanceof minecrafttransportsimulator.entities.instances.PartSeat) {
                    minecrafttransportsimulator.entities.instances.PartSeat seat = (minecrafttransportsimulator.entities.instances.PartSeat) (Object) seatBuilder.entity;
                    
                    if (seat.placementDefinition.isController) {
                        minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics vehicle = seat.vehicleOn;
                        if (vehicle != null) {
                            String systemName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;

                            int reqRank = FLPVLevels.getRequiredRankForVehicle(systemName);
                            int playerXp = FLPVLevels.getLevel(sp.m_20148_());
                            int playerRank = FLPVLevels.getRankIndex(playerXp);
                            if (playerRank < reqRank) {
                                event.setCanceled(true);
                                String reqRankName = FLPVLevels.getRankNameForIndex(reqRank);
                                sp.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cУ вас недостаточное звание для управления этой техникой! Требуется: §e" + reqRankName));
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        PistonStructureResolver resolver = event.getStructureHelper();
        if (resolver == null) return;

        for (BlockPos pos : resolver.m_60436_()) {
            if (pos.m_123342_() > 20 && !isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                BlockPos dest = pos.m_121945_(event.getDirection());
                if (dest.m_123342_() <= 20 || isInAnyBase(dest.m_123341_(), dest.m_123343_())) {
                    event.setCanceled(true);
                    return;
                }
            } else {
                event.setCanceled(true);
                return;
            }
        }

        for (BlockPos pos : resolver.m_60437_()) {
            if (pos.m_123342_() <= 20 || isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    // ── Public API ──────────────────────────────────────────────────────────

    public static boolean shouldCancelBlockBreak(BlockPos pos, Entity entity) {
        if (!isInAnyBase(pos.m_123341_(), pos.m_123343_())) {
            return false;
        }

        if (entity != null) {
            String className = entity.getClass().getName();

            if (className.contains("minecrafttransportsimulator") || className.contains("EntityVehicle")) {
                return true; // Protect!
            }
        }

        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();

            if (name.contains("minecrafttransportsimulator") || name.contains("mcinterface")) {
                return true; // Protect!
            }
        }

        return false;
    }

    // ── Command & Action Blocks ───────────────────────────────────────────

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        try {
            CommandSourceStack source = event.getParseResults().getContext().getSource();
            Entity entity = source.m_81373_();
            if (entity instanceof ServerPlayer sp) {
                if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                    event.setCanceled(true);
                    sp.m_213846_(Component.m_237113_("§cВы должны авторизоваться перед вводом команд!"));
                }
            }
        } catch (Exception ignored) {
        }
    }

    // ── Inventory & Actions ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        Player entityPlayer = event.getEntity();
        if (entityPlayer instanceof ServerPlayer sp) {
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity entity = event.getSource().m_7639_();
        if (entity instanceof ServerPlayer sp) {
            if (!FLPVAuthStorage.isAuthenticated(sp.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    // ── Tab List & Player Decoration ────────────────────────────────────────

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        FLPVTeam team = FLPVTeams.teamOf(sp);
        int level = FLPVLevels.getLevel(sp.m_20148_());

        MutableComponent comp = Component.m_237119_();

        // Differentiate Staff ("Admin")
        if (sp.m_20310_(2)) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Admin").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Differentiate Team
        if (team == FLPVTeam.BLUE) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Синие").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (team == FLPVTeam.RED) {
            comp.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Красные").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Differentiate Rank / Level
        String rankShort = FLPVLevels.getRankShortName(level);
        comp.m_7220_(Component.m_237113_(rankShort).m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(" "));

        // Player Name
        comp.m_7220_(Component.m_237113_(sp.m_36316_().getName()).m_130940_(ChatFormatting.WHITE));

        event.setDisplayName(comp);
    }

    private static int addVehicleMaintenanceCommand(CommandSourceStack source, String side, int supplies, String rank, int cooldownSec) {
        if (!(source.m_81373_() instanceof ServerPlayer sp)) {
            source.m_81352_(Component.m_237113_("§cЭту команду может выполнять только игрок."));
            return 0;
        }
        if (!sp.m_20310_(2)) {
            source.m_81352_(Component.m_237113_("§cУ вас нет прав администратора."));
            return 0;
        }

        String targetSide = side.toLowerCase(java.util.Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics vehicle = getLookedAtVehicle(sp, 10.0);
        if (vehicle == null) {
            source.m_81352_(Component.m_237113_("§cВы должны смотреть на технику вплотную."));
            return 0;
        }

        String registryName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).packID + ":" + ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;
        String subName = (vehicle.subDefinition != null && vehicle.subDefinition.subName != null) ? vehicle.subDefinition.subName : "";

        if (FLPVVehicleTerminalManager.isRegistered(targetSide, registryName, subName)) {
            source.m_81352_(Component.m_237113_("§cЭта техника уже зарегистрирована для стороны " + targetSide + "!"));
            return 0;
        }

        // Fetch ItemName / Localization Display Name
        String displayName = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName;
        try {
            minecrafttransportsimulator.items.components.AItemPack<?> item = (minecrafttransportsimulator.items.components.AItemPack<?>) minecrafttransportsimulator.packloading.PackParser.getItem(((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).packID, ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName, subName);
            if (item instanceof minecrafttransportsimulator.items.instances.ItemVehicle) {
                minecrafttransportsimulator.items.instances.ItemVehicle iv = (minecrafttransportsimulator.items.instances.ItemVehicle) (Object) item;
                String itName = iv.getItemName();
                if (itName != null && !itName.isBlank()) {
                    displayName = itName;
                } else if (iv.subDefinition != null && iv.subDefinition.name != null && !iv.subDefinition.name.isBlank()) {
                    displayName = iv.subDefinition.name;
                }
            }
        } catch (Throwable ignored) {
        }

        int nextId = FLPVVehicleTerminalManager.getNextFreeId(targetSide);

        String systemLower = ((minecrafttransportsimulator.jsondefs.JSONVehicle) (Object) vehicle.definition).systemName.toLowerCase(java.util.Locale.ROOT);
        boolean isAir = systemLower.contains("mi24") || systemLower.contains("su25") || systemLower.contains("heli") ||
                systemLower.contains("plane") || systemLower.contains("ka50") || systemLower.contains("mi8") ||
                systemLower.contains("mig") || systemLower.contains("air") || systemLower.contains("pylon");
        String category = isAir ? "AIR" : "LAND";

        int rankIndex = FLPVVehicleTerminalManager.parseRank(rank);
        String engRank;
        switch (rankIndex) {
            case 1: engRank = "Corporal"; break;
            case 2: engRank = "Sergeant"; break;
            case 3: engRank = "Lieutenant"; break;
            case 4: engRank = "Captain"; break;
            case 5: engRank = "Major"; break;
            case 0:
            default: engRank = "Private"; break;
        }

        FLPVVehicleTerminalManager.VehicleConfig config = new FLPVVehicleTerminalManager.VehicleConfig(
                nextId, targetSide, registryName, subName, displayName, engRank, supplies, cooldownSec * 20, true, category, 3
        );

        FLPVVehicleTerminalManager.addVehicle(config);

        String finalDisplayName = displayName;
        source.m_288197_(() -> Component.m_237113_("§aТехника [" + finalDisplayName + "] успешно зарегистрирована для стороны " + targetSide + " под ID: [" + nextId + "]"), true);
        return 1;
    }

    private static int removeVehicleMaintenanceCommand(CommandSourceStack source, String side, int id) {
        if (!(source.m_81373_() instanceof ServerPlayer sp)) {
            source.m_81352_(Component.m_237113_("§cЭту команду может выполнять только игрок."));
            return 0;
        }
        if (!sp.m_20310_(2)) {
            source.m_81352_(Component.m_237113_("§cУ вас нет прав администратора."));
            return 0;
        }

        String targetSide = side.toLowerCase(java.util.Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        boolean removed = FLPVVehicleTerminalManager.removeVehicle(targetSide, id);
        if (removed) {
            source.m_288197_(() -> Component.m_237113_("§aЗапись под ID [" + id + "] успешно удалена для стороны " + targetSide), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("§cЗапись под ID [" + id + "] не найдена для стороны " + targetSide));
            return 0;
        }
    }

    private static int listVehiclesMaintenanceCommand(CommandSourceStack source, String side) {
        String targetSide = side.toLowerCase(Locale.ROOT);
        if (!targetSide.equals("red") && !targetSide.equals("blue")) {
            source.m_81352_(Component.m_237113_("§cУкажите корректную сторону: red или blue."));
            return 0;
        }

        List<FLPVVehicleTerminalManager.VehicleConfig> list = new ArrayList<>();
        for (var cfg : FLPVVehicleTerminalManager.getConfiguredVehicles()) {
            if (cfg.side != null && cfg.side.equalsIgnoreCase(targetSide)) {
                list.add(cfg);
            }
        }

        if (list.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("§7Список техники для стороны " + targetSide + " пуст."), false);
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("§e=== Список техники для стороны " + targetSide.toUpperCase(Locale.ROOT) + " ==="), false);
        for (var cfg : list) {
            source.m_288197_(() -> Component.m_237113_(
                    "§f[" + cfg.id + "] " + cfg.displayName +
                    "\n§7Supplies: " + cfg.spawnCostMS +
                    "\n§7Rank: " + cfg.minRank +
                    "\n§7Cooldown: " + (cfg.cooldownTicks / 20) + " сек\n"), false);
        }

        return list.size();
    }

    public static EntityVehicleF_Physics getLookedAtVehicle(ServerPlayer player, double maxDist) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20252_(1.0F).m_82541_();

        EntityVehicleF_Physics best = null;
        double bestDistToRay = Double.MAX_VALUE;

        var wrapperWorld = WrapperWorld.getWrapperFor(player.m_9236_());
        for (var vehicle : wrapperWorld.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            double vx = vehicle.position.x;
            double vy = vehicle.position.y;
            double vz = vehicle.position.z;

            double dx = vx - eye.f_82479_;
            double dy = vy - eye.f_82480_;
            double dz = vz - eye.f_82481_;

            double projection = dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_;
            if (projection <= 0 || projection > maxDist) {
                continue;
            }

            double cx = eye.f_82479_ + projection * look.f_82479_;
            double cy = eye.f_82480_ + projection * look.f_82480_;
            double cz = eye.f_82481_ + projection * look.f_82481_;

            double distSq = (vx - cx) * (vx - cx) + (vy - cy) * (vy - cy) + (vz - cz) * (vz - cz);
            double distToRay = Math.sqrt(distSq);

            double tolerance = 5.0;
            if (distToRay <= tolerance && distToRay < bestDistToRay) {
                bestDistToRay = distToRay;
                best = vehicle;
            }
        }

        return best;
    }

    private static void healFirstAidModel(AbstractPlayerDamageModel model) {
        flpvSetPartMax(model.HEAD);
        flpvSetPartMax(model.BODY);
        flpvSetPartMax(model.LEFT_ARM);
        flpvSetPartMax(model.RIGHT_ARM);
        flpvSetPartMax(model.LEFT_LEG);
        flpvSetPartMax(model.RIGHT_LEG);
        flpvSetPartMax(model.LEFT_FOOT);
        flpvSetPartMax(model.RIGHT_FOOT);

        try {
            model.getClass().getMethod("scheduleResync").invoke(model);
        } catch (Throwable ignored) {
        }
    }

    public static class MapRenderTask {
        public final net.minecraft.commands.CommandSourceStack source;
        public final net.minecraft.server.level.ServerLevel level;
        public final double minX, minZ, maxX, maxZ;
        public final int width, height;
        public final int[] rgbBuffer;
        public final int[] heightBuffer;
        public final int rowsPerTick;
        public final boolean isTest;
        public final boolean isPatch;
        public final boolean[] renderedPixels;

        public final List<ChunkCoord> pendingChunks;
        public final Map<ChunkCoord, CompletableFuture<?>> activeLoads;
        public final Map<ChunkCoord, Integer> retryCounts = new HashMap<>();
        public int nextChunkIndex = 0;
        public int chunksRendered = 0;
        public final int totalChunks;
        public int tickCounter = 0;

        public MapRenderTask(net.minecraft.commands.CommandSourceStack source, int rowsPerTick, boolean isTest, boolean isPatch) {
            this.source = source;
            this.level = source.m_81372_();
            this.isTest = isTest;
            this.isPatch = isPatch;

            com.eltavel.data.FLPVSettings settings = FLPVServerData.settings();

            if (isTest) {
                this.minX = settings.minX();
                this.minZ = settings.minZ();
                this.maxX = settings.minX() + 512;
                this.maxZ = settings.minZ() + 512;
                this.width = 512;
                this.height = 512;
            } else {
                this.minX = settings.minX();
                this.minZ = settings.minZ();
                this.maxX = settings.maxX();
                this.maxZ = settings.maxZ();
                this.width = Math.max(256, Math.min(4096, (int)Math.round(maxX - minX)));
                this.height = Math.max(256, Math.min(4096, (int)Math.round(maxZ - minZ)));
            }

            this.rgbBuffer = new int[width * height];
            this.heightBuffer = new int[width * height];
            java.util.Arrays.fill(this.heightBuffer, -999);
            this.renderedPixels = isPatch ? new boolean[width * height] : null;
            this.rowsPerTick = rowsPerTick;

            // In patch mode only chunks covering black (unrendered) pixels of the existing map are queued
            java.util.Set<ChunkCoord> patchChunks = new java.util.HashSet<>();
            if (isPatch) {
                try {
                    java.nio.file.Path configDir = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("flpv");
                    java.nio.file.Path mapPath = configDir.resolve("map.png");
                    if (java.nio.file.Files.exists(mapPath)) {
                        BufferedImage img = javax.imageio.ImageIO.read(mapPath.toFile());
                        if (img.getWidth() == width && img.getHeight() == height) {
                            img.getRGB(0, 0, width, height, rgbBuffer, 0, width);
                            for (int pz = 0; pz < height; pz++) {
                                for (int px = 0; px < width; px++) {
                                    int idx = px + pz * width;
                                    int color = rgbBuffer[idx] & 0xFFFFFF;
                                    if (color == 0x000000) {
                                        int bx = mapPixelToBlock(minX, maxX, width, px);
                                        int bz = mapPixelToBlock(minZ, maxZ, height, pz);
                                        int chunkX = bx >> 4;
                                        int chunkZ = bz >> 4;
                                        patchChunks.add(new ChunkCoord(chunkX, chunkZ));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    com.eltavel.FLPV.LOGGER.error("Failed to load existing map.png for patching", e);
                }
            }

            int chunkMinX = ((int)minX) >> 4;
            int chunkMaxX = ((int)maxX) >> 4;
            int chunkMinZ = ((int)minZ) >> 4;
            int chunkMaxZ = ((int)maxZ) >> 4;

            this.pendingChunks = new ArrayList<>();
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
                    ChunkCoord coord = new ChunkCoord(cx, cz);
                    if (!isPatch || patchChunks.contains(coord)) {
                        pendingChunks.add(coord);
                    }
                }
            }
            this.totalChunks = pendingChunks.size();
            this.activeLoads = new HashMap<>();
        }
    }
}
