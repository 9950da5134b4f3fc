package com.eltavel.network;

import com.eltavel.FLPV;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapBase;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapMarker;
import com.eltavel.data.MarkerTtl;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBases;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVMarkers;
import com.eltavel.server.FLPVReports;
import com.eltavel.server.FLPVServerData;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVServerPoints;
import com.eltavel.server.FLPVSpawns;
import com.eltavel.server.FLPVSquads;
import com.eltavel.server.FLPVSupply;
import com.eltavel.server.FLPVTeamLeaderManager;
import com.eltavel.server.FLPVTeams;
import com.eltavel.server.command.ScreenshotCommand;
import com.eltavel.server.network.ServerNetworkHelper;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The flpv channel: every packet of this package, and the server side of the requests that the
 * packets hand on here instead of handling themselves.
 */
public final class FLPVNetwork {
    /**
     * Both accepted-version checks compare for equality. Any change to a packet's layout or to the
     * registration order below needs a new value here.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is MOD_ID:main, and both sides must build it under the same name for packets to
     * reach each other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(
        ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "main")
    ).networkProtocolVersion(() -> PROTOCOL_VERSION).clientAcceptedVersions(PROTOCOL_VERSION::equals).serverAcceptedVersions(PROTOCOL_VERSION::equals).simpleChannel();
    /**
     * Discriminators come from registration order, so both sides must register the same packets in
     * the same order; new packets belong at the end of their direction's list.
     */
    private static int id = 0;

    /** What a point spawn costs from the point's supply pool, as the spawn list shows it. */
    private static final int POINT_SPAWN_COST = 150;

    /**
     * Players whose map stream has been started by a request. The stream re-sends the start packet
     * and the client answers that one as well; the answer is not a new request.
     */
    private static final Set<ServerPlayer> MAP_STREAMS = Collections.newSetFromMap(new WeakHashMap<>());

    private FLPVNetwork() {}

    /**
     * Call once; a second call would register the same classes again under new ids.
     */
    public static void register() {
        // Server-bound packets come first and take ids 0 to 35: ElementDeleteRequestPacket is 0
        // and TeamSelectRequestPacket is 35. Adding one to this list moves every client-bound id
        // up by one.
        CHANNEL.messageBuilder(ElementDeleteRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(ElementDeleteRequestPacket::encode)
               .decoder(ElementDeleteRequestPacket::decode)
               .consumerMainThread(ElementDeleteRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(EquipItemRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(EquipItemRequestPacket::encode)
               .decoder(EquipItemRequestPacket::decode)
               .consumerMainThread(EquipItemRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVAuthRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVAuthRequestPacket::encode)
               .decoder(FLPVAuthRequestPacket::decode)
               .consumerMainThread(FLPVAuthRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildCreativeDestroyPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVBuildCreativeDestroyPacket::encode)
               .decoder(FLPVBuildCreativeDestroyPacket::decode)
               .consumerMainThread(FLPVBuildCreativeDestroyPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildDismantleRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVBuildDismantleRequestPacket::encode)
               .decoder(FLPVBuildDismantleRequestPacket::decode)
               .consumerMainThread(FLPVBuildDismantleRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVBuildRequestPacket::encode)
               .decoder(FLPVBuildRequestPacket::decode)
               .consumerMainThread(FLPVBuildRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVMapSyncStatusPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVMapSyncStatusPacket::encode)
               .decoder(FLPVMapSyncStatusPacket::decode)
               .consumerMainThread(FLPVMapSyncStatusPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVOpenAmmoDepotPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVOpenAmmoDepotPacket::encode)
               .decoder(FLPVOpenAmmoDepotPacket::decode)
               .consumerMainThread(FLPVOpenAmmoDepotPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVPlacePingPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVPlacePingPacket::encode)
               .decoder(FLPVPlacePingPacket::decode)
               .consumerMainThread(FLPVPlacePingPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSetLeaderOrderPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVSetLeaderOrderPacket::encode)
               .decoder(FLPVSetLeaderOrderPacket::decode)
               .consumerMainThread(FLPVSetLeaderOrderPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVUpdateSpeakerPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVUpdateSpeakerPacket::encode)
               .decoder(FLPVUpdateSpeakerPacket::decode)
               .consumerMainThread(FLPVUpdateSpeakerPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVUpdateWalkieTalkiePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVUpdateWalkieTalkiePacket::encode)
               .decoder(FLPVUpdateWalkieTalkiePacket::decode)
               .consumerMainThread(FLPVUpdateWalkieTalkiePacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleResupplyRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVVehicleResupplyRequestPacket::encode)
               .decoder(FLPVVehicleResupplyRequestPacket::decode)
               .consumerMainThread(FLPVVehicleResupplyRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleSpawnRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVVehicleSpawnRequestPacket::encode)
               .decoder(FLPVVehicleSpawnRequestPacket::decode)
               .consumerMainThread(FLPVVehicleSpawnRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleTerminalExitPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVVehicleTerminalExitPacket::encode)
               .decoder(FLPVVehicleTerminalExitPacket::decode)
               .consumerMainThread(FLPVVehicleTerminalExitPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleTerminalRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(FLPVVehicleTerminalRequestPacket::encode)
               .decoder(FLPVVehicleTerminalRequestPacket::decode)
               .consumerMainThread(FLPVVehicleTerminalRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(GiveUpRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(GiveUpRequestPacket::encode)
               .decoder(GiveUpRequestPacket::decode)
               .consumerMainThread(GiveUpRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(KitCountsRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(KitCountsRequestPacket::encode)
               .decoder(KitCountsRequestPacket::decode)
               .consumerMainThread(KitCountsRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(KitSelectRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(KitSelectRequestPacket::encode)
               .decoder(KitSelectRequestPacket::decode)
               .consumerMainThread(KitSelectRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(LineCreateRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(LineCreateRequestPacket::encode)
               .decoder(LineCreateRequestPacket::decode)
               .consumerMainThread(LineCreateRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(MarkerCreateRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(MarkerCreateRequestPacket::encode)
               .decoder(MarkerCreateRequestPacket::decode)
               .consumerMainThread(MarkerCreateRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(MortarActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(MortarActionPacket::encode)
               .decoder(MortarActionPacket::decode)
               .consumerMainThread(MortarActionPacket::handle)
               .add();
        CHANNEL.messageBuilder(OpenCaseRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(OpenCaseRequestPacket::encode)
               .decoder(OpenCaseRequestPacket::decode)
               .consumerMainThread(OpenCaseRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(PurchaseCasePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(PurchaseCasePacket::encode)
               .decoder(PurchaseCasePacket::decode)
               .consumerMainThread(PurchaseCasePacket::handle)
               .add();
        CHANNEL.messageBuilder(RadioStatePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(RadioStatePacket::encode)
               .decoder(RadioStatePacket::decode)
               .consumerMainThread(RadioStatePacket::handle)
               .add();
        CHANNEL.messageBuilder(ReportActionC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(ReportActionC2SPacket::encode)
               .decoder(ReportActionC2SPacket::decode)
               .consumerMainThread(ReportActionC2SPacket::handle)
               .add();
        // This packet, RequestScreenshotListPacket and ScreenshotListPacket decode through a
        // constructor that takes the buffer, not through a static decode.
        CHANNEL.messageBuilder(RequestCapturedDataPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(RequestCapturedDataPacket::encode)
               .decoder(RequestCapturedDataPacket::new)
               .consumerMainThread(RequestCapturedDataPacket::handle)
               .add();
        CHANNEL.messageBuilder(RequestScreenshotListPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(RequestScreenshotListPacket::encode)
               .decoder(RequestScreenshotListPacket::new)
               .consumerMainThread(RequestScreenshotListPacket::handle)
               .add();
        CHANNEL.messageBuilder(ReviveCompletePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(ReviveCompletePacket::encode)
               .decoder(ReviveCompletePacket::decode)
               .consumerMainThread(ReviveCompletePacket::handle)
               .add();
        CHANNEL.messageBuilder(ReviveStatePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(ReviveStatePacket::encode)
               .decoder(ReviveStatePacket::decode)
               .consumerMainThread(ReviveStatePacket::handle)
               .add();
        CHANNEL.messageBuilder(SpawnRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(SpawnRequestPacket::encode)
               .decoder(SpawnRequestPacket::decode)
               .consumerMainThread(SpawnRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(SquadActionRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(SquadActionRequestPacket::encode)
               .decoder(SquadActionRequestPacket::decode)
               .consumerMainThread(SquadActionRequestPacket::handle)
               .add();
        CHANNEL.messageBuilder(SyncEquippedKnifePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(SyncEquippedKnifePacket::encode)
               .decoder(SyncEquippedKnifePacket::decode)
               .consumerMainThread(SyncEquippedKnifePacket::handle)
               .add();
        CHANNEL.messageBuilder(SyncEquippedPatchPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(SyncEquippedPatchPacket::encode)
               .decoder(SyncEquippedPatchPacket::decode)
               .consumerMainThread(SyncEquippedPatchPacket::handle)
               .add();
        CHANNEL.messageBuilder(TeamLeaderCandidatePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(TeamLeaderCandidatePacket::encode)
               .decoder(TeamLeaderCandidatePacket::decode)
               .consumerMainThread(TeamLeaderCandidatePacket::handle)
               .add();
        CHANNEL.messageBuilder(TeamSelectRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
               .encoder(TeamSelectRequestPacket::encode)
               .decoder(TeamSelectRequestPacket::decode)
               .consumerMainThread(TeamSelectRequestPacket::handle)
               .add();
        // Client-bound ids continue the same counter, so BasesSyncPacket gets 36, after the 36
        // server-bound packets.
        CHANNEL.messageBuilder(BasesSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(BasesSyncPacket::encode)
               .decoder(BasesSyncPacket::decode)
               .consumerMainThread(BasesSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVAuthResponsePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVAuthResponsePacket::encode)
               .decoder(FLPVAuthResponsePacket::decode)
               .consumerMainThread(FLPVAuthResponsePacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVAuthStatusPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVAuthStatusPacket::encode)
               .decoder(FLPVAuthStatusPacket::decode)
               .consumerMainThread(FLPVAuthStatusPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildPlacedPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVBuildPlacedPacket::encode)
               .decoder(FLPVBuildPlacedPacket::decode)
               .consumerMainThread(FLPVBuildPlacedPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildPlacementsSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVBuildPlacementsSyncPacket::encode)
               .decoder(FLPVBuildPlacementsSyncPacket::decode)
               .consumerMainThread(FLPVBuildPlacementsSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildRemovedPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVBuildRemovedPacket::encode)
               .decoder(FLPVBuildRemovedPacket::decode)
               .consumerMainThread(FLPVBuildRemovedPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVBuildResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVBuildResultPacket::encode)
               .decoder(FLPVBuildResultPacket::decode)
               .consumerMainThread(FLPVBuildResultPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVChunkPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVChunkPacket::encode)
               .decoder(FLPVChunkPacket::decode)
               .consumerMainThread(FLPVChunkPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVDebugHitboxesPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVDebugHitboxesPacket::encode)
               .decoder(FLPVDebugHitboxesPacket::decode)
               .consumerMainThread(FLPVDebugHitboxesPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVEconomySyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVEconomySyncPacket::encode)
               .decoder(FLPVEconomySyncPacket::decode)
               .consumerMainThread(FLPVEconomySyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVLeaderOrderPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVLeaderOrderPacket::encode)
               .decoder(FLPVLeaderOrderPacket::decode)
               .consumerMainThread(FLPVLeaderOrderPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVMatchSummaryPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVMatchSummaryPacket::encode)
               .decoder(FLPVMatchSummaryPacket::decode)
               .consumerMainThread(FLPVMatchSummaryPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVPointsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVPointsPacket::encode)
               .decoder(FLPVPointsPacket::decode)
               .consumerMainThread(FLPVPointsPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVPurchaseResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVPurchaseResultPacket::encode)
               .decoder(FLPVPurchaseResultPacket::decode)
               .consumerMainThread(FLPVPurchaseResultPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVRankXpNotificationPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVRankXpNotificationPacket::encode)
               .decoder(FLPVRankXpNotificationPacket::decode)
               .consumerMainThread(FLPVRankXpNotificationPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVRanksSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVRanksSyncPacket::encode)
               .decoder(FLPVRanksSyncPacket::decode)
               .consumerMainThread(FLPVRanksSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSupplySyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVSupplySyncPacket::encode)
               .decoder(FLPVSupplySyncPacket::decode)
               .consumerMainThread(FLPVSupplySyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSyncFrequenciesPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVSyncFrequenciesPacket::encode)
               .decoder(FLPVSyncFrequenciesPacket::decode)
               .consumerMainThread(FLPVSyncFrequenciesPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSyncStartPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVSyncStartPacket::encode)
               .decoder(FLPVSyncStartPacket::decode)
               .consumerMainThread(FLPVSyncStartPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSyncStatsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVSyncStatsPacket::encode)
               .decoder(FLPVSyncStatsPacket::decode)
               .consumerMainThread(FLPVSyncStatsPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVSyncUserDataPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVSyncUserDataPacket::encode)
               .decoder(FLPVSyncUserDataPacket::decode)
               .consumerMainThread(FLPVSyncUserDataPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVTpsSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVTpsSyncPacket::encode)
               .decoder(FLPVTpsSyncPacket::decode)
               .consumerMainThread(FLPVTpsSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVUpdateSenderDistancePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVUpdateSenderDistancePacket::encode)
               .decoder(FLPVUpdateSenderDistancePacket::decode)
               .consumerMainThread(FLPVUpdateSenderDistancePacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVUpdateWalkieTalkieS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVUpdateWalkieTalkieS2CPacket::encode)
               .decoder(FLPVUpdateWalkieTalkieS2CPacket::decode)
               .consumerMainThread(FLPVUpdateWalkieTalkieS2CPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleResupplyResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVVehicleResupplyResultPacket::encode)
               .decoder(FLPVVehicleResupplyResultPacket::decode)
               .consumerMainThread(FLPVVehicleResupplyResultPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleSpawnResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVVehicleSpawnResultPacket::encode)
               .decoder(FLPVVehicleSpawnResultPacket::decode)
               .consumerMainThread(FLPVVehicleSpawnResultPacket::handle)
               .add();
        CHANNEL.messageBuilder(FLPVVehicleTerminalSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVVehicleTerminalSyncPacket::encode)
               .decoder(FLPVVehicleTerminalSyncPacket::decode)
               .consumerMainThread(FLPVVehicleTerminalSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(GameStateSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(GameStateSyncPacket::encode)
               .decoder(GameStateSyncPacket::decode)
               .consumerMainThread(GameStateSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(KitCountsSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(KitCountsSyncPacket::encode)
               .decoder(KitCountsSyncPacket::decode)
               .consumerMainThread(KitCountsSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(KitSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(KitSyncPacket::encode)
               .decoder(KitSyncPacket::decode)
               .consumerMainThread(KitSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(KnockSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(KnockSyncPacket::encode)
               .decoder(KnockSyncPacket::decode)
               .consumerMainThread(KnockSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(LineAddPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(LineAddPacket::encode)
               .decoder(LineAddPacket::decode)
               .consumerMainThread(LineAddPacket::handle)
               .add();
        CHANNEL.messageBuilder(LineRemovePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(LineRemovePacket::encode)
               .decoder(LineRemovePacket::decode)
               .consumerMainThread(LineRemovePacket::handle)
               .add();
        CHANNEL.messageBuilder(MarkerAddPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(MarkerAddPacket::encode)
               .decoder(MarkerAddPacket::decode)
               .consumerMainThread(MarkerAddPacket::handle)
               .add();
        CHANNEL.messageBuilder(MarkerRemovePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(MarkerRemovePacket::encode)
               .decoder(MarkerRemovePacket::decode)
               .consumerMainThread(MarkerRemovePacket::handle)
               .add();
        CHANNEL.messageBuilder(MarkersSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(MarkersSyncPacket::encode)
               .decoder(MarkersSyncPacket::decode)
               .consumerMainThread(MarkersSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(MatchScoreSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(MatchScoreSyncPacket::encode)
               .decoder(MatchScoreSyncPacket::decode)
               .consumerMainThread(MatchScoreSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(OpenCaseResponsePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(OpenCaseResponsePacket::encode)
               .decoder(OpenCaseResponsePacket::decode)
               .consumerMainThread(OpenCaseResponsePacket::handle)
               .add();
        CHANNEL.messageBuilder(RadioSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(RadioSyncPacket::encode)
               .decoder(RadioSyncPacket::decode)
               .consumerMainThread(RadioSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(ReportSyncS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(ReportSyncS2CPacket::encode)
               .decoder(ReportSyncS2CPacket::decode)
               .consumerMainThread(ReportSyncS2CPacket::handle)
               .add();
        CHANNEL.messageBuilder(RespawnCooldownSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(RespawnCooldownSyncPacket::encode)
               .decoder(RespawnCooldownSyncPacket::decode)
               .consumerMainThread(RespawnCooldownSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(ReviveSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(ReviveSyncPacket::encode)
               .decoder(ReviveSyncPacket::decode)
               .consumerMainThread(ReviveSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(ScreenshotListPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(ScreenshotListPacket::encode)
               .decoder(ScreenshotListPacket::new)
               .consumerMainThread(ScreenshotListPacket::handle)
               .add();
        CHANNEL.messageBuilder(SquadLeadersSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(SquadLeadersSyncPacket::encode)
               .decoder(SquadLeadersSyncPacket::decode)
               .consumerMainThread(SquadLeadersSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(SquadSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(SquadSyncPacket::encode)
               .decoder(SquadSyncPacket::decode)
               .consumerMainThread(SquadSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(TeamLeaderAssignedPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(TeamLeaderAssignedPacket::encode)
               .decoder(TeamLeaderAssignedPacket::decode)
               .consumerMainThread(TeamLeaderAssignedPacket::handle)
               .add();
        CHANNEL.messageBuilder(TeamLeaderSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(TeamLeaderSyncPacket::encode)
               .decoder(TeamLeaderSyncPacket::decode)
               .consumerMainThread(TeamLeaderSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(TeamSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(TeamSyncPacket::encode)
               .decoder(TeamSyncPacket::decode)
               .consumerMainThread(TeamSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(TeammatesSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(TeammatesSyncPacket::encode)
               .decoder(TeammatesSyncPacket::decode)
               .consumerMainThread(TeammatesSyncPacket::handle)
               .add();
        CHANNEL.messageBuilder(UniformSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(UniformSyncPacket::encode)
               .decoder(UniformSyncPacket::decode)
               .consumerMainThread(UniformSyncPacket::handle)
               .add();
        // Last registration, with id 86. A packet added after it gets 87 without moving any other
        // id.
        CHANNEL.messageBuilder(FLPVPingPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
               .encoder(FLPVPingPacket::encode)
               .decoder(FLPVPingPacket::decode)
               .consumerMainThread(FLPVPingPacket::handle)
               .add();
    }

    /**
     * The sender if there is one and they have logged in, else null: requests from players who
     * have not authenticated are refused, like the packets that handle themselves do.
     */
    private static ServerPlayer authenticatedSender(NetworkEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // Null both for packets without a sending player and for players not yet logged in. Every
        // caller must stop on null or pass it to a null-safe check.
        return player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_()) ? player : null;
    }

    /**
     * Not gated on login: the map's start packet goes out on join, before a player on a dedicated
     * server can have logged in, and nothing sends it again after login.
     */
    public static void handleServerPacket(FLPVMapSyncStatusPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        // The answer to a stream's own start packet only clears the mark, so one request streams
        // the map once. The client does not answer a start packet of an empty map, so then there is
        // nothing to mark.
        if (MAP_STREAMS.remove(player) || packet.fullySynced()) return;
        // The mark is set before the send is queued, so the client's answer to the stream's start
        // packet finds it. The set holds players weakly, so a leftover mark does not keep a
        // disconnected player's object alive.
        if (FLPVServerData.mapSize() > 0) MAP_STREAMS.add(player);
        ServerNetworkHelper.enqueueMapSend(player);
    }

    /** A ping goes back to its sender and, on a playable team, to the sender's teammates. */
    public static void handleServerPacket(FLPVPlacePingPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        FLPVTeam team = FLPVTeams.teamOf(player);
        FLPVPingPacket ping = new FLPVPingPacket(packet.x(), packet.y(), packet.z(), player.m_36316_().getName());
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            // && binds before ||, so the sender always gets the ping and teammates get it only
            // when the team is playable. On a non-playable team only the sender sees it.
            if (p == player || team.isPlayable() && FLPVTeams.teamOf(p) == team) CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), ping);
        }
    }

    /**
     * Sent as true when the main menu opens, which makes the sender a viewer; the counts are sent either way.
     */
    public static void handleServerPacket(KitCountsRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        FLPVKits.registerMenuViewer(player, packet.open());
        // With open set, the counts go out through registering the viewer, so they are not sent a
        // second time here.
        if (!packet.open()) FLPVKits.syncKitCounts(player);
    }

    public static void handleServerPacket(KitSelectRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        // The team's role limit, counted as the menu counts it; a refused pick keeps the previous role.
        FLPVTeam team = FLPVTeams.teamOf(player);
        // The list includes the sender, since it is filtered by team only.
        java.util.List<ServerPlayer> mates = player.f_8924_.m_6846_().m_11314_().stream().filter(p -> FLPVTeams.teamOf(p) == team).toList();
        // The sender is left out so that re-picking one's own kit does not count against the
        // limit. Example: a limit of 2 with two other mates on the kit gives taken 2 and a
        // refusal.
        long taken = mates.stream().filter(p -> p != player && FLPVKits.selectionOf(p).kitName().equals(packet.kitName())).count();
        // Math.max keeps the team size passed to getKitLimit at 1 or more, even if the list came
        // back empty.
        if (taken < FLPVKits.getKitLimit(packet.kitName(), Math.max(1, mates.size()))) FLPVKits.select(player, packet.branch(), packet.kitName());
        // Sent even after a refusal, so the client goes back to the role the server kept.
        ServerNetworkHelper.sendKitTo(player);
        // The counts go to the whole team either way, so every open menu stays in step.
        FLPVKits.broadcastKitCountsToTeam(player.f_8924_, FLPVTeams.teamOf(player));
    }

    public static void handleServerPacket(MarkerCreateRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        // An ordinal outside MarkerTtl's range gives null, and the request is dropped.
        MarkerTtl ttl = ttl(packet.ttlOrdinal());
        // mayPlaceElement comes first because it is also the null check for player. The rate limit
        // is consulted only once the other checks pass.
        if (!mayPlaceElement(player) || ttl == null || !FLPVMarkers.checkRateLimit(player.m_36316_().getName())) return;
        FLPVTeam team = FLPVTeams.teamOf(player);
        MapMarker marker = FLPVMarkers.addMarker(packet.type(), packet.x(), packet.z(), packet.name(),
                player.m_36316_().getName(), team, ttl);
        // Only unbanned players of the creator's team receive the new marker.
        sendToTeam(player.f_8924_, team, new MarkerAddPacket(marker));
    }

    public static void handleServerPacket(LineCreateRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        MarkerTtl ttl = ttl(packet.ttlOrdinal());
        // Same order of checks as for markers, with the same checkRateLimit call keyed by the
        // player name.
        if (!mayPlaceElement(player) || ttl == null || !FLPVMarkers.checkRateLimit(player.m_36316_().getName())) return;
        FLPVTeam team = FLPVTeams.teamOf(player);
        MapLine line = FLPVMarkers.addLine(packet.points(), packet.name(), player.m_36316_().getName(), team, ttl);
        sendToTeam(player.f_8924_, team, new LineAddPacket(line));
    }

    /**
     * Any element of the player's own team may be deleted, the elements the client shows; admins
     * may delete any. The removal goes to everyone, like expiry and the admin commands send it.
     */
    public static void handleServerPacket(ElementDeleteRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        // Admin rights skip the ban and team checks and allow deleting other teams' elements.
        boolean admin = player.m_20310_(2);
        // A non-admin who is banned or on a non-playable team cannot delete anything, not even
        // their own team's elements.
        if (!admin && !mayPlaceElement(player)) return;
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (packet.isLine()) {
            // A linear search of all lines. A marker's id sent with isLine set finds nothing, and
            // nothing is deleted.
            MapLine line = FLPVMarkers.lines().stream().filter(l -> l.id().equals(packet.id())).findFirst().orElse(null);
            // The broadcast happens only when the removal succeeds, so an id that is not found
            // sends nothing.
            if (line != null && (admin || line.team() == team) && FLPVMarkers.removeLine(line.id())) {
                CHANNEL.send(PacketDistributor.ALL.noArg(), new LineRemovePacket(line.id()));
            }
        } else {
            MapMarker marker = FLPVMarkers.markers().stream().filter(m -> m.id().equals(packet.id())).findFirst().orElse(null);
            if (marker != null && (admin || marker.team() == team) && FLPVMarkers.removeMarker(marker.id())) {
                CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkerRemovePacket(marker.id()));
            }
        }
    }

    /**
     * Action codes as the report screens send them: 1 a player's report, then the admin actions in
     * the order FLPVReports declares them, 2 select, 3 message, 4 take, 5 close, 6 mute, 7 go to
     * the player, 8 bring the player, 9 watch. The admin methods check permissions themselves.
     */
    public static void handleServerPacket(ReportActionC2SPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        int ticket = packet.ticketId();
        // Code 0, negative codes and codes above 9 fall to default and are ignored.
        switch (packet.action()) {
            // Code 1 is open to every logged-in player; codes 2 to 9 rely on the checks inside
            // FLPVReports.
            case 1 -> FLPVReports.playerSubmit(player, packet.text(), packet.extra());
            case 2 -> FLPVReports.adminSelect(player, ticket);
            case 3 -> FLPVReports.adminMessage(player, ticket, packet.text());
            case 4 -> FLPVReports.adminTake(player, ticket);
            case 5 -> FLPVReports.adminClose(player, ticket);
            case 6 -> FLPVReports.adminMute(player, ticket);
            case 7 -> FLPVReports.adminTpTo(player, ticket);
            case 8 -> FLPVReports.adminTpFrom(player, ticket);
            case 9 -> FLPVReports.adminSurveil(player, ticket);
            default -> { }
        }
    }

    public static void handleServerPacket(RequestCapturedDataPacket packet, NetworkEvent.Context ctx) {
        // The file would go back to the client, but no server-to-client packet carries a
        // screenshot's data, so the request is not answered yet.
    }

    /** The list is for admins, like the /screenshots command that sends it. */
    public static void handleServerPacket(RequestScreenshotListPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        // A non-admin gets no answer at all, not an empty list.
        if (player != null && player.m_20310_(2)) ScreenshotCommand.sendScreenshotList(player);
    }

    public static void handleServerPacket(ReviveCompletePacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player != null) FLPVServerEvents.handlePlayerRevive(player, packet.targetUuid());
    }

    public static void handleServerPacket(ReviveStatePacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player != null) FLPVServerEvents.handleReviveStateChange(player, packet.targetUuid(), packet.active());
    }

    /**
     * Takes a player from the menu (spectator) into the match at the chosen place: base, one of the
     * team's points with a radio (for its supply cost), or the squad leader ((char) 1). Refused
     * while the respawn cooldown runs. Entering is done as the admin respawn command does it.
     */
    public static void handleServerPacket(SpawnRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        // A sender already in the match is refused here, so only a player in the menu state may
        // spawn.
        if (player == null || !player.m_5833_()) return;
        FLPVTeam team = FLPVTeams.teamOf(player);
        // The cooldown end is an epoch time in milliseconds. An end 3000 ms after now refuses
        // requests for the next 3 seconds.
        if (!team.isPlayable() || FLPVServerEvents.getRespawnCooldownEnd(player.m_20148_()) > System.currentTimeMillis()) return;
        ServerLevel level = player.m_284548_();
        // The player's current position is the fallback. If a base request finds neither a
        // configured spawn nor a base, the player enters where they stand.
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        if (packet.base()) {
            // A configured spawn wins over the base centre.
            FLPVSpawns.SpawnPos spawn = FLPVSpawns.getBaseSpawn(team.name());
            // Every playable team other than RED maps to the BLUE side here.
            MapBase.Team side = team == FLPVTeam.RED ? MapBase.Team.RED : MapBase.Team.BLUE;
            // The first base of that side is used if there are several.
            MapBase base = FLPVBases.all().stream().filter(b -> b.team() == side).findFirst().orElse(null);
            if (spawn != null) {
                x = spawn.x(); y = spawn.y(); z = spawn.z();
            } else if (base != null) {
                x = base.centerX(); z = base.centerZ(); y = groundY(level, x, z);
            }
        } else if (packet.pointLetter() == (char) 1) {
            UUID leaderId = FLPVSquads.getLeaderUuid(player.m_20148_());
            ServerPlayer leader = leaderId == null ? null : player.f_8924_.m_6846_().m_11259_(leaderId);
            // Refused if there is no leader, if the leader is the sender, if the leader is dead or
            // spectating, or if the leader is on another team. Nothing is spent in this branch.
            if (leader == null || leader == player || !leader.m_6084_() || leader.m_5833_() || FLPVTeams.teamOf(leader) != team) return;
            // The level switches with the leader, so a leader in another dimension takes the
            // player there.
            level = leader.m_284548_();
            x = leader.m_20185_(); y = leader.m_20186_(); z = leader.m_20189_();
        } else {
            // An unknown letter gives no point, and the request is dropped.
            CapturePoint point = FLPVServerPoints.get(packet.pointLetter()).orElse(null);
            CapturePoint.Owner owner = team == FLPVTeam.RED ? CapturePoint.Owner.RED : CapturePoint.Owner.BLUE;
            // The supply is spent last. A point that is not owned, or has no radio, fails first
            // and costs nothing, and if spend returns false the spawn is refused.
            if (point == null || point.owner() != owner || !CapturePoint.hasRadioStation(point)
                    || !FLPVSupply.spend(FLPVSupply.pointKey(point.letter()), POINT_SPAWN_COST)) return;
            // Every client gets the new supply figures right after the spend, before the teleport.
            CHANNEL.send(PacketDistributor.ALL.noArg(), new FLPVSupplySyncPacket(FLPVSupply.snapshot()));
            FLPVSpawns.SpawnPos spawn = FLPVSpawns.getPointSpawn(point.letter(), team.name());
            if (spawn != null) {
                x = spawn.x(); y = spawn.y(); z = spawn.z();
            } else {
                // Without a configured point spawn, the player lands on the ground at the point's
                // centre.
                x = point.x(); z = point.z(); y = groundY(level, x, z);
            }
        }
        player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());
        player.m_143403_(GameType.ADVENTURE);
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_21219_();
        FLPVKits.giveKit(player);
    }

    public static void handleServerPacket(SquadActionRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        String target = packet.targetName();
        // A switch expression over the enum with no default, so adding an action without a case
        // here stops compilation.
        boolean changed = switch (packet.action()) {
            case CREATE -> {
                boolean created = FLPVSquads.create(player);
                // The name typed when creating becomes the squad's name.
                if (created && !target.isBlank()) FLPVSquads.rename(player, target);
                yield created;
            }
            case JOIN -> FLPVSquads.join(player, target);
            case LEAVE -> FLPVSquads.leave(player);
            case CLOSE -> FLPVSquads.close(player);
            case KICK -> FLPVSquads.kick(player, target);
            case TRANSFER -> FLPVSquads.transferLeadership(player, target);
            case RENAME -> FLPVSquads.rename(player, target);
        };
        // A failed action sends nothing to anyone.
        if (!changed) return;
        // Leaders change with squads and the leader kit goes with leadership; every snapshot lists
        // the joinable squads, so all players are refreshed.
        FLPVKits.validateAllPlayersAndSync(player.f_8924_);
        ServerNetworkHelper.sendSquadsToAll(player.f_8924_);
    }

    public static void handleServerPacket(TeamLeaderCandidatePacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player != null) FLPVTeamLeaderManager.handleCandidate(player, packet.optIn());
    }

    /**
     * A team can be chosen only while the player has none. The reply is the team the player now
     * has, also when the choice was refused.
     */
    public static void handleServerPacket(TeamSelectRequestPacket packet, NetworkEvent.Context ctx) {
        ServerPlayer player = authenticatedSender(ctx);
        if (player == null) return;
        // A non-playable team is never accepted from the client, and canChangeTeam decides whether
        // the player may pick at all.
        if (packet.team().isPlayable() && FLPVTeams.canChangeTeam(player)) {
            // The team is set before the sends below so they carry the new team. Uniforms go to
            // every player; the rest go only to this player.
            FLPVTeams.setTeam(player, packet.team());
            FLPVTeamLeaderManager.onPlayerTeamAssigned(player, packet.team());
            ServerNetworkHelper.sendUniformsToAll(player.f_8924_);
            ServerNetworkHelper.sendSquadTo(player);
            ServerNetworkHelper.sendKitTo(player);
            ServerNetworkHelper.sendMarkersAndLinesTo(player);
        }
        ServerNetworkHelper.sendTeamTo(player);
    }

    /** Markers and lines are placed only by logged-in, unbanned players of a playable team. */
    private static boolean mayPlaceElement(ServerPlayer player) {
        // player is tested for null first, so callers may pass authenticatedSender's result
        // straight in.
        return player != null && !FLPVMarkers.isBanned(player.m_36316_().getName()) && FLPVTeams.teamOf(player).isPlayable();
    }

    private static MarkerTtl ttl(int ordinal) {
        // With n values, ordinals 0 to n - 1 map to a TTL, while -1 and n give null.
        return ordinal >= 0 && ordinal < MarkerTtl.values().length ? MarkerTtl.values()[ordinal] : null;
    }

    /** Only the team's unbanned players get its markers, as in the full marker sync. */
    private static void sendToTeam(MinecraftServer server, FLPVTeam team, Object packet) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team && !FLPVMarkers.isBanned(p.m_36316_().getName())) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
            }
        }
    }

    /** One block above the highest motion-blocking block, ignoring leaves. */
    private static double groundY(ServerLevel level, double x, double z) {
        // Math.floor comes before the cast so negative coordinates pick the right column: x = -0.5
        // gives column -1, where a plain cast would give 0.
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)) + 1;
    }
}
