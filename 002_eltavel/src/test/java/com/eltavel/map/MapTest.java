package com.eltavel.map;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVSettings;
import com.eltavel.explosives.Explosives;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVChunkPacket;
import com.eltavel.network.FLPVMapSyncStatusPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSyncStartPacket;
import com.eltavel.server.FLPVServerEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Map bounds, rendering and the map sync, on an integrated server whose op is this JVM's client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapTest {
    /**
     * The tests run in order and share this state: each one builds on the bounds, the saved
     * map.png and the client cache that the test before it left.
     */
    static StandInHost host;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("map")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        // Admin joins as the op, and every command below is typed as this player.
        admin = host.join("Admin", true);
    }

    static int type(String line) {
        return host.type(admin, line);
    }

    /**
     * This counts every packet of the type sent since the player joined, so checks either compare
     * with an earlier count or expect totals carried over from earlier tests.
     */
    static long count(ServerPlayer p, Class<?> type) {
        return p.sentPackets.stream().filter(type::isInstance).count();
    }

    static Path config(String file) {
        return host.gameDir().resolve(file);
    }

    /** Ticks until the running render has written its image. */
    static void renderDone() {
        // The wait is capped at 500 ticks, so a render that never finishes fails the assertion
        // instead of hanging the test.
        for (int i = 0; i < 500 && FLPVServerEvents.activeRenderTask != null; i++) host.tick();
        assertNull(FLPVServerEvents.activeRenderTask);
    }

    /** The world's own ground at y 63 (no player puts it there). */
    static void ground(Block block, int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) host.server().m_129783_().m_7731_(new BlockPos(x, 63, z), block.m_49966_(), 3);
    }

    static void holdSpeakers(int count) {
        admin.m_150109_().f_35974_.set(admin.m_150109_().f_35977_, new ItemStack(FLPVItems.SPEAKER.get(), count));
    }

    /** The admin right-clicks the top of the ground at (x, z) with the speakers in hand. */
    static void placeSpeakerOn(int x, int z) {
        BlockPos floor = new BlockPos(x, 63, z);
        host.useItemOn(admin, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false));
    }

    static int rgb(BufferedImage image, int x, int y) {
        // The alpha byte is dropped so colours compare as 0xRRGGBB.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    @Order(1)
    void boundsCommandsSaveTheCornersAndResendTheMap() throws Exception {
        assertEquals(1, type("/flpv map point1 -10 5"));
        assertEquals(1, type("/flpv pont2 30 45"));
        assertEquals(new FLPVSettings(-10, 5, 30, 45, 100, true, "map.png"), FLPVClientData.settings());
        admin.m_6034_(40, 64, -20);
        assertEquals(1, type("/flpv point1"));
        // Point1 took the player's position (40, -20), so the corners are now reversed in both x
        // and z. The config keeps them as typed.
        assertEquals(1, type("/flpv bounds b 0 0"));
        String toml = Files.readString(config("world/serverconfig/flpv-server.toml"));
        assertTrue(toml.contains("map_min_x = 40.0") && toml.contains("map_min_z = -20.0") && toml.contains("map_max_x = 0.0"), toml);
        assertEquals(new FLPVSettings(0, -20, 40, 0, 100, true, "map.png"), FLPVClientData.settings(), "the client sorts the corners");

        assertEquals(1, type("/flpv map")); // puts the reversed corners in order in the config
        toml = Files.readString(config("world/serverconfig/flpv-server.toml"));
        assertTrue(toml.contains("map_min_x = 0.0") && toml.contains("map_max_x = 40.0"), toml);
        assertEquals(0, type("/flpv map patch"), "no map.png to patch yet");
        assertEquals(0, count(admin, FLPVChunkPacket.class), "no map, nothing streamed");
    }

    @Test
    @Order(2)
    void renderWritesTheBlocksColoursAndTheClientCachesTheStreamedMapOnce() throws Exception {
        type("/flpv bounds a 0 0");
        type("/flpv bounds b 32 32");
        // The ground is grass over blocks 0..15 in both axes, stone over x 16..27, z 0..11, and
        // water over x 0..11, z 16..27. The rest of the 32 by 32 bounds stays empty and renders
        // black.
        ground(Blocks.f_50440_, 0, 15, 0, 15);
        ground(Blocks.f_50069_, 16, 27, 0, 11);
        ground(Blocks.f_49990_, 0, 11, 16, 27);
        holdSpeakers(64);
        // The 8 by 8 speakers sit in the grass corner, which uses up all 64 items.
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) placeSpeakerOn(x, z);
        assertEquals(1, type("/flpv map render"));
        assertEquals(0, type("/flpv map render"), "one render at a time");
        renderDone();

        BufferedImage image = ImageIO.read(config("config/flpv/map.png").toFile());
        // With 32 blocks over 256 pixels, each block is eight pixels. Pixel (30, 30) is block (3,
        // 3), a speaker. Pixel (200, 200) is block (25, 25), outside every patch of ground.
        assertEquals(256, image.getWidth(), "at least 256 pixels a side");
        assertEquals(0xA7A7A7, rgb(image, 30, 30), "speaker blocks, eight pixels a block");
        assertEquals(0x707070, rgb(image, 180, 52), "stone");
        int water = rgb(image, 52, 180);
        assertTrue((water & 0xFF) > (water >> 16 & 0xFF) && (water & 0xFF) > (water >> 8 & 0xFF), "water is blue: " + Integer.toHexString(water));
        int grass = rgb(image, 92, 92);
        assertTrue((grass >> 8 & 0xFF) > (grass >> 16 & 0xFF) && (grass >> 8 & 0xFF) > (grass & 0xFF), "grass is green: " + Integer.toHexString(grass));
        assertEquals(0, rgb(image, 200, 200), "no blocks there");

        // The client had no cache: it asked for the map, got it once and cached it.
        long chunks = (long) Math.ceil(Files.size(config("config/flpv/map.png")) / 32768.0);
        // The stream sends 32768 bytes per chunk, so a 70000-byte map would take 3 chunk packets.
        assertEquals(chunks, count(admin, FLPVChunkPacket.class));
        assertArrayEquals(Files.readAllBytes(config("config/flpv/map.png")), Files.readAllBytes(config("config/flpv/client_map.png")));
        assertEquals(256, FLPVClientData.textureWidth());
        host.tick(100);
        // Checked after 100 ticks, so a late resend would have shown up by now.
        assertEquals(chunks, count(admin, FLPVChunkPacket.class), "the stream's own start packet is not a new request");

        // With the cached copy matching, a resent start packet streams nothing.
        long starts = count(admin, FLPVSyncStartPacket.class);
        assertEquals(1, type("/flpv map"));
        assertEquals(starts + 1, count(admin, FLPVSyncStartPacket.class));
        assertEquals(chunks, count(admin, FLPVChunkPacket.class));
    }

    @Test
    @Order(3)
    void requestsRightAfterAStreamWaitTheirTurn() {
        ServerPlayer first = host.join("First");
        ServerPlayer second = host.join("Second");
        host.asClient(first, () -> FLPVNetwork.CHANNEL.sendToServer(new FLPVMapSyncStatusPacket(false)));
        host.asClient(second, () -> FLPVNetwork.CHANNEL.sendToServer(new FLPVMapSyncStatusPacket(false)));
        assertTrue(count(first, FLPVChunkPacket.class) > 0);
        assertEquals(0, count(second, FLPVChunkPacket.class));
        // The second request is served only on the 31st tick after the first stream: nothing at
        // 30, then the whole map at 31.
        host.tick(30);
        assertEquals(0, count(second, FLPVChunkPacket.class));
        host.tick(1);
        assertEquals(count(first, FLPVChunkPacket.class), count(second, FLPVChunkPacket.class));
        host.leave(first);
        host.leave(second);
    }

    @Test
    @Order(4)
    void patchRedrawsTheBlackAreasAndTestRenderIsA512Square() throws Exception {
        // A single stone at (20, 20) lies in the area the first render left black. At eight pixels
        // a block, pixel (163, 163) falls in it.
        ground(Blocks.f_50069_, 20, 20, 20, 20);
        holdSpeakers(1);
        placeSpeakerOn(20, 20);
        assertEquals(1, type("/flpv map patch 512"));
        renderDone();
        BufferedImage image = ImageIO.read(config("config/flpv/map.png").toFile());
        assertEquals(0xA7A7A7, rgb(image, 30, 30));
        assertEquals(0xA7A7A7, rgb(image, 163, 163), "the new block is drawn into the black area");

        assertEquals(1, type("/flpv map test_render 512"));
        renderDone();
        assertEquals(512, ImageIO.read(config("config/flpv/map.png").toFile()).getWidth());

        // A saved map of another size than the bounds is left as it is: there is nothing to patch.
        byte[] saved = Files.readAllBytes(config("config/flpv/map.png"));
        // After test_render the map is 512 wide, while the bounds give 256. The patch is refused
        // and the file stays byte for byte the same.
        assertEquals(0, type("/flpv map patch"));
        renderDone();
        assertArrayEquals(saved, Files.readAllBytes(config("config/flpv/map.png")));
    }
}
