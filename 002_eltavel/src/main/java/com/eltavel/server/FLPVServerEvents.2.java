package com.eltavel.server;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.network.BasesSyncPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.RespawnCooldownSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;

import ichttt.mods.firstaid.api.CapabilityExtendedHealthSystem;
import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class FLPVServerEvents {
	/**
	 * Maps keyed by player UUID; spectatorLocks holds the position each spectator is held at.
	 */
	private static final Map<UUID, LockedPos> spectatorLocks = new ConcurrentHashMap<>();
	public static final Map<UUID, Long> LAST_COMBAT_TIMES = new ConcurrentHashMap<>();
	public static final Map<UUID, Long> RESPAWN_COOLDOWN_ENDS = new ConcurrentHashMap<>();
	public static final Map<UUID, GameType> preAuthGameModes = new ConcurrentHashMap<>();
	private static final Map<UUID, Map<Character, Long>> lastLockedMessageTime = new ConcurrentHashMap<>();
	private static GameState currentGameState = GameState.NONE;
	public static final Map<UUID, Integer> PLAYTIME_TICKS = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		Player player = event.getEntity();
		if (player instanceof ServerPlayer serverPlayer) {
			// Once the match has ENDED, new logins are refused and none of the state below is set
			// up.
			if (currentGameState == GameState.ENDED) {
				serverPlayer.f_8906_.m_9942_(Component.m_237113_(
					"§cМатч завершен. Сервер перезагружается. Вход временно заблокирован."));
				return;
			}

			// The current game mode is saved before the player is forced into spectator mode, so
			// it can be restored later. The position lock is taken at the login spot.
			preAuthGameModes.put(serverPlayer.m_20148_(), serverPlayer.f_8941_.m_9290_());
			serverPlayer.m_143403_(GameType.SPECTATOR);
			spectatorLocks.put(serverPlayer.m_20148_(),
				new LockedPos(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_()));
			FLPVAuthStorage.handlePlayerJoin(serverPlayer);
			PLAYTIME_TICKS.put(serverPlayer.m_20148_(), 0);

			var userData = FLPVUserDataManager.getUserData(
				serverPlayer.m_20148_(),
				serverPlayer.m_36316_().getName()
			);
			if (userData.elite) {
				FLPVKits.ELITE_PLAYERS.add(serverPlayer.m_20148_());
			}
			if (userData.equippedPatch != null && !userData.equippedPatch.isEmpty()) {
				EQUIPPED_PATCHES.put(serverPlayer.m_20148_(), userData.equippedPatch);
			}
			if (userData.equippedKnife != null && !userData.equippedKnife.isEmpty()) {
				EQUIPPED_KNIVES.put(serverPlayer.m_20148_(), userData.equippedKnife);
			}
			FLPVUserDataManager.refreshCoinsFromProfileApi(serverPlayer, true);
			FLPVUserDataManager.triggerSync(serverPlayer);
			ServerNetworkHelper.sendStatsTo(serverPlayer);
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
			FLPVTabList.sendTo(serverPlayer);
			FLPVTabList.requestUpdate();
			serverPlayer.refreshTabListName();

			// RESPAWN_COOLDOWN_ENDS is not cleared on logout, so a cooldown survives a relog. It
			// is re-sent only if time is still left.
			long cooldownEnd = getRespawnCooldownEnd(serverPlayer.m_20148_());
			long remaining = cooldownEnd - System.currentTimeMillis();
			if (remaining > 0) {
				FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new RespawnCooldownSyncPacket(remaining));
			}

			FLPVTeamLeaderManager.syncTo(serverPlayer);
		}
	}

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
			// A logout within 60 000 ms (one minute) of the last combat drops the inventory and
			// deals Float.MAX_VALUE damage. The entry is removed either way, so a later login
			// starts out of combat.
			if (lastCombat != null && System.currentTimeMillis() - lastCombat < 60000) {
				serverPlayer.m_150109_().m_36071_();
				serverPlayer.m_6469_(serverPlayer.m_269291_().m_269425_(), Float.MAX_VALUE);
			}

			FLPVSquads.disconnect(serverPlayer);

			// The team is read before the kit cleanup, so the kit-count broadcast goes to the team
			// the player just left.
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
		FLPVBuild.syncPlacedInChunk(event.getPlayer(), event.getPos());
	}

	/**
	 * Снимаем отмену попадания пули, если она пришлась в коллизию постройки (на сервере).
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onTaczStructureAmmoHit(AmmoHitBlockEvent event) {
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
		LivingEntity livingEntity = event.getEntity();
		if (livingEntity instanceof ServerPlayer player) {
			// The first lethal hit, unless it has this damage type, only knocks the player down
			// and cancels the death. A death while already knocked, or from this damage type, goes
			// on to the full handling below.
			if (!event.getSource().m_276093_(DamageTypes.f_268724_) && !FLPVServerEvents.isPlayerKnocked(player.m_20148_())) {
				event.setCanceled(true);
				FLPVServerEvents.knockPlayer(player);
				return;
			}
			FLPVServerEvents.unknockPlayer(player);
			// The vanilla death is always cancelled. The player stays alive and becomes a
			// spectator at the team spawn, with health, food and effects reset and the inventory
			// cleared.
			event.setCanceled(true);

			FLPVTeam victimTeam = FLPVTeams.teamOf(player);
			// The death is recorded before the cooldown is computed, so the `deaths` count read
			// below already includes this death.
			FLPVStats.recordDeath(player.m_20148_(), player.m_36316_().getName(), victimTeam);

			Entity entity = event.getSource().m_7639_();
			if (currentGameState == GameState.RUNNING && entity instanceof ServerPlayer killer) {
				ServerPlayer killerPlayer = killer;
				FLPVTeam killerTeam = FLPVTeams.teamOf(killerPlayer);
				FLPVStats.recordKill(killerPlayer.m_20148_(), killerPlayer.m_36316_().getName(), killerTeam);
				FLPVLevels.addLevel(killerPlayer.m_20148_(), 10, "Убийство");
			}
			// Tickets and kill credit change only while the match is RUNNING. Deaths before or
			// after the match cost nothing.
			if (currentGameState == GameState.RUNNING) {
				int ticketPenalty = -2;
				if (victimTeam == FLPVTeam.RED) {
					FLPVServerData.addRedTickets(ticketPenalty);
				} else if (victimTeam == FLPVTeam.BLUE) {
					FLPVServerData.addBlueTickets(ticketPenalty);
				}
				FLPVServerEvents.updateTicketBars();
				// This guard keeps the economy broadcast from running when the player has no
				// server reference.
				if (player.m_20194_() != null) {
					ServerNetworkHelper.sendEconomyToAll(player.m_20194_());
				}
			}
			player.m_143403_(GameType.SPECTATOR);
			player.m_21153_(player.m_21233_());
			player.m_36324_().m_38705_(20);
			player.m_21219_();
			player.m_150109_().m_6211_();

			double targetX = player.m_20185_();
			double targetY = player.m_20186_() + 3.0;
			double targetZ = player.m_20189_();
			// Spawn order: the configured base spawn first, then the team base centre at the
			// surface height, then the current position. Each target is 3 blocks above the chosen
			// point.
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
						// Math.floor is used so negative coordinates land on the right block; for
						// example, -0.5 gives block -1, where a plain cast would give 0.
						int blockX = (int) Math.floor(targetX);
						int blockZ = (int) Math.floor(targetZ);
						targetY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ) + 3.0;
					}
				}
			}
			player.m_8999_(player.m_284548_(), targetX, targetY, targetZ, player.m_146908_(), player.m_146909_());
			// The lock is moved to the teleport target so spectator movement stays pinned at the
			// spawn.
			spectatorLocks.put(player.m_20148_(), new LockedPos(targetX, targetY, targetZ));

			// Откат возрождения растёт на 10 секунд с каждой смертью
			int deaths = 1;
			FLPVStats.PlayerStats stats = (FLPVStats.PlayerStats) FLPVStats.allStats().get(player.m_20148_());
			if (stats != null) {
				deaths = stats.deaths;
			}
			// The cooldown grows by 10 seconds per death. For example, 1 death gives 30 s and 4
			// deaths give 30 + 10·3 = 60 s. If no stats exist, it falls back to 1 death, which
			// gives 30 s.
			int cooldownSeconds = 30 + 10 * (deaths - 1);
			long cooldownEnd = System.currentTimeMillis() + cooldownSeconds * 1000L;
			RESPAWN_COOLDOWN_ENDS.put(player.m_20148_(), cooldownEnd);
			// The client gets the full duration, not the end time, so it does not depend on the
			// client's clock.
			FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new RespawnCooldownSyncPacket(cooldownSeconds * 1000L));
		}
	}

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
			// This uses the same spawn order as onPlayerDeath, and also refills every FirstAid
			// body part.
			spectatorLocks.put(serverPlayer.m_20148_(), new LockedPos(targetX, targetY, targetZ));
			flpvHealFirstAid(serverPlayer);
		}
	}

	private static void flpvHealFirstAid(ServerPlayer player) {
		player.getCapability(CapabilityExtendedHealthSystem.INSTANCE)
			.ifPresent(model -> _lambda$flpvHealFirstAid$12((AbstractPlayerDamageModel) model));
	}

	private static void flpvSetPartMax(AbstractDamageablePart part) {
		if (part == null) return;
		// Null parts are skipped. Each remaining part is set to its own maximum health.
		part.currentHealth = part.getMaxHealth();
	}

	/**
	 * При беге с оружием в руках игрок открывает закрытую дверь перед собой.
	 */
	@SubscribeEvent
	public static void onSprintKickDoor(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		if (!(event.player instanceof ServerPlayer)) {
			return;
		}
		ServerPlayer player = (ServerPlayer) event.player;
		// Only a sprinting, living player who is not a spectator and holds a gun in the main hand
		// can kick doors.
		if (!player.m_20142_() || player.m_5833_() || !player.m_6084_()) {
			return;
		}
		if (!(player.m_21205_().m_41720_() instanceof IGun)) {
			return;
		}
		Level level = player.m_9236_();
		Direction facing = player.m_6350_();
		BlockPos base = player.m_20183_();
		// This checks the block in front at foot level and then at head level, opening at most one
		// door per tick.
		for (int dy = 0; dy <= 1; ++dy) {
			BlockPos doorPos = base.m_6630_(dy).m_121945_(facing);
			BlockState state = level.m_8055_(doorPos);
			if (!(state.m_60734_() instanceof DoorBlock)) continue;
			DoorBlock door = (DoorBlock) state.m_60734_();
			// States without the open property, or doors that are already open, are skipped, so
			// only closed doors are opened.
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
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}
		// Only this one damage type is cancelled. Other damage to players still goes through.
		if (!event.getSource().m_276093_(DamageTypes.f_268612_)) {
			return;
		}
		event.setCanceled(true);
	}

	public static enum GameState {
		NONE("Нет игры"),
		STARTING("Старт"),
		RUNNING("Идет"),
		ENDED("Окончена");

		private final String label;

		private GameState(String label) {
			this.label = label;
		}

		public String label() {
			return this.label;
		}
	}

	/**
	 * The position a spectator player is held at.
	 */
	private static record LockedPos(double x, double y, double z) {
	}
	public static final Map<UUID, String> EQUIPPED_PATCHES = new java.util.concurrent.ConcurrentHashMap<>();
    public static final Map<UUID, String> EQUIPPED_KNIVES = new java.util.concurrent.ConcurrentHashMap<>();
}
