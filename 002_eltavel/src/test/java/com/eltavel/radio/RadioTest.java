package com.eltavel.radio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import com.eltavel.FLPV;
import com.eltavel.compat.voicechat.FLPVVoicechatPlugin;
import com.eltavel.compat.voicechat.RadioMode;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.RadioStatePacket;
import com.eltavel.network.RadioSyncPacket;
import com.eltavel.network.SquadActionRequestPacket;
import com.eltavel.network.SquadActionRequestPacket.Action;
import com.eltavel.network.TeamLeaderCandidatePacket;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVTeamLeaderManager;
import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import de.maxhenkel.voicechat.standin.VoiceChatHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Squad (B) and commander (X) radio through the voice-chat plugin. The client's player, Alex, is red. */
class RadioTest {
    /**
     * Any bytes will do. The tests only check whether a frame is delivered and to whom.
     */
    static final byte[] FRAME = {1, 2, 3};
    static final VoiceChatHost voice = VoiceChatHost.INSTANCE;
    static StandInHost host;
    static ServerPlayer alex;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("radio")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        alex = host.join("Alex", true);
        // Alex is an op, so `/flpv team set` works for the other players below.
        host.type(alex, "/flpv team set Alex red");
    }

    @BeforeEach
    void alexInNoSquad() {
        // Closing and then leaving clears whatever squad the previous test left Alex in. As
        // leader, leaving disbands it.
        send(alex, new SquadActionRequestPacket(Action.CLOSE, ""));
        send(alex, new SquadActionRequestPacket(Action.LEAVE, ""));
        host.tick();
        Minecraft.m_91087_().m_91152_(null);
    }

    static ServerPlayer player(String name, String team) {
        ServerPlayer p = host.join(name);
        host.type(alex, "/flpv team set " + name + " " + team);
        return p;
    }

    static void send(ServerPlayer from, Object packet) {
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static void squad(ServerPlayer lead, ServerPlayer... members) {
        send(lead, new SquadActionRequestPacket(Action.CREATE, ""));
        // JOIN takes the leader's name.
        for (ServerPlayer m : members) send(m, new SquadActionRequestPacket(Action.JOIN, lead.m_36316_().getName()));
    }

    /** The client's key goes down or up; the next client tick reads it. */
    static void key(int code, boolean down) {
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(code), down);
    }

    /** Who got the speaker's last frame, as static sound packets. */
    static List<UUID> talk(ServerPlayer speaker) {
        // Cleared first so the result lists only this frame's receivers.
        voice.serverApi.sentStaticPackets.clear();
        voice.microphone(speaker.m_20148_(), FRAME);
        return voice.serverApi.sentStaticPackets.stream().map(s -> ((ServerPlayer) s.receiver().getPlayer().getPlayer()).m_20148_()).toList();
    }

    @Test
    void holdingBTalksToTheSquadOnlyAndOtherPlayersSeeWhoIsOnTheRadio() {
        ServerPlayer mate = player("Mate", "red");
        ServerPlayer other = player("Other", "red");
        squad(alex, mate);

        key(GLFW.GLFW_KEY_B, true);
        host.tick();
        assertEquals(RadioMode.SQUAD, FLPVVoicechatPlugin.getServerRadioState(alex.m_20148_()));
        // Other is on Alex's team but not in the squad, and is still told who is on the radio.
        assertTrue(other.sentPackets.contains(new RadioSyncPacket(alex.m_20148_(), RadioMode.SQUAD, true)));
        // false means the radio took the frame. true, as after release, means proximity chat
        // carries it.
        assertFalse(voice.microphone(alex.m_20148_(), FRAME), "the radio takes the frame off proximity chat");
        // Squad radio reaches squad members only, not Other.
        assertEquals(List.of(mate.m_20148_()), talk(alex));

        key(GLFW.GLFW_KEY_B, false);
        host.tick();
        assertEquals(RadioMode.NONE, FLPVVoicechatPlugin.getServerRadioState(alex.m_20148_()));
        assertTrue(voice.microphone(alex.m_20148_(), FRAME));
        assertEquals(List.of(), talk(alex));

        send(mate, new RadioStatePacket(RadioMode.SQUAD, true));
        // A talker's state packet marks them as active at full alpha. The off packet removes them.
        assertTrue(FLPVVoicechatPlugin.getActiveRemoteTalkers().contains(mate.m_20148_()));
        assertEquals(1f, FLPVVoicechatPlugin.getTalkingAlpha(mate.m_20148_()));
        send(mate, new RadioStatePacket(RadioMode.SQUAD, false));
        assertFalse(FLPVVoicechatPlugin.getActiveRemoteTalkers().contains(mate.m_20148_()));
        host.leave(mate);
        host.leave(other);
    }

    @Test
    void commanderRadioLinksTheTeamLeaderAndSquadLeadersOfOneTeam() {
        ServerPlayer rita = player("Rita", "red");
        ServerPlayer sid = player("Sid", "red");
        ServerPlayer sue = player("Sue", "red");
        ServerPlayer mo = player("Mo", "red");
        ServerPlayer bea = player("Bea", "blue");
        squad(alex, mo);
        squad(sid, sue);
        squad(bea);
        FLPVTeamLeaderManager.startElection(host.server(), 0);
        send(rita, new TeamLeaderCandidatePacket(true));
        host.tick();
        assertTrue(FLPVTeamLeaderManager.isTeamLeader(rita.m_20148_()));

        key(GLFW.GLFW_KEY_X, true);
        host.tick();
        assertEquals(RadioMode.COMMANDER, FLPVVoicechatPlugin.getServerRadioState(alex.m_20148_()));
        // The commander net reaches the team leader and red squad leaders: Rita and Sid, not Mo,
        // Sue or Bea. Receiver order is not fixed, hence the sorting.
        assertEquals(List.of(rita.m_20148_(), sid.m_20148_()).stream().sorted().toList(), talk(alex).stream().sorted().toList());
        key(GLFW.GLFW_KEY_X, false);
        host.tick();
        assertEquals(RadioMode.NONE, FLPVVoicechatPlugin.getServerRadioState(alex.m_20148_()));

        send(rita, new RadioStatePacket(RadioMode.COMMANDER, true));
        assertEquals(List.of(alex.m_20148_(), sid.m_20148_()).stream().sorted().toList(), talk(rita).stream().sorted().toList());
        send(mo, new RadioStatePacket(RadioMode.COMMANDER, true));
        // A plain member on the commander channel reaches nobody and is taken off proximity chat
        // too.
        assertFalse(voice.microphone(mo.m_20148_(), FRAME), "a member on the commander channel is cut off");
        assertEquals(List.of(), talk(mo));
        send(bea, new RadioStatePacket(RadioMode.COMMANDER, true));
        // Bea leads the only blue squad, so there is nobody to reach.
        assertEquals(List.of(), talk(bea), "no other blue leader");
    }

    @Test
    void keysAndPacketsThatChangeNothing() {
        // B without a squad, X when not a leader: no radio packet.
        ServerPlayer loner = player("Loner", "red");
        int before = loner.sentPackets.size();
        key(GLFW.GLFW_KEY_B, true);
        key(GLFW.GLFW_KEY_X, true);
        host.tick();
        key(GLFW.GLFW_KEY_B, false);
        key(GLFW.GLFW_KEY_X, false);
        host.tick();
        // Only packets sent after the key presses are looked at.
        assertFalse(loner.sentPackets.subList(before, loner.sentPackets.size()).stream().anyMatch(RadioSyncPacket.class::isInstance));
        assertEquals(RadioMode.NONE, FLPVVoicechatPlugin.getServerRadioState(alex.m_20148_()));

        // A player who has not logged in cannot switch a radio on.
        FLPVAuthStorage.setAuthenticated(loner.m_20148_(), false);
        send(loner, new RadioStatePacket(RadioMode.SQUAD, true));
        assertEquals(RadioMode.NONE, FLPVVoicechatPlugin.getServerRadioState(loner.m_20148_()));
    }
}
