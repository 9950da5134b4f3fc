package com.eltavel.server;

import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVTeam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Heart of server-side economy.
 * — Supply ledger for BASE_RED, BASE_BLUE and the capture points (P_ + letter).
 * — 20 supply per 10 s regen, capped at 90 000 resources.
 * — Thread-safe by simple synchronized blocks.
 */
public final class FLPVSupply {

    /**
     * Each regen step adds this amount, and every pool that regenerates gets the same amount.
     */
    public static final int REGEN            = 20;    // resources per whole server regen tick (10 s), всем равно
    public static final int INTERVAL_TICKS   = 200;
    /** Базы — 90 тыс. ресурсов. */
    public static final int BASE_MAX         = 90_000;
    /** Точки захвата — 90 тыс. ресурсов (без стартового запаса, реген только у занятых точек). */
    public static final int POINT_MAX        = 90_000;

    // ledger: key=location (BASE_RED, P_A etc) value=[current,maxCap]
    private static final Map<String,int[]> POOLS = new ConcurrentHashMap<>();

    private FLPVSupply() {}

    public static String pointKey(char letter) {
        return "P_" + Character.toUpperCase(letter);
    }

    public static String baseKey(FLPVTeam team) {
        return "BASE_" + (team == FLPVTeam.RED ? "RED" : "BLUE");
    }

    // ---- public query ----
    public static int get(String key) {
        // A key with no pool reads as 0, the same for get and max.
        int[] v = POOLS.get(key); return v == null ? 0 : v[0];
    }
    public static int max(String key) {
        int[] v = POOLS.get(key); return v == null ? 0 : v[1];
    }

    // ---- reset / set single pools ----
    public static synchronized void resetPoint(char letter) {
        String k = pointKey(letter);
        POOLS.put(k, new int[]{0, POINT_MAX});
    }

    public static synchronized void setBaseSupply(FLPVTeam team, int amount) {
        String k = baseKey(team);
        // The amount is stored as given and is not clamped to BASE_MAX.
        POOLS.put(k, new int[]{amount, BASE_MAX});
    }

    /**
     * Создаёт пулы на ВСЕХ базах и точках и выставляет им начальный запас при старте партии.
     * На базы (BASE_RED / BASE_BLUE) кладётся 5000 ресурсов, на точки — ровно 0.
     * Каждая локация имеет лимит 90 000.
     */
    public static synchronized void resetAll() {
        // Clearing first drops pools for points that FLPVServerPoints.all() no longer returns.
        POOLS.clear();
        POOLS.put(baseKey(FLPVTeam.RED),  new int[]{5000, BASE_MAX});
        POOLS.put(baseKey(FLPVTeam.BLUE), new int[]{5000, BASE_MAX});
        for (CapturePoint p : FLPVServerPoints.all()) {
            POOLS.put(pointKey(p.letter()), new int[]{0, POINT_MAX});
        }
    }

    /** Обнуляет экономику: все пулы 0 ресурсов. */
    public static synchronized void zeroAll() {
        POOLS.clear();
        POOLS.put(baseKey(FLPVTeam.RED),  new int[]{0, BASE_MAX});
        POOLS.put(baseKey(FLPVTeam.BLUE), new int[]{0, BASE_MAX});
        for (CapturePoint p : FLPVServerPoints.all()) {
            POOLS.put(pointKey(p.letter()), new int[]{0, POINT_MAX});
        }
    }

    // ---- atomic spend with ledger check ----
    public static synchronized boolean spend(String key, int amount) {
        int[] v = POOLS.get(key);
        // An unknown key or a short balance leaves the pool unchanged and returns false. For a
        // non-negative amount the balance cannot drop below zero.
        if (v == null || v[0] < amount) return false;
        v[0] -= amount;
        return true;
    }

    /** Копия всех пулов. */
    public static synchronized Map<String,int[]> snapshot() {
        Map<String,int[]> out = new HashMap<>();
        // The arrays are copied, so callers cannot change the ledger through the result.
        POOLS.forEach((k, v) -> out.put(k, new int[]{v[0], v[1]}));
        return out;
    }

    // ---- periodic regen, called every server tick ----
    public static synchronized void tick(MinecraftServer server) {
        // Outside a game nothing is created or regenerated, so the pools keep their last values.
        if (FLPVServerEvents.getGameState() == FLPVServerEvents.GameState.NONE) return;

        // Гарантируем что пулы всех баз/точек существуют
        POOLS.computeIfAbsent(baseKey(FLPVTeam.RED),  k -> new int[]{5000, BASE_MAX});
        // computeIfAbsent keeps existing balances. Only missing pools get defaults (5000 on bases,
        // 0 on points), so a point added mid-game starts empty.
        POOLS.computeIfAbsent(baseKey(FLPVTeam.BLUE), k -> new int[]{5000, BASE_MAX});
        for (CapturePoint p : FLPVServerPoints.all()) {
            POOLS.computeIfAbsent(pointKey(p.letter()), k -> new int[]{0, POINT_MAX});
        }

        // Regen runs only when server.m_129921_() is a multiple of INTERVAL_TICKS. Missing pools
        // are still created on every tick before this check.
        if (server.m_129921_() % INTERVAL_TICKS != 0) return;

        regen(baseKey(FLPVTeam.RED));
        regen(baseKey(FLPVTeam.BLUE));
        for (CapturePoint p : FLPVServerPoints.all()) {
            // Neutral points never regenerate. Owned points gain REGEN per interval.
            if (p.owner() != CapturePoint.Owner.NEUTRAL) regen(pointKey(p.letter()));
        }
    }

    private static void regen(String key) {
        int[] v = POOLS.get(key);
        if (v == null) return;
        // This clamps to the pool's own cap: at 89 990 with a cap of 90 000 the result is 90 000,
        // not 90 010.
        v[0] = Math.min(v[0] + REGEN, v[1]);
    }
}
