package com.eltavel.explosives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import com.eltavel.FLPV;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.explosives.entity.GrenadeEntity;
import com.eltavel.explosives.entity.ShrapnelEntity;
import com.eltavel.explosives.item.GrenadeItem;
import com.eltavel.explosives.network.GrenadeExplosionS2CPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** Grenades are held, thrown with the cooked fuse, count down and explode. */
class GrenadeTest {
    static StandInHost host;
    static ServerPlayer alex;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("grenades")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        alex = host.join("Alex", true);
        alex.m_143403_(GameType.SURVIVAL);
        level = host.server().m_129783_();
        // A stone floor at y 63 from -40 to 40, so players and grenades at y 64 stand on it.
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        }
    }

    static ServerPlayer player(String name, double x, double z) {
        ServerPlayer p = host.join(name);
        p.m_143403_(GameType.SURVIVAL);
        p.m_6034_(x, 64, z);
        return p;
    }

    /**
     * The fuse is read from the entity's saved tag.
     */
    static int fuse(GrenadeEntity grenade) {
        CompoundTag tag = new CompoundTag();
        grenade.m_7380_(tag);
        return tag.m_128451_("Fuse");
    }

    static List<GrenadeEntity> grenades() {
        return level.entities().stream().filter(GrenadeEntity.class::isInstance).map(GrenadeEntity.class::cast).toList();
    }

    /** The player holds a grenade for {@code ticks} ticks and lets go. */
    static void holdAndRelease(ServerPlayer p, int ticks) {
        host.useItem(p, InteractionHand.MAIN_HAND);
        host.tick(ticks);
        host.releaseUsingItem(p);
    }

    static void give(ServerPlayer p, int count) {
        p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, new ItemStack(Explosives.RGD_5.get(), count));
    }

    static boolean hurt(ServerPlayer p) {
        // Counts as hurt when health is below 20 or the player is knocked.
        return p.m_21223_() < 20 || FLPVServerEvents.isPlayerKnocked(p.m_20148_());
    }

    @Test
    void aHeldGrenadeIsThrownCookedCountsDownAndExplodes() {
        alex.m_6034_(0, 64, 0);
        // Looks straight down so the grenade lands at the thrower's feet.
        alex.m_146926_(90);
        give(alex, 2);
        ServerPlayer bob = player("Bob", 0, 9.5);
        Dummy broad = new Dummy(level, 16, 10, 0, 64, -14); // beyond the blast, facing it from 6 blocks

        holdAndRelease(alex, 10);

        GrenadeEntity grenade = grenades().get(0);
        // The fuse starts at 74 and every tick held cooks one off: 74 - 10 = 64.
        assertEquals(74 - 10, fuse(grenade));
        // One of the two grenades was used.
        assertEquals(1, alex.m_21205_().m_41613_());
        assertTrue(alex.m_36335_().m_41519_(Explosives.RGD_5.get()));
        assertFalse(Minecraft.m_91087_().f_91074_.m_6117_(), "the client's player let go too");
        host.tick(10);
        assertEquals(54, fuse(grenade));
        // The cooldown reached the client, which refuses another throw itself.
        assertTrue(Minecraft.m_91087_().f_91074_.m_36335_().m_41519_(Explosives.RGD_5.get()));
        host.useItem(alex, InteractionHand.MAIN_HAND);
        assertFalse(Minecraft.m_91087_().f_91074_.m_6117_());

        // After 54 more ticks the fuse is at 0 but the grenade is still there; it explodes on the
        // next tick.
        host.tick(54);
        assertTrue(grenade.m_6084_());
        host.tick();
        assertFalse(grenade.m_6084_());
        // The thrower, at the grenade, takes the full blast and is knocked; Bob, 9.5 away, a little.
        assertTrue(FLPVServerEvents.isPlayerKnocked(alex.m_20148_()));
        assertTrue(bob.m_21223_() > 5 && bob.m_21223_() < 10, "bob at " + bob.m_21223_());
        assertFalse(FLPVServerEvents.isPlayerKnocked(bob.m_20148_()));
        // One explosion spawns 150 fragments.
        assertEquals(150, level.entities().stream().filter(ShrapnelEntity.class::isInstance).count());
        assertTrue(bob.sentPackets.stream().anyMatch(GrenadeExplosionS2CPacket.class::isInstance));
        assertTrue(Minecraft.m_91087_().f_91073_.playedSounds.contains(Explosives.EXPLOSION_CLOSE.get()));
        // The fragments fly out; those that reach the mob hurt it less the farther they flew.
        host.tick(5);
        assertFalse(broad.hits.isEmpty());
        assertTrue(broad.hits.stream().allMatch(h -> h > 1 && h < 8), broad.hits.toString());
        broad.m_146870_();
        host.leave(bob);
    }

    @Test
    void holdTimeSetsPowerAndCooksTheFuseDownToTwenty() {
        alex.m_6034_(-20, 64, -20);
        alex.m_146926_(90);
        give(alex, 3);
        // Three ticks is too short: nothing is thrown, nothing is used and no cooldown starts.
        holdAndRelease(alex, 3);
        assertTrue(grenades().isEmpty());
        assertEquals(3, alex.m_21205_().m_41613_());
        assertFalse(alex.m_36335_().m_41519_(Explosives.RGD_5.get()));

        holdAndRelease(alex, 4);
        GrenadeEntity grenade = grenades().get(0);
        // Four ticks gives fuse 74 - 4 = 70 and speed 0.4.
        assertEquals(70, fuse(grenade));
        assertEquals(0.4, grenade.m_20184_().m_82553_(), 1e-4);
        grenade.m_146870_();
        host.tick(20);
        alex.m_146926_(0); // thrown straight at a mob three blocks ahead, from among players standing on the same spot
        Dummy ahead = new Dummy(level, 1, 2, -20, 64, -17);
        ServerPlayer dan = player("Dan", -20, -20);
        holdAndRelease(alex, 60);
        grenade = grenades().get(0);
        // 74 - 60 would be 14, but the fuse stops at 20. The speed is 1.5.
        assertEquals(20, fuse(grenade));
        assertEquals(1.5, grenade.m_20184_().m_82553_(), 1e-4);
        host.tick();
        // -20 + 1.5 = -18.5: the full first step is taken even though Dan stands at the start.
        assertEquals(-18.5, grenade.m_20182_().f_82481_, 1e-4, "it leaves the players it starts among");
        host.tick();
        // The 1-wide mob at z -17 spans -17.5 to -16.5, so the grenade reverses before entering
        // it.
        assertTrue(grenade.m_20184_().f_82481_ < 0 && grenade.m_20182_().f_82481_ < -17.5, "it bounces back off the mob");
        ahead.m_146870_();
        grenade.m_146870_();
        host.leave(dan);
        host.tick(20);
    }

    /** Red's base is x 90..130, z -20..20; Rob (red) throws in it. */
    @Test
    void blastFallsOffNeedsASightLineAndSparesOwnSideOnlyInTheirBase() {
        alex.m_6034_(90, 64, -20);
        host.type(alex, "/flpv base set red pos1");
        alex.m_6034_(130, 64, 20);
        host.type(alex, "/flpv base set red pos2");
        alex.m_6034_(0, 64, -40);
        // The first floor ends at x 40, so the base area gets its own floor.
        for (int x = 110; x <= 150; x++) {
            for (int z = -20; z <= 20; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        }
        // Rob stands inside red's base, near its x 130 edge.
        ServerPlayer rob = player("Rob", 129, 0);
        rob.m_146926_(90);
        give(rob, 1);
        holdAndRelease(rob, 10);
        GrenadeEntity grenade = grenades().get(0);
        // Gives the grenade time to land before its position is used.
        host.tick(30);
        Vec3 g = grenade.m_20182_();
        ServerPlayer carl = player("Carl", g.f_82479_ - 1, g.f_82481_ + 1);
        ServerPlayer eve = player("Eve", g.f_82479_ - 1, g.f_82481_ - 1);
        for (String line : List.of("Rob red", "Carl red", "Eve blue")) host.type(alex, "/flpv team set " + line);
        for (ServerPlayer p : List.of(rob, carl, eve)) p.m_6034_(p.m_20185_(), 64, p.m_20189_());
        // Mobs whose centre is level with the blast origin, half a block above the grenade.
        Dummy near = new Dummy(level, 0.5F, 1, g.f_82479_ - 2, g.f_82480_, g.f_82481_);
        Dummy mid = new Dummy(level, 0.5F, 1, g.f_82479_, g.f_82480_, g.f_82481_ + 6.5);
        Dummy walled = new Dummy(level, 0.5F, 1, g.f_82479_, g.f_82480_, g.f_82481_ - 6.5);
        Dummy outOfRadius = new Dummy(level, 0.5F, 1, g.f_82479_ - 8, g.f_82480_, g.f_82481_ + 7);
        // A 3-wide, 3-high wall 4 blocks on the negative z side stands between the grenade and the
        // walled mob at 6.5.
        int wallZ = (int) Math.floor(g.f_82481_) - 4;
        for (int x = -1; x <= 1; x++) {
            for (int y = 64; y <= 66; y++) level.m_7731_(new BlockPos((int) Math.floor(g.f_82479_) + x, y, wallZ), Blocks.f_50069_.m_49966_(), 3);
        }

        while (grenade.m_6084_()) host.tick();
        // At 2 blocks the full 180 is dealt; at 6.5 about half that.
        assertEquals(List.of(180F), near.hits);
        assertEquals(1, mid.hits.size());
        assertEquals(90F, mid.hits.get(0), 0.5F); // the grenade still hops a little on the floor
        assertEquals(List.of(), walled.hits);
        // The mob at √(8² + 7²) ≈ 10.6 blocks is outside the radius.
        assertEquals(List.of(), outOfRadius.hits);
        // The thrower and a teammate in their base are spared, an enemy there is not (outside a base: the first test).
        assertFalse(hurt(rob));
        assertFalse(hurt(carl));
        assertTrue(hurt(eve));
        host.tick(60);
        for (ServerPlayer p : List.of(rob, carl, eve)) host.leave(p);
    }
}
