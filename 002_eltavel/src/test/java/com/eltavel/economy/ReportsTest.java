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
import com.eltavel.client.FLPVAdminReportScreen;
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
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.host.StandInHost;

/** On an integrated server: this JVM's client is first the player who reports, then the admin who answers. */
class ReportsTest {
    static StandInHost host;
    static ServerPlayer rep;
    static ServerPlayer admin;
    static final Minecraft mc = Minecraft.m_91087_();

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("reports")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        // Rep joins first and so is this JVM's client; the admin joins second.
        rep = host.join("Rep");
        admin = host.join("Admin", true);
    }

    /** Draws the open screen; returns each string where it lands on screen. */
    static List<Font.Drawn> drawn() {
        GuiGraphics g = new GuiGraphics();
        host.onClient(() -> mc.f_91080_.m_88315_(g, 0, 0, 0));
        return g.drawn;
    }

    /** Clicks the nth place (from the end when negative) where the screen draws the text, as the mouse handler does. */
    static void click(String text, int nth) {
        List<Font.Drawn> at = drawn().stream().filter(d -> d.text().equals(text)).toList();
        if (at.isEmpty()) throw new AssertionError(text + " not shown in " + drawn());
        // A negative nth counts from the end, so -1 is the last place the text is drawn.
        Font.Drawn d = at.get(nth < 0 ? at.size() + nth : nth);
        // Offsets 2 pixels so the click lands inside the text rather than on its edge.
        double x = d.x() + 2, y = d.y() + 2;
        Screen s = mc.f_91080_;
        // The Forge Pre event is posted first. Because of the ||, the screen's own handler runs
        // only if no listener cancels the event.
        host.onClient(() -> MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, 0)) || s.m_6375_(x, y, 0));
    }

    static void type(String text) {
        // Each character goes to the screen as a typed key with no modifiers, reaching the focused
        // box.
        host.onClient(() -> text.chars().forEach(c -> mc.f_91080_.m_5534_((char) c, 0)));
    }

    /**
     * Action 1 submits a ticket or appends to the open one, with ticket -1. Action 4 takes a
     * ticket, 5 closes it, 6 mutes its sender and 7 needs the sender online.
     */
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
        // Returns the highest id of the player's tickets that are not closed (status 2), as seen
        // in the admin's latest sync, or -1 if there is none.
        return lastSync(admin).tickets().stream().filter(t -> t.sender().equals(p.m_36316_().getName()) && t.status() != 2)
                .mapToInt(ReportData.Ticket::id).max().orElse(-1);
    }

    @Test
    void aPlayerReportsAndAnAdminAnswersVisitsWatchesAndClosesIt() throws Exception {
        // The player's form: the description box has the focus; the empty nick box draws its empty text.
        assertEquals(1, host.type(rep, "/report"));
        assertInstanceOf(FLPVPlayerReportScreen.class, mc.f_91080_);
        String text = "He flies over walls. ".repeat(30).trim(); // 599 of the form's 1000 characters
        type(text);
        // The first empty string drawn is the empty nick box.
        click("", 0);
        type("Villain");
        click("Отправить", 0);
        assertEquals(null, mc.f_91080_);
        // reduce keeps the last element, so this is Rep's newest ticket.
        ReportData.Ticket t = lastSync(admin).tickets().stream().filter(x -> x.sender().equals("Rep")).reduce((a, b) -> b).orElseThrow();
        assertTrue(said(rep).contains("Обращение #" + t.id() + " отправлено"), said(rep));
        assertEquals(List.of("Villain", 0, text), List.of(t.violator(), t.status(), t.message()));

        // Both log out; the admin comes back first and so is this JVM's client now, then the player.
        host.leave(rep);
        host.leave(admin);
        admin = host.join("Admin", true);
        rep = host.join("Rep");
        host.type(admin, "/report");
        assertInstanceOf(FLPVAdminReportScreen.class, mc.f_91080_);
        click("Rep", 0); // its card
        click("", -1); // the reply box, drawn after the search box
        type("On my way");
        click("ОТПРАВИТЬ", 0);
        // Status 1 means taken: the admin's reply took the ticket.
        assertEquals(1, FLPVReportData.activeStatus);
        assertEquals(List.of(text, "On my way"), FLPVReportData.chat.stream().map(ReportData.Msg::text).toList());
        assertTrue(said(rep).contains("взято на обработку администратором Admin"), said(rep));
        click("НА РАССМОТРЕНИИ", 0); // the taken ticket's tab, with its actions

        rep.m_6034_(10, 70, 20);
        click("К ИГРОКУ", 0);
        assertEquals(List.of(10.0, 70.0, 20.0), List.of(admin.m_20185_(), admin.m_20186_(), admin.m_20189_()));
        admin.m_6034_(-5, 64, -5);
        click("ИГРОКА К СЕБЕ", 0);
        assertEquals(List.of(-5.0, 64.0, -5.0), List.of(rep.m_20185_(), rep.m_20186_(), rep.m_20189_()));
        click("СЛЕЖКА ЗА ИГРОКОМ", 0);
        assertEquals(GameType.SPECTATOR, admin.f_8941_.m_9290_());
        assertSame(rep, admin.m_8954_());
        admin.m_9213_(null);

        click("ЗАКРЫТЬ ОБРАЩЕНИЕ", 0);
        assertEquals(2, FLPVReportData.activeStatus);
        report(t.id()).deleteAtMs = System.currentTimeMillis() - 1; // five minutes later
        // The cleanup runs within these 20 ticks once deleteAtMs has passed.
        host.tick(20);
        assertTrue(lastSync(admin).tickets().stream().noneMatch(x -> x.id() == t.id()), "closed tickets are cleaned up");
    }

    @Test
    void newTicketsWaitAMinuteMutedPlayersWaitAnHourAndOnlyAdminsAct() throws Exception {
        ServerPlayer p = host.join("Spammer");
        int id = submit(p, "first");
        // While the ticket is open, a second submit appends to it instead of opening another.
        act(p, 1, -1, "more on the same ticket", "");
        assertEquals(2, report(id).messages.size());
        // Text made only of spaces and § counts as empty.
        act(p, 1, -1, " §§ ", "");
        assertEquals(2, report(id).messages.size(), "empty text is dropped");
        act(p, 5, id, "", "");
        assertEquals(0, report(id).status, "players can't close");

        ServerPlayer second = host.join("Second", true);
        act(admin, 3, id, "mine", "");
        act(second, 4, id, "", "");
        assertEquals("Second", report(id).adminName, "take reassigns");
        act(second, 5, id, "", "");
        // A new ticket within a minute of the last one is refused with a wait message.
        act(p, 1, -1, "again", "");
        assertTrue(said(p).contains("Новое обращение можно создать через"), said(p));
        Map<UUID, Long> last = field("LAST_REPORT");
        // Moves the last report time back 60 seconds so the wait is over without waiting.
        last.put(p.m_20148_(), last.get(p.m_20148_()) - 60_000L);
        int next = submit(p, "again");
        // Ticket ids are consecutive.
        assertEquals(id + 1, next);

        act(admin, 6, next, "", "");
        assertTrue(said(p).contains("заглушены на 1 час"), said(p));
        host.type(p, "/report");
        assertTrue(said(p).matches("(?s).*заглушены ещё на 6[01] мин\\..*"), said(p)); // rounded up: 61 within the same millisecond
        int msgs = report(next).messages.size();
        act(p, 1, -1, "hello?", "");
        // A muted player's messages are not added to the ticket.
        assertEquals(msgs, report(next).messages.size());

        host.leave(p);
        act(admin, 7, next, "", "");
        assertTrue(said(admin).contains("'Spammer' сейчас не в сети"), said(admin));
        host.leave(second);
    }
}
