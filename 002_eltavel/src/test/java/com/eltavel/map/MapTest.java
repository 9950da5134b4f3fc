package com.eltavel.map;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import com.eltavel.FLPV;
import com.eltavel.block.FLPVBlocks;
import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVSettings;
import com.eltavel.explosives.Explosives;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Job 21: map bounds, rendering and the map sync, on an integrated server whose op is this JVM's client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapTest {
    static StandInHost host;
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("map")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        admin = host.join("Admin", true);
    }

    static int type(String line) {
        return host.type(admin, line);
    }

    static long count(ServerPlayer p, Class<?> type) {
        return p.sentPackets.stream().filter(type::isInstance).count();
    }

    static Path config(String file) {
        return host.gameDir().resolve(file);
    }

    /** Ticks until the running render has written its image. */
    static void renderDone() {
        for (int i = 0; i < 500 && FLPVServerEvents.activeRenderTask != null; i++) host.tick();
        assertNull(FLPVServerEvents.activeRenderTask);
    }

    static int rgb(BufferedImage image, int x, int y) {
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
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) {
            host.server().m_129783_().m_7731_(new BlockPos(x, 64, z), FLPVBlocks.SPEAKER.get().m_49966_(), 3);
        }
        assertEquals(1, type("/flpv map render"));
        assertEquals(0, type("/flpv map render"), "one render at a time");
        renderDone();

        BufferedImage image = ImageIO.read(config("config/flpv/map.png").toFile());
        assertEquals(256, image.getWidth(), "at least 256 pixels a side");
        assertEquals(0xA7A7A7, rgb(image, 30, 30), "speaker blocks, eight pixels a block");
        assertEquals(0, rgb(image, 100, 100), "no blocks there");

        // The client had no cache: it asked for the map, got it once and cached it.
        long chunks = (long) Math.ceil(Files.size(config("config/flpv/map.png")) / 32768.0);
        assertEquals(chunks, count(admin, FLPVChunkPacket.class));
        assertArrayEquals(Files.readAllBytes(config("config/flpv/map.png")), Files.readAllBytes(config("config/flpv/client_map.png")));
        assertEquals(256, FLPVClientData.textureWidth());
        host.tick(100);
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
        host.server().m_129783_().m_7731_(new BlockPos(20, 64, 20), FLPVBlocks.SPEAKER.get().m_49966_(), 3);
        assertEquals(1, type("/flpv map patch 512"));
        renderDone();
        BufferedImage image = ImageIO.read(config("config/flpv/map.png").toFile());
        assertEquals(0xA7A7A7, rgb(image, 30, 30));
        assertEquals(0xA7A7A7, rgb(image, 163, 163), "the new block is drawn into the black area");

        assertEquals(1, type("/flpv map test_render 512"));
        renderDone();
        assertEquals(512, ImageIO.read(config("config/flpv/map.png").toFile()).getWidth());
    }
}
