package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.FLPVSoundEvents;
import com.eltavel.WalkieTalkieUtil;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.compat.MtsVehicleSpawnCompat;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSupplySyncPacket;
import com.eltavel.network.FLPVTpsSyncPacket;
import com.eltavel.network.LeaderInfo;
import com.eltavel.network.LineRemovePacket;
import com.eltavel.network.MarkerRemovePacket;
import com.eltavel.network.SquadLeadersSyncPacket;
import com.eltavel.network.TeammatesSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import com.eltavel.server.voicechat.ServerVoiceChatHandler;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FLPVServerEvents {

    private static long lastPrune = 0;

    private static int tpsSyncTickCounter = 0;

    public static final Map<UUID, FLPVTeam> VEHICLE_TEAMS = new ConcurrentHashMap<>();

    public static final Map<UUID, Integer> TRANSPORTING_SECONDS = new ConcurrentHashMap<>();
    private static final Map<Character, Double> captureProgress = new ConcurrentHashMap<>();
    private static final Map<Character, CapturePoint.Owner> capturingTeamMap = new ConcurrentHashMap<>();

    private static int scoreAccumulatorSeconds = 0;

    private static GameState currentGameState = GameState.NONE;
    private static long timerEndMillis = 0;

    private static long matchStartMillis = 0;

    public enum GameState {
        NONE("Нет игры"),
        STARTING("Старт"),
        RUNNING("Идет"),
        ENDED("Окончена");

        private final String label;
        GameState(String label) { this.label = label; }
        public String label() { return label; }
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

            // Runs every 20 server ticks, about once per second at full speed. It is skipped
            // entirely when no game is set up. Both the transport bonus and the
            // vehicle-destruction ticket loss below depend on this cadence.
            if (server.m_129921_() % 20 == 0 && currentGameState != GameState.NONE) {
                FLPVNetwork.CHANNEL.send(
                        PacketDistributor.ALL.noArg(),
                        new FLPVSupplySyncPacket(FLPVSupply.snapshot()));

                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    EntityVehicleF_Physics v = MtsVehicleSpawnCompat.getRiddenVehicle(p);
                    if (v != null) {
                        // Проверяем, сидит ли игрок именно на рабочем месте водителя/пилота
                        boolean isDriver = false;
                        // A player counts as the driver only when sitting in a seat whose
                        // placement definition is a controller. A passenger in any other seat
                        // resets their own counter below.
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
                                            // Only playable teams count. Two players who are both
                                            // on a non-playable team do not earn the transport
                                            // bonus.
                                            if (driverTeam.isPlayable() && driverTeam == passTeam) {
                                                hasTeammate = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (hasTeammate) {
                                // Counts seconds spent driving at least one same-team passenger.
                                // At 50 seconds the counter resets and the driver receives 5
                                // levels. The counter is removed whenever the player is not
                                // driving, carries no teammate, or has left the vehicle.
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
                        // Vehicles are found by class name and by reading the private "entity"
                        // field through reflection. If the class or field changes, this block
                        // finds nothing and only prints a stack trace.
                        if (ent.getClass().getName().equals("mcinterface1201.BuilderEntityExisting")) {
                            try {
                                Field field = ent.getClass().getDeclaredField("entity");
                                field.setAccessible(true);
                                Object vehicleObj = field.get(ent);
                                if (vehicleObj instanceof EntityVehicleF_Physics v) {
                                    UUID vUUID = v.uniqueUUID;
                                    // A destroyed vehicle is removed from VEHICLE_TEAMS in every
                                    // state, so it is charged at most once. The 5-ticket loss
                                    // applies only while the match is RUNNING. Vehicles with no
                                    // team entry are ignored.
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
                // The stored tick times are in nanoseconds, and this converts their average to
                // milliseconds. TPS is capped at 20, and an average of 0 is reported as 20 to
                // avoid dividing by zero. For example, an average of 62.5 ms gives 1000 / 62.5 =
                // 16 TPS.
                double mspt = ((double) sum / (double) times.length) * 1.0E-6D;
                double tps = mspt > 0.0D ? Math.min(20.0D, 1000.0D / mspt) : 20.0D;

                FLPVTpsSyncPacket packet = new FLPVTpsSyncPacket(tps, mspt);
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    // TPS data is sent only to players with permission level 2 or higher.
                    if (player.m_20310_(2)) {
                        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
                    }
                }
            }

            long currentTime = System.currentTimeMillis();
            for (Map.Entry<UUID, Long> entry : ServerVoiceChatHandler.LAST_MIC_PACKET.entrySet()) {
                UUID senderUuid = entry.getKey();
                long lastTime = entry.getValue();

                // A sender with no microphone packet for more than 600 ms is treated as having
                // released the key. Their receivers and speakers are cleared. Each receiver's leak
                // channel is flushed, and an "off" sound plays at the sender, at each receiver
                // still allowed to hear them, and at each speaker block.
                if (currentTime - lastTime > 600) {
                    // Removing during iteration is allowed here because the map is iterated
                    // through its entry set. This holds if it is a concurrent map, as the other
                    // maps in this class are.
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
                                    ServerVoiceChatHandler.LEAK_CHANNELS.get(recUuid);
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

                // After the end timer runs out, every player is disconnected with a message, and
                // the server is asked to stop. The return skips the rest of this tick.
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
                    // The match start time and the 90-minute end time are set on the first RUNNING
                    // second only. They stay zero outside the match, so the state change does not
                    // need to set them. 90 × 60 × 1000 = 5,400,000 ms.
                    if (matchStartMillis == 0) {
                        matchStartMillis = System.currentTimeMillis();
                    }

                    if (timerEndMillis == 0) {
                        timerEndMillis = matchStartMillis + 90 * 60 * 1000L;
                        ServerNetworkHelper.sendGameStateToAll(server);
                    }

                    // Every 400 ticks, about 20 seconds, the team holding fewer points loses 2
                    // tickets. Any team holding at least one point gains 5, so when both hold
                    // points, the trailing team still comes out 3 ahead.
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

                    // When the time limit is reached, the team with more tickets wins and equal
                    // tickets is a draw. Running out of tickets is checked only if time remains.
                    // If both teams hit zero together, the result is also a draw.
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

            // Every 5 ticks, team vehicles are checked against the bases. While the dome is
            // active, a vehicle outside its own base is pushed back inside. Otherwise a vehicle
            // inside an enemy base is repelled out. Reflection failures are swallowed here.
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

                                        // With no base for the team, the vehicle is never treated
                                        // as outside. The enemy-base check then still applies.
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

            // Relies on timerEndMillis having been set to the preparation deadline when STARTING
            // began. The dome state is read again afterwards, because this transition can switch
            // it off within the same tick.
            if (currentGameState == GameState.STARTING && System.currentTimeMillis() >= timerEndMillis) {
                updateGameState(GameState.RUNNING);
                ServerNetworkHelper.sendGameStateToAll(server);
                server.m_6846_().m_11314_().forEach(p -> p.m_213846_(Component.m_237113_("§a§lБазы открыты! Бой начался!")));
            }

            domeActive = isDomeBarrierActive();

            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Spectators, operators at level 2 or higher, non-playable teams and players at a
                // vehicle terminal are exempt from base confinement and from the enemy-base kill.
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
                        // Prefers the configured base spawn. Otherwise it uses the base center, at
                        // one block above the highest motion-blocking, non-leaf block there.
                        double ty = pos != null ? pos.y() : player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(tx), (int) Math.floor(pz)) + 1;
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
                                // Deals maximum float damage, which is lethal regardless of
                                // armour. This runs every tick while the player remains inside an
                                // enemy base.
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
            // Spreads the teammate and leader sync across ten ticks by a fixed per-player phase
            // taken from the UUID hash. Each player gets both packets about twice a second, and no
            // single tick sends to everyone. For example, a hash of 37 gives phase 7, so that
            // player is synced on ticks 7, 17, 27 and so on.
            int phase = Math.abs(p.m_20148_().hashCode()) % 10;
            if (currentTick % 10 == phase) playersToSync.add(p);
        }

        // The packets are built once per team and reused for every player due this tick. Players
        // on non-playable teams are never added to these lists, so they receive nothing.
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
        // Everything below runs at most once per wall-clock second. An early return here skips the
        // rest, including capture and score updates, so new per-tick work must go above this line.
        if (now - lastPrune < 1000) return;
        lastPrune = now;
        List<UUID> removed = FLPVMarkers.pruneExpired();
        if (!removed.isEmpty()) {
            for (UUID id : removed) {
                FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkerRemovePacket(id));
                FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new LineRemovePacket(id));
            }
        }
        // Reaching here means the one-second prune gate passed, so capture progress, capture state
        // and score accumulation advance once per real second, not once per tick. The server is
        // fetched again because a null server earlier skips the whole tick block but still falls
        // through to here.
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
                    // A player on a point that is locked for their team gets a notification and is
                    // left out of the count. That player can neither capture nor contest the
                    // point.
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
                    // When the owner holds the majority on its own point, any enemy progress
                    // drains at 1.5 per second. Once progress reaches zero, the point's capturing
                    // team goes back to neutral.
                    if (progress > 0) {
                        progress = Math.max(0, progress - 1.5);
                        if (progress == 0) prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                    }
                } else {
                    capturing = true;
                    // Progress belongs to whichever team is capturing. When the capturing team
                    // changes, progress restarts from zero, so one team cannot finish off the
                    // other team's progress.
                    if (prevCapturingTeam != CapturePoint.Owner.RED) {
                        prevCapturingTeam = CapturePoint.Owner.RED;
                        progress = 0;
                    }
                    // The capture rate grows linearly with the head-count advantage. One extra
                    // player gives 1.0 per second, and ten extra players give 1.0 + 9 × 2/9 = 3.0
                    // per second. The threshold of 180 therefore takes 180 seconds at an advantage
                    // of 1 and 60 seconds at an advantage of 10.
                    double rate = 1.0D + ((advantage - 1) * (2.0D / 9.0D));
                    progress += rate;
                    if (progress >= 180) {
                        progress = 0;
                        prevCapturingTeam = CapturePoint.Owner.NEUTRAL;
                        capturing = false;
                        // Capturing a point held by the other team does not hand it over; it only
                        // turns it neutral. A second full capture is needed to take ownership.
                        // Progress resets to 0 on each stage.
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
                // On a tie, progress is frozen while players are present. Because neither team
                // wins the majority, redCount > 0 also means blue is present in equal number. An
                // empty point decays at 1.0 per second, until it reaches zero.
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
            // The point is written back, and a resync is flagged, only when a visible field
            // changes. Progress is compared after rounding to an integer, so fractional rates do
            // not trigger a send every second.
            if (capturing != point.capturing() || intProgress != point.progress() || newOwner != point.owner() || prevCapturingTeam != point.capturingTeam()) {
                FLPVServerPoints.setOwner(letter, newOwner, capturing, intProgress, prevCapturingTeam);
                changed = true;
            }
        }

        if (changed) ServerNetworkHelper.sendPointsToAll(server);

        // This counter only advances while the game is RUNNING and once per pass through the
        // one-second gate, so 30 counts is about 30 seconds. Each owned point is worth 10 score
        // and 10 of the second total for its team.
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

}
