/*
 * Gates gun shots and gun-hit events on the server before they take effect. allowShot counts each
 * player's shots in two buckets, one reset whenever the tick value changes and one reset after a
 * one-second window, and refuses a shot once either bucket is over its cap. allowTaczHit checks
 * the event's damage, bullet, target and owner, then keeps a per-bullet record so one bullet can't
 * hit the same target twice or more than 32 targets in all. tick() must be called regularly to
 * drop bullet records idle for over 10 seconds. Both maps are static state keyed by UUID.
 */
package com.eltavel.server.combat;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Server-side invariants for external gun damage: rejects malformed event data, unrealistic
 * shot rates, and repeated/fanned hits from a single bullet.
 */
public final class CombatIntegrityService {
    public static final int MAX_SUPPORTED_PING_MS = 500;

    private static final int MAX_SHOTS_PER_TICK = 32;
    private static final int MAX_SHOTS_PER_SECOND = 200;
    private static final int MAX_HITS_PER_BULLET = 32;
    private static final float MAX_KINETIC_DAMAGE = 4096.0F;
    private static final long HIT_RECORD_TTL_MS = 10_000L;

    private static final Map<UUID, ShotRate> SHOT_RATES = new HashMap<>();
    private static final Map<UUID, BulletState> BULLET_STATES = new HashMap<>();

    private CombatIntegrityService() {}

    public static boolean allowShot(ServerPlayer player) {
        long now = System.currentTimeMillis();
        int tick = player.f_8924_.m_129921_();
        // The record is created with its one-second window starting now.
        ShotRate rate = SHOT_RATES.computeIfAbsent(player.m_20148_(), ignored -> new ShotRate(now));
        if (rate.tick != tick) {
            rate.tick = tick;
            rate.shotsThisTick = 0;
        }
        if (now - rate.windowStartedAt >= 1000L) {
            rate.windowStartedAt = now;
            rate.shotsThisSecond = 0;
        }
        // Counters rise before the compare, so refused shots still count. Because &&
        // short-circuits, a shot refused by the tick cap is not added to the second bucket: the
        // 33rd shot in one tick returns false and leaves shotsThisSecond unchanged.
        return ++rate.shotsThisTick <= MAX_SHOTS_PER_TICK
            && ++rate.shotsThisSecond <= MAX_SHOTS_PER_SECOND;
    }

    public static boolean allowTaczHit(EntityHurtByGunEvent.Pre event) {
        // Client-side events pass unchecked; only the logical server applies these rules.
        if (event.getLogicalSide().isClient()) return true;

        float damage = event.getBaseAmount();
        // Accepts only finite damage in (0, 4096]; NaN, infinity, zero and negatives are refused.
        if (!Float.isFinite(damage) || damage <= 0.0F || damage > MAX_KINETIC_DAMAGE) return false;

        Entity bullet = event.getBullet();
        Entity target = event.getHurtEntity();
        if (!(bullet instanceof Projectile) || target == null || !target.m_6084_()) {
            return false;
        }

        Projectile projectile = (Projectile) bullet;
        // The owner check applies only when both the projectile's owner and the event's attacker
        // are non-null.
        if (projectile.m_19749_() != null && event.getAttacker() != null
                && projectile.m_19749_() != event.getAttacker()) {
            return false;
        }

        long now = System.currentTimeMillis();
        BulletState state = BULLET_STATES.computeIfAbsent(bullet.m_20148_(), ignored -> new BulletState(now));
        // The || short-circuits, so a target is added to the set only while hitCount is under 32;
        // a repeated target UUID makes add return false and the hit is refused.
        if (state.hitCount >= MAX_HITS_PER_BULLET || !state.targets.add(target.m_20148_())) {
            return false;
        }
        state.hitCount++;
        state.lastSeenAt = now;
        return true;
    }

    public static void tick() {
        long expiry = System.currentTimeMillis() - HIT_RECORD_TTL_MS;
        Iterator<Map.Entry<UUID, BulletState>> iterator = BULLET_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            // With now at 20000, expiry is 10000, so a record last seen at 9999 is removed and one
            // seen at 10000 is kept.
            if (iterator.next().getValue().lastSeenAt < expiry) iterator.remove();
        }
    }

    private static final class ShotRate {
        /**
         * Starting at Integer.MIN_VALUE makes the first allowShot call see a changed tick and
         * reset shotsThisTick.
         */
        private int tick = Integer.MIN_VALUE;
        private int shotsThisTick;
        private int shotsThisSecond;
        private long windowStartedAt;

        private ShotRate(long now) { this.windowStartedAt = now; }
    }

    private static final class BulletState {
        private final Set<UUID> targets = new HashSet<>();
        private int hitCount;
        private long lastSeenAt;

        private BulletState(long now) { this.lastSeenAt = now; }
    }
}
