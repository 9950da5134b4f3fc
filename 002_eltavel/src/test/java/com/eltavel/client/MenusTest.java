package com.eltavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.List;

import com.eltavel.FLPV;
import com.eltavel.client.gui.FLPVRadialMenuScreen;
import com.eltavel.client.gui.menu.FLPVFaqScreen;
import com.eltavel.client.gui.menu.FLPVInventoryScreen;
import com.eltavel.client.gui.menu.FLPVPlayScreen;
import com.eltavel.client.gui.menu.FLPVSelectWorldScreen;
import com.eltavel.client.gui.menu.FLPVShopScreen;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVAuthStatusPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.GiveUpRequestPacket;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.explosives.Explosives;
import com.eltavel.server.FLPVTeams;
import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;
import standin.host.StandInHost;

/** Title and menus out of the world, then team select, main menu, keys and match end in it. */
class MenusTest {
    static StandInHost host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("menus")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        mc = host.client().minecraft();
    }

    /** Draws one frame with the mouse at (x, y) and returns the text the fonts drew and the textures drawn. */
    static List<Font.Drawn> frame(float x, float y) {
        mc.f_91062_.drawn.clear();
        GuiGraphics g = new GuiGraphics();
        host.onClient(() -> host.client().events().renderFrame(g, (int) x, (int) y, 0));
        mc.f_91062_.drawn.addAll(g.drawn);
        return List.copyOf(mc.f_91062_.drawn);
    }

    static List<String> shown() {
        return frame(0, 0).stream().map(Font.Drawn::text).toList();
    }

    /** Clicks the text the open screen draws, as the mouse handler does: the Pre event, then the screen. */
    static void click(String text) {
        click(text, 0);
    }

    /** Clicks the nth place (from the end when negative) where the text is drawn. */
    static void click(String text, int nth) {
        List<Font.Drawn> at = frame(0, 0).stream().filter(t -> t.text().equals(text)).toList();
        if (at.isEmpty()) throw new AssertionError(text + " not shown in " + shown());
        Font.Drawn d = at.get(nth < 0 ? at.size() + nth : nth);
        double x = d.x() + 2, y = d.y() + 2;
        frame((float) x, (float) y);
        Screen screen = mc.f_91080_;
        host.onClient(() -> {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0))) screen.m_6375_(x, y, 0);
        });
    }

    static void open(Screen screen) {
        host.onClient(() -> mc.m_91152_(screen));
    }

    static void type(String text) {
        host.onClient(() -> text.chars().forEach(c -> mc.f_91080_.m_5534_((char) c, 0)));
    }

    static void press(int key) {
        KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(key));
        host.tick();
    }

    @Test
    void titleScreenTabsAndLoadingScreensOutOfTheWorld() {
        open(null);
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);
        open(new JoinMultiplayerScreen(null));
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);

        click("ИНВЕНТАРЬ");
        assertInstanceOf(FLPVInventoryScreen.class, mc.f_91080_);
        click("МАГАЗИН");
        assertInstanceOf(FLPVShopScreen.class, mc.f_91080_);
        assertTrue(shown().contains("МАГАЗИН В РАЗРАБОТКЕ"), shown().toString());
        click("FAQ");
        assertInstanceOf(FLPVFaqScreen.class, mc.f_91080_);
        click("РАЦИЯ ОТРЯДА (КЛАВИША B)");
        assertTrue(shown().stream().anyMatch(l -> l.startsWith("• НАЗНАЧЕНИЕ: ПЕРЕДАЧА ГОЛОСА")), "the answer opens");
        click("ИГРАТЬ");
        assertInstanceOf(FLPVPlayScreen.class, mc.f_91080_);
        click("ОДИНОЧНАЯ ИГРА");
        assertInstanceOf(FLPVSelectWorldScreen.class, mc.f_91080_);
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);
        // Escape on the title screen does not close it but asks before quitting.
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);
        assertTrue(shown().contains("ВЫХОД ИЗ ИГРЫ"), shown().toString());
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));

        // Play, the first card, the main IP: the connect screen, drawn by the loading renderer; Cancel goes back.
        click("ИГРАТЬ");
        click("ИГРАТЬ");
        click("ОСНОВНОЙ IP");
        ConnectScreen connecting = assertInstanceOf(ConnectScreen.class, mc.f_91080_);
        assertTrue(shown().contains("ПОДКЛЮЧЕНИЕ К СЕРВЕРУ..."));
        click("ОТМЕНА");
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);
        assertTrue(connecting.aborted(), "the connection attempt is called off");

        open(new LevelLoadingScreen(Component.m_237113_("x")));
        assertTrue(shown().contains("ЗАГРУЗКА МИРА..."));
        open(new DisconnectedScreen(null, Component.m_237113_("x"), Component.m_237113_("Timed out")));
        assertTrue(shown().containsAll(List.of("ОШИБКА ПОДКЛЮЧЕНИЯ", "TIMED OUT")), shown().toString());
        click("В ГЛАВНОЕ МЕНЮ");
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);

        // The access guard keeps pack and mod-list screens from opening.
        Screen title = mc.f_91080_;
        open(new PackSelectionScreen(Component.m_237113_("packs")));
        open(new ModListScreen());
        assertEquals(title, mc.f_91080_);
    }

    @Test
    void fontMeasuresWrapsAndDrawsAtItsSize() {
        FLPVFont font = FLPVFont.get(18);
        assertEquals(18, font.getLineHeight());
        assertEquals(36, font.width("abc"));
        assertEquals(18.0F, FLPVFont.get(13.5F).getWidth("ab"));
        assertEquals(List.of("aa bb", "cc", "", "averylongword", "d"), font.wrap("aa bb cc\n\naverylongword d", 60));
        // The pixel font keeps whole multiples of the glyph grid.
        assertEquals(9, FLPVFont.getPixel(13).getLineHeight());
        mc.f_91062_.drawn.clear();
        font.drawCentered(new PoseStack(), "abc", 100, 10, -1);
        assertEquals(new Font.Drawn("abc", 82, 10), mc.f_91062_.drawn.get(0));
    }

    static class ModListScreen extends Screen {
        ModListScreen() {
            super(Component.m_237113_("mods"));
        }
    }

    @Test
    void inTheWorldTeamSelectMainMenuKeysRadialAndMatchEnd() {
        ServerPlayer player = host.join("Alex");
        ServerPlayer admin = host.join("Admin", true);
        // The integrated server logs its player in at once; a dedicated one leaves the client unauthenticated
        // and sends the status: the auth screen is forced until the login succeeds, then team select opens.
        FLPVClientData.authenticated = false;
        host.tick();
        assertInstanceOf(FLPVAuthScreen.class, mc.f_91080_);
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FLPVAuthStatusPacket(false));
        type("secret");
        click("Повторите пароль");
        type("secrex");
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertTrue(shown().contains("§cПароли не совпадают!"));
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_BACKSPACE, 0, 0));
        type("t");
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0));
        assertTrue(FLPVAuthStorage.isRegistered("Alex") && FLPVClientData.authenticated);
        assertInstanceOf(FLPVTeamSelectScreen.class, mc.f_91080_);
        click("ВЫБРАТЬ КОМАНДУ");
        click("ПОДТВЕРДИТЬ");
        assertEquals(FLPVTeam.RED, FLPVTeams.teamOf(player));
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);
        assertTrue(shown().containsAll(List.of("ВЫБОР ОТРЯДА", "ВЫБОР РОЛИ", "ВЫБОР СПАВНА", "СОЗДАТЬ ОТРЯД")));
        // Name and create a squad; as its leader take the command role (the first icon) and spawn at the base.
        click("НАЗВАНИЕ ОТРЯДА...");
        type("Alpha");
        click("СОЗДАТЬ");
        assertTrue(shown().contains("НЕДОСТУПНЫЙ КИТ"));
        click("flpv:textures/gui/icons/ic16.png");
        click("СПАВН");
        assertEquals("КОМАНДИР", FLPVClientData.kit().kitName());
        assertTrue(!player.m_5833_() && mc.f_91080_ == null, "spawned, the menu closed");
        host.tick();
        // Sprinting for 200 ticks uses 24 of the 40 stamina, so the sprint goes on.
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_W), true);
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_LEFT_CONTROL), true);
        host.tick(200);
        assertTrue(mc.f_91074_.m_20142_(), "still sprinting");
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_W), false);
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_LEFT_CONTROL), false);

        // M, H and the radial menu's map open the main menu again; Escape closes it in the world.
        press(GLFW.GLFW_KEY_M);
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertEquals(null, mc.f_91080_);
        press(GLFW.GLFW_KEY_H);
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        // The radial menu (Y): a squad leader's attack order on point A reaches the team; then its map.
        press(GLFW.GLFW_KEY_Y);
        click("ДАТЬ ЦЕЛЬ");
        click("АТАКОВАТЬ");
        click("ТОЧКА A");
        assertEquals("attack A", FLPVClientData.activeLeaderOrderAction + " " + FLPVClientData.activeLeaderOrderPoint);
        for (int i = 0; i < 6; i++) frame(0, 0);
        assertEquals(null, mc.f_91080_, "closed after its fade-out");
        press(GLFW.GLFW_KEY_Y);
        assertInstanceOf(FLPVRadialMenuScreen.class, mc.f_91080_);
        click("КАРТА");
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);
        // In the world the top bar's play tab is the deployment screen.
        click("FAQ");
        click("РАЗВЕРТЫВАНИЕ");
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);

        // A death (the knock-down given up): the server makes Alex a spectator, the client's game mode follows
        // and its tick brings the main menu back.
        host.onClient(() -> mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        player.m_6469_(player.m_269291_().m_269264_(), 100.0F);
        // The heartbeat's start is tried once a knock-down: where it can't start, no error each tick.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            host.tick(3);
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().split("powershell", -1).length <= 2, printed.toString());
        FLPVServerEvents.knockTime.put(player.m_20148_(), System.currentTimeMillis() - 2000);
        host.asClient(player, () -> FLPVNetwork.CHANNEL.sendToServer(new GiveUpRequestPacket()));
        host.onClient(() -> mc.m_91152_(null));
        assertEquals(null, mc.f_91080_);
        host.tick();
        assertInstanceOf(FLPVMainMenuScreen.class, mc.f_91080_);

        host.type(admin, "/flpv match ended");
        host.tick();
        assertInstanceOf(FLPVMatchEndScreen.class, mc.f_91080_);
        assertTrue(shown().containsAll(List.of("ПОРАЖЕНИЕ", "КРАСНЫЕ 0", "СИНИЕ 0")));
        click("ВЫХОД В ЛОББИ");
        assertInstanceOf(FLPVTitleScreen.class, mc.f_91080_);
    }
}
