package com.eltavel.match;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import com.eltavel.FLPV;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.server.FLPVServerEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** The host for the match tests: an integrated server whose first player, an op, is this JVM's client. */
final class Match {
    /**
     * Set once per test class by boot and shared by all of that class's tests.
     */
    static StandInHost host;
    static ServerPlayer admin;

    private Match() {
    }

    static void boot(String dir) {
        host = StandInHost.create(Dist.CLIENT, Paths.get(dir)).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        // Admin joins first, so it is this JVM's client, and the commands below run as Admin.
        admin = host.join("Admin", true);
    }

    static int type(String line) {
        // Returns the command's result; tests read 0 as refused and 1 or more as done or as a
        // count.
        return host.type(admin, line);
    }

    /** A player on a team, deployed (out of spectator) at x, z. */
    static ServerPlayer player(String name, String team, double x, double z) {
        ServerPlayer p = host.join(name);
        type("/flpv team set " + name + " " + team);
        p.m_143403_(GameType.ADVENTURE);
        p.m_6034_(x, 64, z);
        return p;
    }

    static void send(ServerPlayer from, Object packet) {
        // The packet goes out from the given player's connection, as if that player's client had
        // sent it.
        host.asClient(from, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    /**
     * Wall-clock time passes for the mod's timers, which read System.currentTimeMillis: the deadline
     * in {@code owner.field} comes {@code ms} nearer.
     */
    static void passMillis(Class<?> owner, String field, long ms) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // The field must be a static long; it is moved back by ms. Any other kind of field
            // fails the test through the AssertionError.
            f.setLong(null, f.getLong(null) - ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One wall-clock second passes (the server's once-a-second work is due) and the server ticks. */
    static void second() {
        // Moving lastPrune back a second makes the next tick see a full second gone.
        passMillis(FLPVServerEvents.class, "lastPrune", 1000);
        host.tick();
    }

    static void seconds(int n) {
        for (int i = 0; i < n; i++) second();
    }

    /** Ticks until the server's tick counter is a multiple of {@code n}, so the work due then has run. */
    static void tickToMultipleOf(int n) {
        // The do-while always ticks at least once. So when the counter is already a multiple, a
        // full n ticks pass.
        do host.tick(); while (host.server().m_129921_() % n != 0);
    }
}
