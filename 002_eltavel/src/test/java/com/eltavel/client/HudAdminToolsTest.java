package com.eltavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.eltavel.FLPV;
import com.eltavel.client.render.StructureHitboxDebugRenderer;
import com.eltavel.compat.voicechat.RadioMode;
import com.eltavel.data.FLPVTeam;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVPlacePingPacket;
import com.eltavel.network.RadioStatePacket;
import com.eltavel.network.RequestCapturedDataPacket;
import com.eltavel.network.RequestScreenshotListPacket;
import com.eltavel.network.ScreenshotListPacket;
import com.eltavel.network.SquadActionRequestPacket;
import com.eltavel.network.TeamSelectRequestPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenshotEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import standin.host.StandInHost;

/** The HUD on ticks and frames; /tps, /mspt, hitbox debug, reload, screenshots. */
class HudAdminToolsTest {
    static StandInHost host;
    static Minecraft mc;
    static ServerPlayer admin;
    static ServerPlayer bob;
    static ServerPlayer carl;

    @BeforeAll
    static void start() {
        // Both mods are loaded on a client-side host, so one JVM holds the server and the client
        // whose frames are read below.
        host = StandInHost.create(Dist.CLIENT, Paths.get("hud")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        mc = host.client().minecraft();
        // The true flag makes Alex an op. Bob and Carl join without it, which the op-only checks
        // below depend on.
        admin = host.join("Alex", true);
        bob = host.join("Bob");
        carl = host.join("Carl");
        // Team choice comes before the squad actions. Alex and Bob share RED so Bob counts as a
        // teammate. Carl on BLUE is the enemy in the name-tag check.
        send(admin, new TeamSelectRequestPacket(FLPVTeam.RED));
        send(bob, new TeamSelectRequestPacket(FLPVTeam.RED));
        send(carl, new TeamSelectRequestPacket(FLPVTeam.BLUE));
        send(admin, new SquadActionRequestPacket(SquadActionRequestPacket.Action.CREATE, "Alpha"));
        // Bob joins the squad by its leader's name, not by the squad name "Alpha".
        send(bob, new SquadActionRequestPacket(SquadActionRequestPacket.Action.JOIN, "Alex"));
    }

    static void send(ServerPlayer from, Object packet) {
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    /** One frame as the game draws it: the level (the other players with their name tags, the level stages), then the GUI. */
    static List<String> frame() {
        // Clears the font's record so each frame returns only its own text.
        mc.f_91062_.drawn.clear();
        GuiGraphics g = new GuiGraphics();
        host.onClient(() -> host.client().events().renderFrame(g, 0, 0, 0));
        // Strings drawn through GuiGraphics and strings drawn straight through the font, such as
        // name tags in the level stage, end up in one list.
        List<String> out = new ArrayList<>(g.drawnStrings);
        mc.f_91062_.drawn.forEach(d -> out.add(d.text()));
        return out;
    }

    /** The client's copy of another player, as entity tracking keeps it. */
    static AbstractClientPlayer seen(ServerPlayer p) {
        return (AbstractClientPlayer) mc.f_91073_.m_46003_(p.m_20148_());
    }

    static Event.Result nameTag(AbstractClientPlayer other) {
        // The posted event's result is read afterwards. DENY means the mod replaced the vanilla
        // tag; DEFAULT leaves vanilla drawing alone.
        RenderNameTagEvent event = new RenderNameTagEvent(other, Component.m_237113_(other.m_6302_()), new PoseStack(), mc.m_91269_().m_110104_(), 0, 0);
        host.onClient(() -> MinecraftForge.EVENT_BUS.post(event));
        return event.getResult();
    }

    @Test
    void hudDrawsOnEachTickAndFrame() {
        // Before the match: the base walls stand; a ping, a rank rise and a squadmate on the radio show.
        admin.m_6034_(-20, 64, -20);
        // The two corners at (-20, 64, -20) and (20, 64, 20) bound the red base.
        host.type(admin, "/flpv base set red pos1");
        admin.m_6034_(20, 64, 20);
        host.type(admin, "/flpv base set red pos2");
        send(admin, new FLPVPlacePingPacket(25, 64, 30));
        send(bob, new RadioStatePacket(RadioMode.SQUAD, true));
        // A tick carries the packets and command results to the client before anything is drawn.
        host.tick();
        // The 150 levels cause the rank rise whose banner is asserted just below.
        host.type(admin, "/flpv level add Alex 150");
        host.tick();
        AbstractClientPlayer teammate = seen(bob), enemy = seen(carl);
        // Closes whatever screen is open so the frame draws the HUD.
        host.onClient(() -> mc.m_91152_(null));
        List<String> shown = frame();
        assertTrue(shown.containsAll(List.of("◆", "ВАШЕ ЗВАНИЕ", "ПОВЫШЕНО!", "Bob [ОТРЯД]")), shown.toString());

        host.type(admin, "/flpv match running");
        // Only the last of the 40 frames is asserted, after the running match has ticked for a
        // while.
        for (int i = 0; i < 40; i++) {
            host.tick();
            host.onClient(() -> mc.m_91152_(null));
            shown = frame();
        }
        // Top bar with timer and stage, compass, rank, squad list, and the op's TPS/MSPT panel.
        assertTrue(shown.containsAll(List.of("BATTLE", "КАПРАЛ", "ОТРЯД 1 (ALPHA)", "BOB [РАЗВЕДЧИК]", "TPS", "MSPT")), shown.toString());
        // A teammate gets the mod's tag in place of the vanilla one; an op still sees enemies' vanilla tags.
        assertEquals(Event.Result.DENY, nameTag(teammate));
        assertEquals(Event.Result.DEFAULT, nameTag(enemy));
    }

    @Test
    void tpsAndMsptForOpsOnly() {
        // Cleared because other tests may have sent Alex messages first; the indexes 0 and 1 below
        // rely on it.
        admin.sentMessages.clear();
        assertEquals(1, host.type(admin, "/tps"));
        assertEquals(1, host.type(admin, "/mspt"));
        assertTrue(admin.sentMessages.get(0).getString().startsWith("§6Server TPS: §a20.00"), admin.sentMessages.toString());
        assertTrue(admin.sentMessages.get(1).getString().startsWith("§6Server MSPT: "), admin.sentMessages.toString());
        // A command that is refused returns 0.
        assertEquals(0, host.type(bob, "/tps"));
        assertEquals(0, host.type(bob, "/mspt"));
    }

    @Test
    void debugHitboxesAndReload() {
        host.type(admin, "/flpv debug hitboxes true");
        assertTrue(StructureHitboxDebugRenderer.isEnabled());
        frame();
        host.type(admin, "/flpv debug hitboxes false");
        assertFalse(StructureHitboxDebugRenderer.isEnabled());
        assertEquals(0, host.type(bob, "/flpv debug hitboxes true"));

        assertEquals(1, host.type(admin, "/flpv reload"));
        assertEquals("FLPV reloaded and synchronized.", admin.sentMessages.get(admin.sentMessages.size() - 1).getString());
    }

    @Test
    void screenshotListReachesTheAdminsChat() throws Exception {
        Path dir = host.gameDir().resolve("screenshots");
        Files.createDirectories(dir.resolve("Bob"));
        // 2048 and 1024 bytes are listed as 2.0 KB and 1.0 KB. notes.txt is not a .png, so the
        // count is 2 and there are 3 lines: header plus two files.
        Files.write(dir.resolve("a.png"), new byte[2048]);
        Files.write(dir.resolve("Bob/b.png"), new byte[1024]);
        Files.write(dir.resolve("notes.txt"), new byte[10]);
        List<Component> chat = mc.f_91074_.chat;
        chat.clear();
        assertEquals(1, host.type(admin, "/screenshots"));
        List<String> lines = chat.stream().map(Component::getString).toList();
        assertEquals(3, lines.size(), lines.toString());
        assertEquals("§eСкриншоты: 2", lines.get(0));
        // A file in a subfolder shows the folder name, "Bob", as its owner. A file in the root
        // shows an empty owner.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(" §fBob §7Bob/b.png (1.0 KB)")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith(" §f §7a.png (2.0 KB)")), lines.toString());

        // The request packet sends the list too, but to ops only; the captured-data request is not answered.
        int before = bob.sentPackets.size();
        assertEquals(0, host.type(bob, "/screenshots"));
        send(bob, new RequestScreenshotListPacket());
        send(bob, new RequestCapturedDataPacket("a.png"));
        assertEquals(before, bob.sentPackets.size());
        chat.clear();
        send(admin, new RequestScreenshotListPacket());
        // The packet path produces the same three chat lines as the command.
        assertEquals(3, chat.size());
        assertTrue(admin.sentPackets.get(admin.sentPackets.size() - 1) instanceof ScreenshotListPacket);
    }

    /** Copies a screenshot as the game's ScreenshotEvent fires; returns what the copy job logged. */
    static String screenshot(String name, boolean image) throws Exception {
        File file = host.gameDir().resolve("shots/" + name).toFile();
        file.getParentFile().mkdirs();
        // A 4×3 image; the width of 4 is checked after the clipboard copy. The non-image case
        // writes 10 zero bytes, which cannot be read as an image.
        if (image) ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        else Files.write(file.toPath(), new byte[10]);
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // The copy job logs to stderr, so stderr is captured. The finally block restores it even
        // when posting throws.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            host.onClient(() -> MinecraftForge.EVENT_BUS.post(new ScreenshotEvent(null, file)));
            // The job finishes after post returns. This polls up to 50 × 100 ms = 5 s for its
            // "[ScreenshotMod]" line.
            for (int i = 0; i < 50 && !log.toString().contains("[ScreenshotMod]"); i++) Thread.sleep(100);
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void screenshotIsCopiedToTheClipboardAsAnImage() throws Exception {
        // The mod turns AWT's headless mode off for the client. With no display (as on CI) Java has to run
        // headless: the image is read, then the toolkit refuses the clipboard, which the copy job logs.
        boolean headless = System.getenv("DISPLAY") == null;
        // Set before the toolkit is first used; setting it later would have no effect on the
        // clipboard call.
        if (headless) System.setProperty("java.awt.headless", "true");
        String log = screenshot("shot.png", true);
        if (headless) {
            assertTrue(log.contains("Error copying screenshot to clipboard") && log.contains("HeadlessException"), log);
        } else {
            assertTrue(log.contains("Successfully copied screenshot to clipboard: shot.png"), log);
            Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
            assertEquals(4, ((java.awt.Image) copied).getWidth(null));
        }
        assertTrue(screenshot("bad.png", false).contains("Failed to read screenshot image file: bad.png"));
    }
}
