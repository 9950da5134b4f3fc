package com.eltavel.map;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapMarker;
import com.eltavel.data.MapMarkerType;
import com.eltavel.data.MarkerTtl;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.ElementDeleteRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVPingPacket;
import com.eltavel.network.FLPVPlacePingPacket;
import com.eltavel.network.MarkerAddPacket;
import com.eltavel.network.MarkerCreateRequestPacket;
import com.eltavel.network.MarkerRemovePacket;
import com.eltavel.network.MarkersSyncPacket;
import com.eltavel.server.FLPVMarkers;
import com.eltavel.server.FLPVServerEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.host.StandInHost;

/**
 * Markers and arrows on the map, and pings, on an integrated server whose op, on
 * the red team, is this JVM's client.
 */
class MarkersPingsTest {
    /**
     * The tests run in any order over this shared state. fresh() resets the elements and the
     * rate-limit map before each one.
     */
    static StandInHost host;
    static ServerPlayer admin, red, blue;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("markers")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        admin = host.join("Admin", true);
        red = host.join("Red");
        blue = host.join("Blue");
        type("/flpv team set Admin red");
        type("/flpv team set Red red");
        type("/flpv team set Blue blue");
    }

    /** Each test starts with no elements and no rate-limit window running. */
    @BeforeEach
    void fresh() throws Exception {
        type("/flpv markers clear");
        passRateLimit();
    }

    static int type(String line) {
        return host.type(admin, line);
    }

    static void send(ServerPlayer from, Object packet) {
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static void marker(ServerPlayer from, String name, int ttl) {
        send(from, new MarkerCreateRequestPacket(MapMarkerType.DANGER, 10, 20, name, ttl));
    }

    static long count(ServerPlayer p, Class<?> type) {
        return p.sentPackets.stream().filter(type::isInstance).count();
    }

    /** The 1.5 s between two placements of one player pass. */
    static void passRateLimit() throws Exception {
        ((Map<?, ?>) field(FLPVMarkers.class, "LAST_PLACEMENT_TIME").get(null)).clear();
    }

    /**
     * This reaches private static fields of the mod by name, so a renamed field fails here at run
     * time.
     */
    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Draws a frame with the mouse at (x, y): the text and textures drawn, in screen units. */
    static List<Font.Drawn> frame(double x, double y) {
        GuiGraphics g = new GuiGraphics();
        // The font's drawn list is shared between frames, so it is emptied first. The result holds
        // this frame's text, followed by the textures drawn through g.
        Minecraft.m_91087_().f_91062_.drawn.clear();
        host.onClient(() -> host.client().events().renderFrame(g, (int) x, (int) y, 0));
        return java.util.stream.Stream.concat(Minecraft.m_91087_().f_91062_.drawn.stream(), g.drawn.stream()).toList();
    }

    /** The mouse goes to (x, y) and presses the button there, as the mouse handler hands it to the screen. */
    static void click(double x, double y, int button) {
        frame(x, y);
        Screen s = Minecraft.m_91087_().f_91080_;
        host.onClient(() -> {
            // Forge's post returns true when a listener cancels the event. Only then does the
            // screen not get the press.
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button))) s.m_6375_(x, y, button);
        });
    }

    /** Right-clicks the map at (x, y) from its top-left corner and picks the context menu's item. */
    static void mapMenu(Font.Drawn map, int x, int y, String item) {
        click(map.x() + x, map.y() + y, 1);
        // The menu item is found by its text in a fresh frame, and the click lands 2 units inside
        // its top-left corner. orElseThrow fails the test if the item is not drawn.
        Font.Drawn at = frame(0, 0).stream().filter(d -> d.text().equals(item)).findFirst().orElseThrow();
        click(at.x() + 2, at.y() + 2, 0);
    }

    static void key(int code) {
        host.onClient(() -> Minecraft.m_91087_().f_91080_.m_7933_(code, 0, 0));
    }

    @Test
    void markersAndArrowsGoToTheTeamAndDeletionsToEveryone() throws Exception {
        // The client's player (Admin, red, an op) opens the map with M and right-clicks it.
        host.onClient(() -> Minecraft.m_91087_().m_91152_(null));
        KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_M));
        host.tick();
        // The map is found by drawn text containing "map". Every offset below is measured from its
        // top-left corner.
        Font.Drawn map = frame(0, 0).stream().filter(d -> d.text().contains("map")).findFirst().orElseThrow();
        long blueAdds = count(blue, MarkerAddPacket.class), redAdds = count(red, MarkerAddPacket.class);
        mapMenu(map, 150, 40, "ПОСТАВИТЬ МАРКЕР «ОПАСНОСТЬ»");
        // The name is typed in lower case, and the assertion below expects it in upper case.
        host.onClient(() -> "мины".chars().forEach(c -> Minecraft.m_91087_().f_91080_.m_5534_((char) c, 0)));
        key(GLFW.GLFW_KEY_ENTER);
        MapMarker m = FLPVClientData.markers().get(0);
        assertEquals(List.of("МИНЫ", "Admin"), List.of(m.name(), m.owner()));
        assertEquals(redAdds + 1, count(red, MarkerAddPacket.class));
        assertEquals(blueAdds, count(blue, MarkerAddPacket.class), "the other team does not see it");

        // Without this reset, the arrow would fall inside Admin's 1.5 s window and be refused.
        passRateLimit();
        mapMenu(map, 40, 40, "НАРИСОВАТЬ СТРЕЛКУ");
        // The arrow runs from (40, 40) to (100, 100). The deletion below right-clicks (70, 70),
        // its midpoint.
        click(map.x() + 40, map.y() + 40, 0);
        click(map.x() + 100, map.y() + 100, 0);
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(2, FLPVClientData.lines().get(0).points().size());

        // Blue neither owns the marker nor is on its team.
        send(blue, new ElementDeleteRequestPacket(m.id(), false));
        assertEquals(1, FLPVClientData.markers().size(), "another team's marker is not deleted");
        long blueRemoves = count(blue, MarkerRemovePacket.class);
        // (150, 40) is where the marker was placed.
        mapMenu(map, 150, 40, "УДАЛИТЬ МЕТКУ");
        assertTrue(FLPVClientData.markers().isEmpty());
        assertEquals(blueRemoves + 1, count(blue, MarkerRemovePacket.class));
        type("/flpv team set Admin blue"); // an admin deletes any team's line
        mapMenu(map, 70, 70, "УДАЛИТЬ МЕТКУ");
        assertTrue(FLPVMarkers.lines().isEmpty());
        type("/flpv team set Admin red");
    }

    @Test
    void placingNeedsAPlayableTeamAValidTtlAndOnePlacementPerWindow() {
        ServerPlayer lone = host.join("Lone");
        marker(lone, "x", 0);
        assertEquals(0, FLPVMarkers.getMarkerCount("Lone"), "no team");
        // A ttl of 99 is refused and does not start the window. "a" starts the window, so "b",
        // sent inside the same 1.5 s, is refused.
        marker(red, "x", 99);
        marker(red, "a", 0);
        marker(red, "b", 0);
        assertEquals(1, FLPVMarkers.getMarkerCount("red"), "a bad ttl is refused without using the window; then one per 1.5 s");
        host.leave(lone);
    }

    @Test
    void banClearsThePlayersElementsAndStopsPlacingAndReceiving() throws Exception {
        marker(red, "a", 0);
        marker(admin, "b", 0);
        type("/flpv markers ban Red");
        assertEquals(List.of("b"), FLPVClientData.markers().stream().map(MapMarker::name).toList());
        // The last packet Red got is an empty full sync.
        assertEquals(new MarkersSyncPacket(List.of(), List.of()), red.sentPackets.get(red.sentPackets.size() - 1));
        passRateLimit();
        long redAdds = count(red, MarkerAddPacket.class);
        // Red is banned, so its own marker is refused. Admin's "d" is placed, but Red, still on
        // the red team, does not receive it.
        marker(red, "c", 0);
        marker(admin, "d", 0);
        assertEquals(0, FLPVMarkers.getMarkerCount("Red"));
        assertEquals(redAdds, count(red, MarkerAddPacket.class), "a banned teammate gets no new markers");

        type("/flpv markers unban Red");
        passRateLimit();
        marker(red, "e", 0);
        assertEquals(1, FLPVMarkers.getMarkerCount("Red"));
        type("/flpv markers clear_player Red");
        // Only Red's "e" goes; the markers of the other players stay.
        assertEquals(List.of("b", "d"), FLPVClientData.markers().stream().map(MapMarker::name).toList());
        type("/flpv markers clear");
        assertTrue(FLPVMarkers.markers().isEmpty());
        assertTrue(FLPVClientData.markers().isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    void expiredElementsArePrunedEachSecondEverywhere() throws Exception {
        marker(red, "short", MarkerTtl.TWO_MINUTES.ordinal());
        passRateLimit();
        marker(red, "forever", MarkerTtl.FOREVER.ordinal());
        MapMarker m = FLPVMarkers.markers().get(0);
        ((Map<UUID, MapMarker>) field(FLPVMarkers.class, "MARKERS").get(null)).put(m.id(),
                new MapMarker(m.id(), m.x(), m.z(), m.type(), m.name(), m.owner(), m.team(), System.currentTimeMillis() - 1));
        // Zeroing lastPrune makes the next tick prune at once instead of up to a second later.
        field(FLPVServerEvents.class, "lastPrune").setLong(null, 0L);
        host.tick();
        assertEquals(List.of("forever"), FLPVMarkers.markers().stream().map(MapMarker::name).toList());
        assertEquals(m.id(), ((MarkerRemovePacket) blue.sentPackets.stream().filter(MarkerRemovePacket.class::isInstance)
                .reduce((a, b) -> b).orElseThrow()).id(), "the removal goes to everyone");
    }

    @Test
    void aPingGoesToTheSenderAndItsTeammatesOnly() {
        // The client's own player presses the ping key looking down at a block the server holds.
        admin.m_143403_(GameType.ADVENTURE);
        admin.m_6034_(0.5, 64, 0.5);
        admin.m_146926_(90);
        // Looking straight down from (0.5, 64, 0.5), the player hits the top of this stone, so the
        // ping lands at y 64.
        admin.m_284548_().m_7731_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_(), 3);
        host.tick();
        Minecraft.m_91087_().m_91152_(null);
        KeyMapping.m_90835_(InputConstants.Type.MOUSE.m_84895_(GLFW.GLFW_MOUSE_BUTTON_3));
        host.tick();
        FLPVClientData.Ping ping = FLPVClientData.getActivePings().get(0);
        assertEquals(List.of("Admin", 0.5, 64.0), List.of(ping.senderName, ping.x, ping.y));
        List<String> drawn = frame(0, 0).stream().map(Font.Drawn::text).toList();
        assertTrue(java.util.Collections.indexOfSubList(drawn, List.of("0,0m", "◆", "Admin")) >= 0, "its label in the world: " + drawn);
        assertEquals(1, count(red, FLPVPingPacket.class));
        assertEquals(0, count(blue, FLPVPingPacket.class));

        // Blue's ping reaches only Blue. The red client still holds just Admin's ping.
        send(blue, new FLPVPlacePingPacket(1, 2, 3));
        assertEquals(1, count(blue, FLPVPingPacket.class));
        assertEquals(1, FLPVClientData.getActivePings().size(), "not to the other team");
        // Neither joiner has a team.
        ServerPlayer lone = host.join("Lone2"), other = host.join("Lone3");
        send(lone, new FLPVPlacePingPacket(1, 2, 3));
        assertEquals(1, count(lone, FLPVPingPacket.class));
        assertEquals(0, count(other, FLPVPingPacket.class), "no team: only back to the sender");
    }
}
