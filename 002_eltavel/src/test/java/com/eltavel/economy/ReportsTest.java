package com.eltavel.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVPlayerReportScreen;
import com.eltavel.client.FLPVReportData;
import com.eltavel.data.ReportData;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.ReportActionC2SPacket;
import com.eltavel.network.ReportSyncS2CPacket;
import com.eltavel.server.FLPVReports;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Job 31 on an integrated server: this JVM's client is a player who reports; the admins are other clients. */
class ReportsTest {
    static StandInHost host;
    static ServerPlayer rep;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("reports")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        rep = host.join("Rep");
        admin = host.join("Admin", true);
    }

    static void act(ServerPlayer from, int action, int ticket, String text, String extra) {
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(new ReportActionC2SPacket(action, ticket, text, extra)));
    }

    static ReportSyncS2CPacket lastSync(ServerPlayer p) {
        ReportSyncS2CPacket found = null;
        for (Object o : p.sentPackets) if (o instanceof ReportSyncS2CPacket s) found = s;
        return found;
    }

    static String said(ServerPlayer p) {
        return p.sentMessages.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws ReflectiveOperationException {
        Field f = FLPVReports.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    static FLPVReports.Report report(int id) throws ReflectiveOperationException {
        return ReportsTest.<Map<Integer, FLPVReports.Report>>field("REPORTS").get(id);
    }

    /** The player's open ticket, submitted as the report screen does. */
    static int submit(ServerPlayer p, String text) {
        act(p, 1, -1, text, "Villain");
        return lastSync(admin).tickets().stream().filter(t -> t.sender().equals(p.m_36316_().getName()) && t.status() != 2)
                .mapToInt(ReportData.Ticket::id).max().orElse(-1);
    }

    @Test
    void aPlayerReportsAndAnAdminAnswersVisitsWatchesAndClosesIt() throws Exception {
        assertEquals(1, host.type(rep, "/report"));
        assertInstanceOf(FLPVPlayerReportScreen.class, Minecraft.m_91087_().f_91080_);
        int id = submit(rep, "He flies");
        assertTrue(said(rep).contains("Обращение #" + id + " отправлено"), said(rep));
        ReportData.Ticket t = lastSync(admin).tickets().stream().filter(x -> x.id() == id).findFirst().orElseThrow();
        assertEquals(List.of(id, "Rep", "Villain", 0, "He flies"), List.of(t.id(), t.sender(), t.violator(), t.status(), t.message()));

        host.type(admin, "/report");
        assertTrue(lastSync(admin).admin() && lastSync(admin).open());
        act(admin, 2, id, "", "");
        act(admin, 3, id, "On my way", "");
        assertEquals(1, FLPVReportData.activeStatus);
        assertEquals(List.of("He flies", "On my way"), FLPVReportData.chat.stream().map(ReportData.Msg::text).toList());
        assertTrue(said(rep).contains("взято на обработку администратором Admin"), said(rep));

        rep.m_6034_(10, 70, 20);
        act(admin, 7, id, "", "");
        assertEquals(List.of(10.0, 70.0, 20.0), List.of(admin.m_20185_(), admin.m_20186_(), admin.m_20189_()));
        admin.m_6034_(-5, 64, -5);
        act(admin, 8, id, "", "");
        assertEquals(List.of(-5.0, 64.0, -5.0), List.of(rep.m_20185_(), rep.m_20186_(), rep.m_20189_()));
        act(admin, 9, id, "", "");
        assertEquals(GameType.SPECTATOR, admin.f_8941_.m_9290_());
        assertSame(rep, admin.m_8954_());
        admin.m_9213_(null);

        act(admin, 5, id, "", "");
        assertEquals(2, FLPVReportData.activeStatus);
        report(id).deleteAtMs = System.currentTimeMillis() - 1; // five minutes later
        host.tick(20);
        assertTrue(lastSync(admin).tickets().stream().noneMatch(x -> x.id() == id), "closed tickets are cleaned up");
    }

    @Test
    void newTicketsWaitAMinuteMutedPlayersWaitAnHourAndOnlyAdminsAct() throws Exception {
        ServerPlayer p = host.join("Spammer");
        int id = submit(p, "first");
        act(p, 1, -1, "more on the same ticket", "");
        assertEquals(2, report(id).messages.size());
        act(p, 1, -1, " §§ ", "");
        assertEquals(2, report(id).messages.size(), "empty text is dropped");
        act(p, 5, id, "", "");
        assertEquals(0, report(id).status, "players can't close");

        ServerPlayer second = host.join("Second", true);
        act(admin, 3, id, "mine", "");
        act(second, 4, id, "", "");
        assertEquals("Second", report(id).adminName, "take reassigns");
        act(second, 5, id, "", "");
        act(p, 1, -1, "again", "");
        assertTrue(said(p).contains("Новое обращение можно создать через"), said(p));
        Map<UUID, Long> last = field("LAST_REPORT");
        last.put(p.m_20148_(), last.get(p.m_20148_()) - 60_000L);
        int next = submit(p, "again");
        assertEquals(id + 1, next);

        act(admin, 6, next, "", "");
        assertTrue(said(p).contains("заглушены на 1 час"), said(p));
        host.type(p, "/report");
        assertTrue(said(p).contains("заглушены ещё на 60 мин."), said(p));
        int msgs = report(next).messages.size();
        act(p, 1, -1, "hello?", "");
        assertEquals(msgs, report(next).messages.size());

        host.leave(p);
        act(admin, 7, next, "", "");
        assertTrue(said(admin).contains("'Spammer' сейчас не в сети"), said(admin));
        host.leave(second);
    }
}
