package com.eltavel.match;

import static com.eltavel.match.Match.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eltavel.client.FLPVClientData;
import com.eltavel.network.FLPVLeaderOrderPacket;
import com.eltavel.network.FLPVSetLeaderOrderPacket;
import com.eltavel.network.TeamLeaderAssignedPacket;
import com.eltavel.network.TeamLeaderCandidatePacket;
import com.eltavel.server.FLPVTeamLeaderManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.lwjgl.glfw.GLFW;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** Side leader election and tactical orders. The client's player, Admin, is red. */
class LeadersTest {
    @BeforeAll
    static void start() {
        boot("leaders");
        // Every test here needs Admin on red: the first elects Admin as red leader, the second
        // expects red's leader to come from the red players.
        type("/flpv team set Admin red");
    }

    /** STARTING opens the election; it closes once its minute has passed. */
    static void election() {
        // NONE first, so STARTING is entered anew and opens a fresh election whatever state the
        // previous test left.
        type("/flpv match none");
        type("/flpv match starting");
        // One tick carries the open election to the client data.
        host.tick();
        assertTrue(FLPVClientData.teamLeaderElectionActive);
    }

    static void electionEnds() {
        // The election ends on a wall-clock deadline, so moving it a full minute nearer lets the
        // next tick close it.
        passMillis(FLPVTeamLeaderManager.class, "electionEndMillis", 60_000);
        host.tick();
        assertFalse(FLPVClientData.teamLeaderElectionActive);
    }

    @Test
    void theCandidateIsElectedAndTheLeadersOrderReachesTheTeam() {
        ServerPlayer rita = player("Rita", "red", 0, 0);
        ServerPlayer bob = player("Bob", "blue", 0, 0);
        election();
        // The client's player answers the election prompt with key 2, as the keyboard handler posts it.
        host.onClient(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_2, 0, GLFW.GLFW_PRESS, 0)));
        assertTrue(admin.sentMessages.toString().contains("ВЫ ПОДАЛИ ЗАЯВКУ"));
        type("/flpv team clear Bob"); // blue has nobody left: no blue leader
        electionEnds();

        assertEquals(admin.m_20148_(), FLPVClientData.redTeamLeaderUuid);
        assertEquals("Admin", FLPVClientData.redTeamLeaderName);
        assertNull(FLPVClientData.blueTeamLeaderUuid);
        assertTrue(admin.sentPackets.contains(new TeamLeaderAssignedPacket(true, "Admin", "НА П.Ф.К")));
        assertTrue(rita.sentMessages.toString().contains("ИГРОК §eADMIN §aНАЗНАЧЕН ЛИДЕРОМ"));

        // Case does not matter on the way in: "ATTACK" and 'b' arrive as "attack" and 'B'.
        send(admin, new FLPVSetLeaderOrderPacket("ATTACK", 'b')); // the radial menu's path: client/MenusTest
        assertEquals("attack", FLPVClientData.activeLeaderOrderAction);
        assertEquals('B', FLPVClientData.activeLeaderOrderPoint);
        assertEquals(120, FLPVClientData.orderNotificationTimer);
        assertTrue(rita.sentPackets.contains(new FLPVLeaderOrderPacket("attack", 'B', true)));
        // Orders reach only the leader's side: Bob, on blue, gets no order packet at all.
        assertFalse(bob.sentPackets.stream().anyMatch(FLPVLeaderOrderPacket.class::isInstance));
        // All tests in the class share one server, so players are removed before the next test
        // counts teams.
        host.leave(rita);
        host.leave(bob);
    }

    @Test
    void refusedCandidaciesAndOrdersAndALeaderWhoLeavesIsReplaced() {
        ServerPlayer rex = player("Rex", "red", 0, 0);
        ServerPlayer roy = player("Roy", "red", 0, 0);
        ServerPlayer drew = player("Drew", "red", 0, 0);
        ServerPlayer bea = player("Bea", "blue", 0, 0);
        send(rex, new TeamLeaderCandidatePacket(true));
        // A candidacy sent before any election opens is ignored without a reply.
        assertFalse(rex.sentMessages.toString().contains("ЗАЯВКУ")); // no election open
        election();
        send(rex, new TeamLeaderCandidatePacket(true));
        send(drew, new TeamLeaderCandidatePacket(true));
        // Drew withdraws the same candidacy, which leaves Rex as red's only candidate.
        send(drew, new TeamLeaderCandidatePacket(false));
        assertTrue(drew.sentMessages.toString().contains("ВЫ ОТКАЗАЛИСЬ"));
        electionEnds();
        assertEquals(rex.m_20148_(), FLPVClientData.redTeamLeaderUuid);

        send(roy, new FLPVSetLeaderOrderPacket("defend", 'c'));
        assertTrue(roy.sentMessages.toString().contains("Вы не являетесь лидером"));
        // Roy is not the leader, so his order is refused and goes to nobody, not even himself.
        assertFalse(roy.sentPackets.contains(new FLPVLeaderOrderPacket("defend", 'C', true)));

        // A leader who leaves is replaced by a teammate who stays, or by nobody.
        host.leave(rex);
        // Roy and Drew are still on red, so red keeps a leader.
        assertNotNull(FLPVClientData.redTeamLeaderUuid);
        assertNotEquals(rex.m_20148_(), FLPVClientData.redTeamLeaderUuid);
        // Bea never applied, yet she is expected to lead blue as its only player.
        assertEquals(bea.m_20148_(), FLPVClientData.blueTeamLeaderUuid);
        host.leave(bea);
        // With nobody left on blue, its leader is cleared.
        assertNull(FLPVClientData.blueTeamLeaderUuid);
        host.leave(roy);
        host.leave(drew);
    }
}
