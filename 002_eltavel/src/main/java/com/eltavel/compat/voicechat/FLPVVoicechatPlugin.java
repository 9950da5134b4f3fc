package com.eltavel.compat.voicechat;

import com.eltavel.client.FLPVKeyMappings;
import com.eltavel.data.FLPVTeam;
import com.eltavel.server.FLPVSquads;
import com.eltavel.server.FLPVTeamLeaderManager;
import com.eltavel.server.FLPVTeams;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/**
 * FLPV ↔ Simple Voice Chat plugin.
 *
 * Radio modes:
 *   SQUAD      — routes individual StaticSoundPackets of opus frames
 *                directly to squad members via serverApi.sendStaticSoundPacketTo().
 *   COMMANDER  — routes individual StaticSoundPackets of opus frames to
 *                the team leader and squad leaders of the sender's team.
 */
@ForgeVoicechatPlugin
public class FLPVVoicechatPlugin implements VoicechatPlugin {

    public static final String PLUGIN_ID = "flpv";

    private static VoicechatServerApi serverApi;
    private static VoicechatClientApi clientApi;

    // Server-side: which players are currently using which radio channel
    private static final Map<UUID, RadioMode> activeRadioModes = new ConcurrentHashMap<>();

    // Client-side: which remote players we see talking on radio
    private static final Map<UUID, RadioMode> remoteTalkerModes = new ConcurrentHashMap<>();

    // Client-side: last time we heard (spoke) any sound from a player
    private static final Map<UUID, Long> lastSpokeTimes = new ConcurrentHashMap<>();

    // Client-side: remote players currently talking on radio
    private static final Set<UUID> activeRemoteRadioTalkers = ConcurrentHashMap.newKeySet();

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public void initialize(VoicechatApi api) {
        // A client and a server instance may each arrive; each is kept in its own field and
        // neither clears the other.
        if (api instanceof VoicechatServerApi sApi) {
            serverApi = sApi;
        }
        if (api instanceof VoicechatClientApi cApi) {
            clientApi = cApi;
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
        registration.registerEvent(ClientReceiveSoundEvent.StaticSound.class, this::onClientReceiveSound);
        // The walkie-talkie plugin shares this plugin id, so it is registered through this one.
        new com.eltavel.WalkieTalkieVoiceChatPlugin().registerEvents(registration);
    }

    // ── Client-side: remote talker visualization ─────────────────────────────

    /** Which players are talking on a radio channel. */
    public static Set<UUID> getActiveRemoteTalkers() {
        return activeRemoteRadioTalkers;
    }

    /**
     * Tracks who's talking and on which channel.
     */
    public static void setRadioTalking(UUID uuid, RadioMode mode, boolean active) {
        if (uuid == null) return;
        if (active) {
            activeRemoteRadioTalkers.add(uuid);
            // A null mode is stored as SQUAD, matching getRemoteRadioMode's default.
            remoteTalkerModes.put(uuid, mode != null ? mode : RadioMode.SQUAD);
            lastSpokeTimes.put(uuid, System.currentTimeMillis());
        } else {
            activeRemoteRadioTalkers.remove(uuid);
            remoteTalkerModes.remove(uuid);
            lastSpokeTimes.remove(uuid);
        }
    }

    public static void setRadioTalking(UUID uuid, boolean active) {
        setRadioTalking(uuid, RadioMode.SQUAD, active);
    }

    public static RadioMode getRemoteRadioMode(UUID uuid) {
        return remoteTalkerModes.getOrDefault(uuid, RadioMode.SQUAD);
    }

    // ── Server-side: radio state ─────────────────────────────────────────────

    public static void setServerRadioState(UUID uuid, RadioMode mode) {
        // NONE is never stored, so absence and NONE mean the same thing to getServerRadioState.
        if (mode == RadioMode.NONE) {
            activeRadioModes.remove(uuid);
        } else {
            activeRadioModes.put(uuid, mode);
        }
    }

    public static RadioMode getServerRadioState(UUID uuid) {
        return activeRadioModes.getOrDefault(uuid, RadioMode.NONE);
    }

    // ── Voice activity query ─────────────────────────────────────────────────

    /**
     * Returns true when the client voice chat API reports the given player as talking.
     * Returns false if the API is unavailable or the call fails.
     * <p>
     * Looks up {@code isTalking} by reflection: a one-argument overload is called with
     * the UUID, a no-argument overload only when the UUID is null.
     */
    public static boolean isTalking(@Nullable UUID uuid) {
        if (clientApi == null) return false;
        try {
            // The first public method named isTalking decides the result. A one-argument overload
            // is always used, even with a null UUID; a no-argument overload only answers for a
            // null UUID.
            for (Method m : clientApi.getClass().getMethods()) {
                if (m.getName().equals("isTalking")) {
                    if (m.getParameterCount() == 1) {
                        return (boolean) m.invoke(clientApi, uuid);
                    }
                    if (m.getParameterCount() == 0 && uuid == null) {
                        return (boolean) m.invoke(clientApi);
                    }
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns a 0..1 intensity for how recently a player spoke.
     * 1.0 = just spoke, fades to 0 over ~200ms. Good for "pulse while talking" UI.
     */
    public static float getTalkingAlpha(@Nullable UUID uuid) {
        if (uuid == null) return 0f;
        boolean localSpeaking = false;
        try {
            // Local-player check: holding either radio key counts as speaking even before any
            // audio arrives. Any failure here, such as no client, leaves localSpeaking false.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(uuid)) {
                if (FLPVKeyMappings.isSquadRadioPressed()
                        || FLPVKeyMappings.isCommanderRadioPressed()) {
                    localSpeaking = true;
                }
            }
        } catch (Throwable ignored) {
        }
        // Speaking right now: refresh the timestamp and force alpha to 1
        if (localSpeaking || activeRemoteRadioTalkers.contains(uuid) || isTalking(uuid)) {
            lastSpokeTimes.put(uuid, System.currentTimeMillis());
            return 1f;
        }
        Long last = lastSpokeTimes.get(uuid);
        if (last == null) return 0f;
        long elapsed = System.currentTimeMillis() - last;
        // Linear fade over 200 ms after the last refresh, e.g. 50 ms elapsed gives 1 - 50/200 =
        // 0.75; 200 ms or more gives 0.
        if (elapsed < 200) return 1f - (elapsed / 200f);
        return 0f;
    }

    // ── Server-side: handler ─────────────────────────────────────────────────

    private void onMicrophone(MicrophonePacketEvent event) {
        if (serverApi == null) return;

        VoicechatConnection senderConn = event.getSenderConnection();
        if (senderConn == null || senderConn.getPlayer() == null) return;

        Object rawPlayer = senderConn.getPlayer().getPlayer();
        if (!(rawPlayer instanceof ServerPlayer senderPlayer)) return;

        RadioMode mode = getServerRadioState(senderPlayer.m_20148_());
        if (mode == RadioMode.NONE) return;

        // Radio is on — cancel normal SVC proximity routing
        event.cancel();

        // Use the raw opus-encoded data from the packet
        byte[] opusData = event.getPacket().getOpusEncodedData();
        if (opusData == null || opusData.length == 0) return;

        // Convert the microphone packet to a static sound packet for individual relaying.
        StaticSoundPacket staticPacket = event.getPacket().toStaticSoundPacket();

        if (mode == RadioMode.SQUAD) {
            // SQUAD: Deliver to squad members individually
            Set<UUID> memberUuids = FLPVSquads.getSquadMemberUuids(senderPlayer.m_20148_());
            for (UUID targetId : memberUuids) {
                // The sender is skipped so they do not hear their own voice.
                if (targetId.equals(senderPlayer.m_20148_())) continue;
                VoicechatConnection conn = serverApi.getConnectionOf(targetId);
                // A recipient without a voice chat connection is skipped silently.
                if (conn != null) {
                    serverApi.sendStaticSoundPacketTo(conn, staticPacket);
                }
            }
        } else if (mode == RadioMode.COMMANDER) {
            // COMMANDER: Deliver to team leader and squad leaders individually
            FLPVTeam team = FLPVTeams.teamOf(senderPlayer);
            // Only team leaders or squad leaders may talk on COMMANDER. Other senders are already
            // cancelled above, so their audio is dropped entirely.
            boolean isLeader = FLPVTeamLeaderManager.isTeamLeader(senderPlayer.m_20148_()) || FLPVSquads.isLeader(senderPlayer.m_20148_());
            if (!isLeader || !team.isPlayable()) return;

            // A set, because the team leader can also be found in the online-player scan; each
            // recipient gets the frame once.
            Set<UUID> recipients = new HashSet<>();
            UUID leaderUuid = FLPVTeamLeaderManager.getLeaderUuid(team);
            if (leaderUuid != null) recipients.add(leaderUuid);

            if (senderPlayer.f_8924_ != null) {
                for (ServerPlayer other : senderPlayer.f_8924_.m_6846_().m_11314_()) {
                    if (FLPVTeams.teamOf(other) == team && (FLPVSquads.isLeader(other.m_20148_()) || FLPVTeamLeaderManager.isTeamLeader(other.m_20148_()))) {
                        recipients.add(other.m_20148_());
                    }
                }
            }
            // Removed after both sources are collected, because either one may add the sender.
            recipients.remove(senderPlayer.m_20148_());

            for (UUID targetId : recipients) {
                VoicechatConnection conn = serverApi.getConnectionOf(targetId);
                if (conn != null) {
                    serverApi.sendStaticSoundPacketTo(conn, staticPacket);
                }
            }
        }
    }

    private void onClientReceiveSound(ClientReceiveSoundEvent.StaticSound event) {
        if (event.getId() != null) {
            // Any static sound from a player restarts their fade timer, whether or not it came
            // over radio.
            lastSpokeTimes.put(event.getId(), System.currentTimeMillis());
        }
    }
}
