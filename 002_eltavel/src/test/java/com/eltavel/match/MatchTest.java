package com.eltavel.match;

import static com.eltavel.match.Match.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVMatchEndScreen;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVMatchSummaryPacket;
import com.eltavel.server.FLPVServerData;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVServerEvents.GameState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

/** Game state, tickets, end of the match. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MatchTest {
    @BeforeAll
    static void start() {
        boot("match");
    }

    static String said(ServerPlayer p) {
        return p.sentMessages.toString();
    }

    static FLPVMatchSummaryPacket lastSummary() {
        // reduce keeps the last summary sent; orElseThrow fails the test if none was sent.
        return admin.sentPackets.stream().filter(FLPVMatchSummaryPacket.class::isInstance)
                .map(FLPVMatchSummaryPacket.class::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** NONE, then STARTING (tickets back to 1500), then RUNNING. */
    static void newMatch() {
        // NONE first, so STARTING is entered anew and resets both sides to 1500 tickets.
        type("/flpv match none");
        type("/flpv match starting");
        type("/flpv match running");
    }

    @Test
    void ticketsDrainEveryTwentySecondsFromTheSideHoldingFewerPoints() {
        type("/flpv point clear");
        type("/flpv point set A 0 900");
        newMatch();
        type("/flpv point capture a blue");
        // 400 ticks are 20 seconds at 20 ticks a second. At that mark red, holding no point, goes
        // 1500 → 1498, and blue, holding A, goes 1500 → 1505.
        tickToMultipleOf(400);
        assertEquals(1498, FLPVServerData.getRedTickets());
        assertEquals(1505, FLPVServerData.getBlueTickets());
        assertEquals(1498, FLPVClientData.redTickets());
        ServerPlayer red = player("Redd", "red", 0, 0);
        red.m_6469_(red.m_269291_().m_287172_(), Float.MAX_VALUE); // a death costs the side 2
        assertEquals(1496, FLPVServerData.getRedTickets());
        // A full second of ticks with tickets left does not end the match.
        host.tick(20);
        assertEquals(GameState.RUNNING, FLPVServerEvents.getGameState());
        host.leave(red);
    }

    @Test
    void theMatchEndsWhenASideHasNoTicketsOrTheTimeRunsOut() {
        newMatch();
        FLPVServerData.addRedTickets(-1500);
        // Running out of tickets is acted on at the next multiple of 20 ticks.
        tickToMultipleOf(20);
        assertEquals(GameState.ENDED, FLPVServerEvents.getGameState());
        assertEquals(FLPVTeam.BLUE.ordinal(), lastSummary().winnerOrdinal());
        // While the match is ENDED, a player who joins gets the blocked-entry message and is
        // removed from the player list.
        ServerPlayer late = host.join("Late");
        host.tick();
        assertTrue(said(late).contains("Вход временно заблокирован"), said(late));
        assertFalse(host.server().m_6846_().m_11314_().contains(late));

        newMatch();
        // Moving the match timer's deadline 90 minutes nearer runs out the match time with tickets
        // still equal.
        passMillis(FLPVServerEvents.class, "timerEndMillis", 90 * 60_000L);
        tickToMultipleOf(20);
        assertEquals(GameState.ENDED, FLPVServerEvents.getGameState());
        assertEquals(FLPVTeam.NONE.ordinal(), lastSummary().winnerOrdinal()); // equal tickets: a draw

        newMatch();
        // Blue has 1499 against red's 1500 when time runs out, so red wins on tickets.
        FLPVServerData.addBlueTickets(-1);
        passMillis(FLPVServerEvents.class, "timerEndMillis", 90 * 60_000L);
        tickToMultipleOf(20);
        assertEquals(FLPVTeam.RED.ordinal(), lastSummary().winnerOrdinal());
        // Back to NONE, so the last test starts from a clear state.
        type("/flpv match none");
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void aMatchStartsRunsEndsWithItsSummaryAndTheServerStopsAfterTheCountdown() throws Exception {
        // Admin is red, so the end screen for red's win shows the victory text.
        type("/flpv team set Admin red");
        assertEquals(1, type("/flpv match starting 2"));
        assertEquals(GameState.STARTING, FLPVServerEvents.getGameState());
        assertEquals(GameState.STARTING.ordinal(), FLPVClientData.getGameState());
        type("/flpv match state");
        // Either text is accepted, because a second may pass between starting the 2-minute timer
        // and the state query.
        assertTrue(said(admin).contains("1 мин 59 сек") || said(admin).contains("2 мин 0 сек"), said(admin));

        // Ticks alone do not reach the wall-clock deadline; only moving timerEndMillis does.
        host.tick(20);
        assertEquals(GameState.STARTING, FLPVServerEvents.getGameState());
        passMillis(FLPVServerEvents.class, "timerEndMillis", 2 * 60_000L);
        host.tick();
        assertEquals(GameState.RUNNING, FLPVServerEvents.getGameState());
        assertEquals(GameState.RUNNING.ordinal(), FLPVClientData.getGameState());
        assertTrue(said(admin).contains("Базы открыты!"), said(admin));
        ServerPlayer vic = player("Vic", "blue", 0, 0);
        // Vic's one death makes him the log's only listed player: Kills 0, Deaths 1.
        vic.m_6469_(vic.m_269291_().m_287172_(), Float.MAX_VALUE);

        assertEquals(1, type("/flpv match ended red"));
        assertEquals(GameState.ENDED, FLPVServerEvents.getGameState());
        // The log is appended to by every match; the test only checks that it ends with this
        // match's block.
        String log = Files.readString(Path.of("logs/flpv_match_results.log"));
        assertTrue(log.endsWith("Winner Team: RED\nFinal Score - RED: 0, BLUE: 0\nTop 10 Players:\n1. Vic (BLUE) - Kills: 0, Deaths: 1\n"
                + "========================================\n\n"), log);
        assertEquals(FLPVTeam.RED.ordinal(), FLPVClientData.winnerTeamOrdinal());
        assertEquals(List.of(new FLPVMatchSummaryPacket.PlayerSummary("Vic", 0, 1, FLPVTeam.BLUE.ordinal())), FLPVClientData.topPlayers());
        // One tick, so the client opens the end screen for the summary it received.
        host.tick();
        FLPVMatchEndScreen screen = assertInstanceOf(FLPVMatchEndScreen.class, Minecraft.m_91087_().f_91080_);
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0);
        assertTrue(graphics.drawnStrings.contains("ПОБЕДА"), graphics.drawnStrings.toString());

        host.tick(20);
        assertTrue(host.serverRunning());
        // After ENDED, a second countdown of one minute runs before the stop; moving it past its
        // end lets the next tick stop the server.
        passMillis(FLPVServerEvents.class, "timerEndMillis", 60_000L);
        host.tick(40); // the first of them stops the server
        assertTrue(said(admin).contains("Матч завершен! Сервер остановлен на перезагрузку."), said(admin));
        assertFalse(host.serverRunning());
        // With the server stopped, the client has no player left.
        assertNull(Minecraft.m_91087_().f_91074_);
    }
}
