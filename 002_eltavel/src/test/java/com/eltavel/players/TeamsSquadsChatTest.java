package com.eltavel.players;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVAuthScreen;
import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVMainMenuScreen;
import com.eltavel.client.FLPVTeamSelectScreen;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVSquadMember;
import com.eltavel.data.FLPVSquadSnapshot;
import com.eltavel.data.FLPVTeam;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVAuthStatusPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.KitSelectRequestPacket;
import com.eltavel.network.SquadActionRequestPacket;
import com.eltavel.network.SquadActionRequestPacket.Action;
import com.eltavel.network.SquadSyncPacket;
import com.eltavel.network.TeamSelectRequestPacket;
import com.eltavel.network.TeamSyncPacket;
import com.eltavel.network.UniformSyncPacket;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVSquads;
import com.eltavel.server.FLPVTeams;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;
import standin.host.StandInHost;

/** On an integrated server: teams, squads and chat routing. */
class TeamsSquadsChatTest {
    static StandInHost host;
    static ServerPlayer alex;

    @BeforeAll
    static void start() {
        // Dist.CLIENT gives an integrated server, where the client's player is logged in without a
        // password.
        host = StandInHost.create(Dist.CLIENT, Paths.get("teams")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        // Alex is an op. The team commands below need that, and so does the "[Admin]" prefix.
        alex = host.join("Alex", true);
    }

    @BeforeEach
    void freshMatch() {
        // Every test starts from a team reset issued by the op.
        host.type(alex, "/flpv team reset");
    }

    static void send(ServerPlayer p, Object packet) {
        host.asClient(p, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static ServerPlayer joinTeam(String name, FLPVTeam team) {
        ServerPlayer p = host.join(name);
        send(p, new TeamSelectRequestPacket(team));
        return p;
    }

    /**
     * Returns the newest packet of that type the player was sent, or null if there was none.
     */
    static <T> T last(ServerPlayer p, Class<T> type) {
        T found = null;
        for (Object o : p.sentPackets) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    static List<String> names(FLPVSquadSnapshot s) {
        return s.members().stream().map(FLPVSquadMember::name).collect(Collectors.toList());
    }

    static List<String> said(ServerPlayer p) {
        return p.sentMessages.stream().map(Component::getString).collect(Collectors.toList());
    }

    @Test
    void anIntegratedServerLetsThePlayerInStraightToTheTeamScreen() {
        assertTrue(FLPVAuthStorage.isAuthenticated(alex.m_20148_()));
        assertTrue(FLPVClientData.authenticated);
        host.tick();
        assertInstanceOf(FLPVTeamSelectScreen.class, Minecraft.m_91087_().f_91080_);
        // The count of each side comes from the client's tab list and scoreboard teams, as the server's packets fill them.
        ServerPlayer bob = joinTeam("Bob", FLPVTeam.RED);
        host.tick();
        List<String> shown = frame(0, 0).stream().map(Font.Drawn::text).toList();
        // Only Bob has a team after the reset, so one side shows 1 and the other 0.
        assertTrue(shown.containsAll(List.of("1 игроков", "0 игроков")), shown.toString());
        host.type(alex, "/flpv team clear Bob");
        host.leave(bob);
    }

    @Test
    void theLoginScreenSendsTheTypedPasswordAndClosesWhenAccepted() {
        // The account exists but Alex is marked as not logged in, so the next client tick shows
        // the login form.
        FLPVAuthStorage.register("Alex", "pw");
        FLPVAuthStorage.setAuthenticated(alex.m_20148_(), false);
        FLPVClientData.authenticated = false;
        host.tick();
        FLPVAuthScreen screen = assertInstanceOf(FLPVAuthScreen.class, Minecraft.m_91087_().f_91080_);
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> alex), new FLPVAuthStatusPacket(true));
        assertTrue(frame(0, 0).stream().anyMatch(d -> d.text().equals("Аккаунт: Alex")), "the session's account is the client's player");

        // "px" is the wrong password. Enter sends it.
        typeIn("px", GLFW.GLFW_KEY_ENTER);
        assertFalse(FLPVClientData.authenticated);
        assertSame(screen, Minecraft.m_91087_().f_91080_, "a wrong password keeps the form");

        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> alex), new FLPVAuthStatusPacket(true));
        typeIn("pw", GLFW.GLFW_KEY_ENTER);
        assertTrue(FLPVAuthStorage.isAuthenticated(alex.m_20148_()));
        assertTrue(FLPVClientData.authenticated);
        assertInstanceOf(FLPVTeamSelectScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void choosingATeamSetsItOnceAndSyncsTeamUniformAndTabList() {
        send(alex, new TeamSelectRequestPacket(FLPVTeam.RED));
        assertEquals(FLPVTeam.RED, FLPVTeams.teamOf(alex));
        assertEquals(FLPVTeam.RED, FLPVClientData.localTeam());
        assertTrue(last(alex, UniformSyncPacket.class).uniforms().get(alex.m_20148_()).startsWith("vsrf_"));
        assertEquals("00_flpva_r", alex.m_36329_().m_83500_(alex.m_6302_()).m_5758_());
        assertTrue(alex.m_8957_().getString().startsWith("[Admin] [Красные] "), alex.m_8957_().getString());

        send(alex, new TeamSelectRequestPacket(FLPVTeam.BLUE));
        // A second choice is ignored, and the kept team is synced back to the client.
        assertEquals(FLPVTeam.RED, FLPVTeams.teamOf(alex), "a chosen team is kept");
        assertEquals(new TeamSyncPacket(FLPVTeam.RED), last(alex, TeamSyncPacket.class));
    }

    @Test
    void teamCommandsSetGetClearAndReset() {
        ServerPlayer bob = host.join("Bob");
        assertEquals(1, host.type(alex, "/flpv team set Bob blue"));
        assertEquals(FLPVTeam.BLUE, FLPVTeams.teamOf(bob));
        assertEquals(new TeamSyncPacket(FLPVTeam.BLUE), last(bob, TeamSyncPacket.class));
        assertEquals(1, host.type(alex, "/flpv team get Bob"));
        assertEquals("FLPV team for Bob: blue", said(alex).get(said(alex).size() - 1));

        host.type(alex, "/flpv team clear Bob");
        assertEquals(FLPVTeam.NONE, FLPVTeams.teamOf(bob));
        // Clearing a player's team makes them a spectator again.
        assertEquals(GameType.SPECTATOR, bob.f_8941_.m_9290_());
        // get fails with 0 once the player has no team.
        assertEquals(0, host.type(alex, "/flpv team get Bob"));

        host.type(alex, "/flpv team set Bob red");
        host.type(alex, "/flpv team reset");
        assertEquals(FLPVTeam.NONE, FLPVTeams.teamOf(bob));
        // A non-op gets 0.
        assertEquals(0, host.type(bob, "/flpv team reset"), "team commands are for admins");
        host.leave(bob);
    }

    /** Clicks where the open screen draws the text, as the mouse handler does: the Pre event, then the screen. */
    static void click(String text) {
        Minecraft mc = Minecraft.m_91087_();
        Font.Drawn d = frame(0, 0).stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not shown in " + frame(0, 0)));
        // The click lands 2 pixels inside the text's drawn origin. The frame is rendered once with
        // the mouse there, so hover state matches the click.
        double x = d.x() + 2, y = d.y() + 2;
        frame(x, y);
        Screen s = mc.f_91080_;
        host.onClient(() -> {
            // If a listener cancels the Pre event, the screen never sees the click, as with the
            // real mouse handler.
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, 0))) s.m_6375_(x, y, 0);
        });
    }

    static List<Font.Drawn> frame(double x, double y) {
        Minecraft mc = Minecraft.m_91087_();
        // Cleared before rendering so the list holds only this frame's text.
        mc.f_91062_.drawn.clear();
        host.onClient(() -> host.client().events().renderFrame(new GuiGraphics(), (int) x, (int) y, 0));
        return List.copyOf(mc.f_91062_.drawn);
    }

    static void typeIn(String text, int key) {
        Screen s = Minecraft.m_91087_().f_91080_;
        host.onClient(() -> text.chars().forEach(c -> s.m_5534_((char) c, 0)));
        // A key of 0 types the text without pressing any key.
        if (key != 0) host.onClient(() -> s.m_7933_(key, 0, 0));
    }

    /** Alex, the client's player, runs squads through the main menu; the others send as their clients would. */
    @Test
    void squadsFromTheMainMenuJoinLeaveCreateKickCloseRenameTransfer() {
        ServerPlayer lead = joinTeam("Lead", FLPVTeam.BLUE);
        ServerPlayer mate = joinTeam("Mate", FLPVTeam.BLUE);
        ServerPlayer third = joinTeam("Third", FLPVTeam.BLUE);
        send(alex, new TeamSelectRequestPacket(FLPVTeam.BLUE));
        send(lead, new SquadActionRequestPacket(Action.CREATE, "Alpha"));
        // Creating a squad gives its leader the command kit.
        assertEquals("КОМАНДИР", FLPVKits.selectionOf(lead).kitName(), "the leader takes the command kit");
        host.onClient(() -> Minecraft.m_91087_().m_91152_(new FLPVMainMenuScreen()));

        // Clicking a leader's shown name joins that squad. Members are listed in joining order.
        click("LEAD");
        assertEquals(List.of("Lead", "Alex"), names(last(lead, SquadSyncPacket.class).snapshot()));
        click("ПОКИНУТЬ ОТРЯД");
        assertEquals(List.of("Lead"), names(last(lead, SquadSyncPacket.class).snapshot()));

        click("НАЗВАНИЕ ОТРЯДА...");
        typeIn("Bravo", GLFW.GLFW_KEY_ENTER);
        // Index 1, because Lead's Alpha comes first in the list Mate sees.
        assertEquals("Bravo", last(mate, SquadSyncPacket.class).snapshot().availableSquads().get(1).customName());
        // JOIN names the squad by its leader's name.
        send(mate, new SquadActionRequestPacket(Action.JOIN, "Alex"));
        send(third, new SquadActionRequestPacket(Action.JOIN, "Alex"));
        click("ВЫГНАТЬ ИЗ ОТРЯДА");
        // The first click opens the kick choice and the second confirms it. The check below shows
        // Mate was the one removed.
        click("ВЫГНАТЬ");
        assertNull(FLPVSquads.getLeaderUuid(mate.m_20148_()));
        click("ЗАКРЫТЬ ОТРЯД");
        assertTrue(last(alex, SquadSyncPacket.class).snapshot().closed());
        send(mate, new SquadActionRequestPacket(Action.JOIN, "Alex"));
        assertNull(FLPVSquads.getLeaderUuid(mate.m_20148_()), "a closed squad takes nobody");
        click("ПОМЕНЯТЬ НАЗВАНИЕ ОТРЯДА");
        // Typed without Enter. The confirm button sends it.
        typeIn("Charlie", 0);
        click("ПОДТВЕРДИТЬ");
        assertEquals("Charlie", last(third, SquadSyncPacket.class).snapshot().customName());

        click("ПЕРЕДАТЬ ПРАВА НА ОТРЯД");
        click("ОТДАТЬ ОТРЯД");
        assertTrue(FLPVSquads.isLeader(third.m_20148_()));
        // The command kit follows leadership, and Alex falls back to the default role.
        assertEquals("Штурмовик", FLPVKits.selectionOf(alex).kitName(), "the command kit goes with leadership");
        send(third, new SquadActionRequestPacket(Action.LEAVE, ""));
        // The squad is disbanded, so Alex has no leader and the synced member list is empty.
        assertNull(FLPVSquads.getLeaderUuid(alex.m_20148_()), "a leader leaving disbands the squad");
        assertTrue(last(alex, SquadSyncPacket.class).snapshot().members().isEmpty());
        host.onClient(() -> Minecraft.m_91087_().m_91152_(null));
        for (ServerPlayer p : List.of(lead, mate, third)) host.leave(p);
    }

    /** Alex's open main menu sees a teammate's pick; a role past its team limit is refused by the server. */
    @Test
    void anOpenMenuSeesTeammatesPicksAndTheServerHoldsRoleLimits() {
        ServerPlayer rival = joinTeam("Rival", FLPVTeam.RED);
        ServerPlayer third = joinTeam("Third", FLPVTeam.RED);
        send(alex, new TeamSelectRequestPacket(FLPVTeam.RED));
        host.onClient(() -> Minecraft.m_91087_().m_91152_(new FLPVMainMenuScreen()));

        send(rival, new KitSelectRequestPacket(FLPVKitBranch.RECON, "Снайпер"));
        // The server pushes new kit counts to a menu that is already open.
        assertEquals(1, FLPVClientData.kitCounts().get("Снайпер"), "the open menu got the new counts");

        // One sniper in a team of three is the limit: Alex keeps the previous role, which is sent back.
        send(alex, new KitSelectRequestPacket(FLPVKitBranch.RECON, "Снайпер"));
        assertEquals("Штурмовик", FLPVKits.selectionOf(alex).kitName());
        assertEquals("Штурмовик", FLPVClientData.kit().kitName());
        // The artillery cell sends the kit files' spelling, which the branch and the limits know too.
        send(alex, new KitSelectRequestPacket(FLPVKitBranch.ENGINEERING, "Артилерист"));
        assertEquals("Артилерист", FLPVKits.selectionOf(alex).kitName());
        assertEquals(1, FLPVClientData.kitCounts().get("Артилерист"));
        host.onClient(() -> Minecraft.m_91087_().m_91152_(null));
        for (ServerPlayer p : List.of(rival, third)) host.leave(p);
    }

    @Test
    void squadRulesTeamsNamesAndMembership() {
        ServerPlayer none = host.join("Nobody");
        send(none, new SquadActionRequestPacket(Action.CREATE, "Zed"));
        // A player with no team cannot create a squad.
        assertNull(FLPVSquads.getLeaderUuid(none.m_20148_()), "no squad without a team");

        ServerPlayer blue = joinTeam("BlueOne", FLPVTeam.BLUE);
        ServerPlayer red = joinTeam("RedOne", FLPVTeam.RED);
        ServerPlayer red2 = joinTeam("RedTwo", FLPVTeam.RED);
        send(blue, new SquadActionRequestPacket(Action.CREATE, "Alpha"));
        send(red, new SquadActionRequestPacket(Action.JOIN, "BlueOne"));
        assertNull(FLPVSquads.getLeaderUuid(red.m_20148_()), "no joining the other side's squad");
        send(red, new SquadActionRequestPacket(Action.CREATE, "alpha"));
        // "alpha" clashes with "Alpha", so names are compared regardless of case. The squad is
        // still created, but with an empty name.
        assertEquals("", last(red, SquadSyncPacket.class).snapshot().customName(), "a taken name is not given");
        send(red, new SquadActionRequestPacket(Action.RENAME, "  Longer name "));
        // Leading spaces go and the result is cut: "  Longer name " ends up as the seven
        // characters "Longer ".
        assertEquals("Longer ", last(red, SquadSyncPacket.class).snapshot().customName());
        send(red2, new SquadActionRequestPacket(Action.RENAME, "Mine"));
        send(red2, new SquadActionRequestPacket(Action.KICK, "RedOne"));
        assertTrue(FLPVSquads.isLeader(red.m_20148_()), "only the leader renames or kicks");
        // RedTwo's rename and kick did nothing, so RedOne's squad, still first in the list, keeps
        // its name.
        assertEquals("Longer ", last(red2, SquadSyncPacket.class).snapshot().availableSquads().get(0).customName());
        for (ServerPlayer p : List.of(none, blue, red, red2)) host.leave(p);
    }

    @Test
    void chatGoesGlobalSquadFactionOrLocal() {
        ServerPlayer red = joinTeam("Red1", FLPVTeam.RED);
        ServerPlayer mate = joinTeam("Red2", FLPVTeam.RED);
        ServerPlayer blue = joinTeam("Blue1", FLPVTeam.BLUE);
        send(red, new SquadActionRequestPacket(Action.CREATE, ""));
        send(mate, new SquadActionRequestPacket(Action.JOIN, "Red1"));
        // Blue1 is moved 61 blocks off along one axis, so the local line does not reach it.
        blue.m_6034_(red.m_20185_() + 61, red.m_20186_(), red.m_20189_());

        // "=" is global, "@" squad, "!" faction and no prefix local. Mate is in the same squad and
        // faction and nearby, so Mate gets all four in order.
        host.type(red, "=hi all");
        host.type(red, "@hi squad");
        host.type(red, "!hi side");
        host.type(red, "hi near");
        assertEquals(List.of("§6[ГЛОБАЛ] §c| §7Red1: §fhi all", "§b[ОТРЯД] §c| §7Red1: §fhi squad",
                "§c[ФРАКЦИЯ] §c| §7Red1: §fhi side", "§a[ЛОКАЛ] §c| §7Red1: §fhi near"), said(mate));
        assertEquals(List.of("§6[ГЛОБАЛ] §c| §7Red1: §fhi all"), said(blue));

        host.type(blue, "@anyone?");
        // Squad chat with no squad only gets an error back to the sender.
        assertEquals("§cВы не состоите в отряде!", said(blue).get(said(blue).size() - 1));
        for (ServerPlayer p : List.of(red, mate, blue)) host.leave(p);
    }
}
