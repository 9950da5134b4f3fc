package com.eltavel.match;

import static com.eltavel.match.Match.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.eltavel.block.FLPVBlocks;
import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapBase;
import com.eltavel.item.FLPVItems;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVServerEvents.GameState;
import com.eltavel.server.FLPVSpawns;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;

/** Bases, spawns, protections and the dome before the start. Red's base: x -100..-60, z -100..-70. */
class BasesTest {
    static ServerLevel level;

    @BeforeAll
    static void start() {
        boot("bases");
        level = host.server().m_129783_();
        admin.m_6034_(-100, 64, -100);
        // Red's corners are taken from the admin's position: (-100, -100) and (-60, -70).
        type("/flpv base set red pos1");
        admin.m_6034_(-60, 64, -70);
        type("/flpv base set red pos2");
        type("/flpv base spawn set red -80 65 -85");
    }

    static BlockPos stone(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        return pos;
    }

    @Test
    void baseCornersReachTheClientAndBasesAndSpawnsAreSaved() throws Exception {
        admin.m_6034_(300, 64, 300);
        assertEquals(1, type("/flpv base set blue pos1"));
        assertTrue(admin.sentMessages.get(admin.sentMessages.size() - 1).getString().endsWith("(needs second corner)"));
        // Blue has one corner so far, so only red's base is counted.
        assertEquals(1, FLPVClientData.bases().size());
        admin.m_6034_(340, 64, 330);
        type("/flpv base set blue pos2");
        MapBase blue = FLPVClientData.bases().stream().filter(b -> b.team() == MapBase.Team.BLUE).findFirst().orElseThrow();
        assertEquals(300, blue.minX());
        assertEquals(330, blue.maxZ());
        String config = Files.readString(host.gameDir().resolve("world/serverconfig/flpv-server.toml"));
        // Each base is stored as team:x1:z1:x2:z2, in the order the corners were set.
        assertTrue(config.contains("red:-100.0:-100.0:-60.0:-70.0") && config.contains("blue:300.0:300.0:340.0:330.0"), config);

        admin.m_6034_(320, 70, 315);
        assertEquals(1, type("/flpv base spawn set blue"));
        assertEquals(1, type("/flpv spawn set b red 1 2 3"));
        List<String> spawns = Files.readAllLines(host.gameDir().resolve("config/flpv/spawns.txt"));
        assertTrue(spawns.contains("base:blue:320.0:70.0:315.0") && spawns.contains("point:B:red:1.0:2.0:3.0"), spawns.toString());

        // A bad line is skipped on reload; the lines after it still load.
        List<String> edited = new ArrayList<>(spawns);
        // The malformed line goes first, so the check below shows that the lines after it still
        // load.
        edited.add(0, "point:C:red:1:2");
        Files.write(host.gameDir().resolve("config/flpv/spawns.txt"), edited);
        assertEquals(1, type("/flpv reload"));
        assertEquals(new FLPVSpawns.SpawnPos(320, 70, 315), FLPVSpawns.getBaseSpawn("blue"));
    }

    @Test
    void blocksInBasesAndLowLayersAreProtectedFromPlayersButNotOps() {
        ServerPlayer p = host.join("Builder");
        // Y 20 and below is protected and y 21 is not. Inside the base, only the op may break
        // blocks.
        assertFalse(host.breakBlock(p, stone(-80, 64, -80)));
        assertFalse(host.breakBlock(p, stone(0, 20, 0)));
        assertTrue(host.breakBlock(p, stone(0, 21, 0)));
        assertTrue(host.breakBlock(admin, stone(-80, 64, -80)));

        // A block placed from the hand stays only outside the base.
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(FLPVItems.SPEAKER.get(), 2));
        // The block would go to (-61, 64, -71), inside red's base (x up to -60, z up to -70). It
        // is refused and the stack keeps both items.
        host.useItemOn(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.f_82478_, Direction.UP, stone(-61, 63, -71), false));
        assertTrue(level.m_8055_(new BlockPos(-61, 64, -71)).m_60795_());
        assertEquals(2, p.m_21205_().m_41613_());
        host.useItemOn(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.f_82478_, Direction.UP, stone(-59, 63, -71), false));
        assertTrue(level.m_8055_(new BlockPos(-59, 64, -71)).m_60713_(FLPVBlocks.SPEAKER.get()));
        assertEquals(1, p.m_21205_().m_41613_());

        // Water poured from just outside into the base, and a piston pushing into it, are refused.
        BlockHitResult intoBase = new BlockHitResult(Vec3.f_82478_, Direction.WEST, new BlockPos(-59, 64, -80), false);
        // WEST of (-59, 64, -80) is (-60, 64, -80), on the base edge, so the event is cancelled.
        // EAST, (-58, 64, -80), lies outside.
        assertTrue(MinecraftForge.EVENT_BUS.post(new FillBucketEvent(p, ItemStack.f_41583_, level, intoBase)));
        BlockHitResult away = new BlockHitResult(Vec3.f_82478_, Direction.EAST, new BlockPos(-59, 64, -80), false);
        assertFalse(MinecraftForge.EVENT_BUS.post(new FillBucketEvent(p, ItemStack.f_41583_, level, away)));
        PlayerInteractEvent.RightClickBlock pour = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, new BlockPos(-80, 64, -80), intoBase);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42409_));
        host.tick(); // a player holding a vanilla item goes through the player tick
        assertTrue(MinecraftForge.EVENT_BUS.post(pour));
        // The piston at -57 pushes the block at -59 west, to -60, inside the base. Later the block
        // at -50 moves to -51, outside.
        PistonStructureResolver push = new PistonStructureResolver(level, new BlockPos(-57, 64, -80), Direction.WEST, true);
        push.m_60436_().add(new BlockPos(-59, 64, -80));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, new BlockPos(-57, 64, -80), Direction.WEST, push)));
        push.m_60436_().set(0, new BlockPos(-50, 64, -80));
        assertFalse(MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, new BlockPos(-48, 64, -80), Direction.WEST, push)));

        // An explosion at the base's edge breaks only what lies outside it, without drops.
        List<BlockPos> hit = new ArrayList<>(List.of(stone(-60, 64, -75), stone(-59, 64, -75)));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(level, null, -59, 64, -75, 3), hit, new ArrayList<>()));
        // The list is emptied, yet the block at -59, outside the base, is gone, while -60, on the
        // base edge, stays.
        assertTrue(hit.isEmpty());
        assertFalse(level.m_8055_(new BlockPos(-60, 64, -75)).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(-59, 64, -75)).m_60795_());
        host.leave(p);
    }

    @Test
    void theDomeKeepsPlayersInTheirBaseUntilTheStartThenEnemyBasesKill() {
        type("/flpv match none");
        // While the match is in preparation, Runner at x -50, outside the base, is sent back to
        // red's base spawn (-80, 65, -85).
        ServerPlayer r = player("Runner", "red", -50, -80);
        host.tick();
        assertEquals(-80, r.m_20185_());
        assertEquals(-85, r.m_20189_());
        assertTrue(r.sentMessages.toString().contains("Вы не можете покинуть базу во время подготовки!"));
        admin.m_6034_(500, 64, 500); // ops are not held
        host.tick();
        assertEquals(500, admin.m_20185_());

        // Runner is still held while the match is starting.
        type("/flpv match starting 1");
        r.m_6034_(-50, 64, -80);
        host.tick();
        assertEquals(-80, r.m_20185_());
        // Pushing the timer past its end lets the next tick start the match.
        passMillis(FLPVServerEvents.class, "timerEndMillis", 60_000);
        host.tick();
        assertEquals(GameState.RUNNING, FLPVServerEvents.getGameState());
        r.m_6034_(-50, 64, -80);
        host.tick();
        assertEquals(-50, r.m_20185_());

        // (-70, -75) lies inside red's base, so the blue Raider is knocked.
        ServerPlayer raider = player("Raider", "blue", -70, -75);
        host.tick();
        assertTrue(raider.sentMessages.toString().contains("Вы зашли на вражескую базу и были убиты защитными системами!"));
        assertTrue(FLPVServerEvents.isPlayerKnocked(raider.m_20148_()));
        host.leave(raider);
        host.leave(r);
    }
}
