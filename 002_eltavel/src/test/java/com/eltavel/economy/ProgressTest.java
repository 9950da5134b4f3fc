package com.eltavel.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVClientData;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVRanksSyncPacket;
import com.eltavel.network.FLPVRankXpNotificationPacket;
import com.eltavel.network.FLPVSyncStatsPacket;
import com.eltavel.server.FLPVLevels;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** On an integrated server whose op is this JVM's client: XP by command and by kills, notices, ranks. */
class ProgressTest {
    /**
     * One server and player serve every test, and test order is not fixed, so each test first
     * resets the XP or match state it relies on.
     */
    static StandInHost host;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("progress")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        admin = host.join("Admin", true);
        admin.m_143403_(GameType.ADVENTURE);
    }

    static int type(String line) {
        return host.type(admin, line);
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        T found = null;
        // Keeps the last match, so assertions see the newest packet. It is null when none of that
        // type was sent.
        for (Object o : p.sentPackets) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    /** One frame of the HUD, with the main menu (open since login) closed. */
    static String hud() {
        // The main menu stays open after login and hides the HUD, so it is closed before the frame
        // is drawn.
        host.onClient(() -> Minecraft.m_91087_().m_91152_(null));
        GuiGraphics g = new GuiGraphics();
        host.client().events().renderFrame(g, 0, 0, 0);
        return g.drawnStrings.toString();
    }

    @Test
    void levelCommandsChangeXpNotifyTheClientAndShowTheRank() throws Exception {
        // Resets XP so the add below ends at exactly 120, whatever an earlier test left.
        type("/flpv level set Admin 0");
        assertEquals(1, type("/flpv level add Admin 120"));
        assertEquals(new FLPVRankXpNotificationPacket(120, "Опыт"), last(admin, FLPVRankXpNotificationPacket.class));
        assertEquals(120, FLPVClientData.lastXpGainAmount);
        assertEquals("Опыт", FLPVClientData.lastXpGainReason);
        // The reason timer starts at 120 ticks (6 seconds at 20 ticks a second). After 60 ticks it
        // reads 60; after another 60 the reason is gone.
        assertEquals(120, FLPVClientData.xpReasonTimer);
        assertEquals(120, FLPVClientData.clientLevel);
        assertEquals(Map.of(admin.m_20148_(), 120), last(admin, FLPVRanksSyncPacket.class).ranks());
        String hud = hud();
        assertTrue(hud.contains("КАПРАЛ") && hud.contains("Опыт"), hud);
        host.tick(60);
        assertEquals(60, FLPVClientData.xpReasonTimer);
        host.tick(60);
        assertTrue(!hud().contains("Опыт"), "the reason goes after 6 seconds");

        type("/flpv level get Admin");
        assertTrue(admin.sentMessages.toString().contains("Опыт игрока Admin: 120 (Звание: Капрал)"), admin.sentMessages.toString());
        // The XP is written to player_levels.json under the player's UUID as soon as it changes.
        assertTrue(Files.readString(host.gameDir().resolve("config/flpv/player_levels.json")).contains("\"" + admin.m_20148_() + "\": 120"));

        ServerPlayer other = host.join("Other");
        // A player who joins later gets the whole rank map at login.
        assertEquals(Map.of(admin.m_20148_(), 120), last(other, FLPVRanksSyncPacket.class).ranks(), "ranks sent at login");
        host.leave(other);
    }

    @Test
    void aKillInARunningMatchCountsForBothAndGivesTenXp() {
        // Steps the match through none, starting and running in turn; kills count only in a
        // running match.
        type("/flpv match none");
        type("/flpv match starting");
        type("/flpv match running");
        type("/flpv team set Admin red");
        ServerPlayer vic = host.join("Vic");
        type("/flpv team set Vic blue");
        vic.m_143403_(GameType.ADVENTURE);
        int xp = FLPVLevels.getLevel(admin.m_20148_());
        // The largest float kills in one hit whatever the victim's health.
        vic.m_6469_(new DamageSource(DamageTypes.f_268724_, admin, admin), Float.MAX_VALUE);
        assertEquals(xp + 10, FLPVLevels.getLevel(admin.m_20148_()));
        assertEquals(new FLPVRankXpNotificationPacket(10, "Убийство"), last(admin, FLPVRankXpNotificationPacket.class));
        // Kill and death counts reach the client only through ticks.
        host.tick(20);
        assertEquals(1, FLPVClientData.clientKills);
        assertEquals(0, FLPVClientData.clientDeaths);
        assertEquals(1, last(vic, FLPVSyncStatsPacket.class).deaths());
        // Leaves the match stopped so other tests are not affected.
        type("/flpv match none");
        host.leave(vic);
    }

    @Test
    void xpStaysAtZeroOrAboveAndRanksFollowTheThresholds() {
        type("/flpv level set Admin 50");
        // Only packets sent after this point are checked below.
        int notices = admin.sentPackets.size();
        type("/flpv level remove Admin 80");
        // 50 minus 80 stops at 0 rather than going to -30.
        assertEquals(0, FLPVLevels.getLevel(admin.m_20148_()));
        assertEquals(0, admin.sentPackets.subList(notices, admin.sentPackets.size()).stream()
                .filter(FLPVRankXpNotificationPacket.class::isInstance).count(), "a loss sends no notice");
        assertEquals(0, type("/flpv level add Admin 0"), "at least 1");
        // Each row is XP then expected rank. The rank thresholds are 100, 300, 600, 1000 and 1500;
        // each pair checks both sides of a threshold.
        String[] ranks = {"99 Рядовой", "100 Капрал", "299 Капрал", "300 Сержант", "600 Лейтенант", "999 Лейтенант",
                "1000 Капитан", "1500 Майор", "90000 Майор"};
        for (String row : ranks) {
            String[] xpRank = row.split(" ");
            type("/flpv level set Admin " + xpRank[0]);
            type("/flpv level get Admin");
            String said = admin.sentMessages.get(admin.sentMessages.size() - 1).getString();
            assertTrue(said.endsWith(xpRank[0] + " (Звание: " + xpRank[1] + ")"), said);
        }
        // 450 is halfway from 300 to 600, so the ratio is (450-300)/(600-300) = 0.5. Above 1500 it
        // stays at 1.0.
        assertEquals(0.5f, FLPVLevels.getProgressRatio(450));
        assertEquals(1.0f, FLPVLevels.getProgressRatio(2000));
    }
}
