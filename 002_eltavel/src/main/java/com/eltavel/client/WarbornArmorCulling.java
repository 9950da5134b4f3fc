/*
 * Decides whether the client should draw a living entity. The local player, and any call made
 * while the world or player is missing, always render. Entities whose half-height center is within
 * 12 blocks of the camera always render, and those beyond 128 blocks never do. In between, block
 * rays are cast from the camera to up to seven body points. The result is cached per entity id for
 * the current game time and exact camera position, and the cache is trimmed once it passes 256
 * entries.
 */
package com.eltavel.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WarbornArmorCulling {
    private static final double ALWAYS_RENDER_DISTANCE_SQ = 12.0 * 12.0;
    private static final double MAX_RENDER_DISTANCE_SQ = 128.0 * 128.0;
    private static final double HIT_EPSILON_SQ = 0.25D;
    private static final int MAX_CACHE_SIZE = 256;
    private static final Map<Integer, CachedResult> CACHE = new HashMap<>();

    private WarbornArmorCulling() {}

    public static boolean shouldRender(LivingEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return true;
        }
        if (entity == minecraft.f_91074_) {
            return true;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPosition = camera.m_90583_();
        double distanceSq = distanceToEntitySq(entity, cameraPosition);
        // For example, an entity 20 blocks away has a squared distance of 400: that is above 144
        // and below 16384, so it goes on to the cache check and ray tests.
        if (distanceSq <= ALWAYS_RENDER_DISTANCE_SQ) {
            return true;
        }
        if (distanceSq > MAX_RENDER_DISTANCE_SQ) {
            return false;
        }

        long gameTime = minecraft.f_91073_.m_46467_();
        CachedResult cachedResult = CACHE.get(entity.m_19879_());
        // A cached answer is reused only if both the game time and the camera coordinates match
        // exactly; any camera movement forces new ray tests.
        if (cachedResult != null
                && cachedResult.gameTime == gameTime
                && cachedResult.cameraX == cameraPosition.f_82479_
                && cachedResult.cameraY == cameraPosition.f_82480_
                && cachedResult.cameraZ == cameraPosition.f_82481_) {
            return cachedResult.shouldRender;
        }

        boolean shouldRender = hasVisibleBodyPoint(minecraft, entity, cameraPosition);
        CACHE.put(entity.m_19879_(), new CachedResult(gameTime, cameraPosition.f_82479_, cameraPosition.f_82480_, cameraPosition.f_82481_, shouldRender));
        trimCache(gameTime);
        return shouldRender;
    }

    private static double distanceToEntitySq(LivingEntity entity, Vec3 cameraPosition) {
        double dx = entity.m_20185_() - cameraPosition.f_82479_;
        double dy = entity.m_20186_() + entity.m_20206_() * 0.5D - cameraPosition.f_82480_;
        double dz = entity.m_20189_() - cameraPosition.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Points are the eye, 65% height (chest) and 35% height (waist) on the center line, plus four
     * chest points offset by `width` along ±X and ±Z. A bounding width of 0.6, for example, gives
     * an offset of 0.21. Checks stop at the first visible point.
     */
    private static boolean hasVisibleBodyPoint(Minecraft minecraft, LivingEntity entity, Vec3 cameraPosition) {
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        double width = Math.max(entity.m_20205_() * 0.35D, 0.18D);
        double eyeY = y + entity.m_20192_();
        double chestY = y + entity.m_20206_() * 0.65D;
        double waistY = y + entity.m_20206_() * 0.35D;

        return canSee(minecraft, cameraPosition, new Vec3(x, eyeY, z))
                || canSee(minecraft, cameraPosition, new Vec3(x, chestY, z))
                || canSee(minecraft, cameraPosition, new Vec3(x, waistY, z))
                || canSee(minecraft, cameraPosition, new Vec3(x + width, chestY, z))
                || canSee(minecraft, cameraPosition, new Vec3(x - width, chestY, z))
                || canSee(minecraft, cameraPosition, new Vec3(x, chestY, z + width))
                || canSee(minecraft, cameraPosition, new Vec3(x, chestY, z - width));
    }

    /**
     * Clips against block collision shapes and ignores fluids. The target counts as seen on a
     * miss, or when the hit lies no nearer than the target, with 0.25 added to the hit's squared
     * distance. For example, a target at 400 and a hit at 399.8 gives 400.05, so the target is
     * visible.
     */
    private static boolean canSee(Minecraft minecraft, Vec3 cameraPosition, Vec3 targetPosition) {
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
                cameraPosition,
                targetPosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.f_91074_
        ));
        return hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82557_(cameraPosition) + HIT_EPSILON_SQ >= targetPosition.m_82557_(cameraPosition);
    }

    /**
     * Below the limit nothing is removed. Above it, entries older than 20 game ticks are dropped
     * first, and if that is not enough, the whole cache is emptied.
     */
    private static void trimCache(long gameTime) {
        if (CACHE.size() <= MAX_CACHE_SIZE) {
            return;
        }

        CACHE.entrySet().removeIf(entry -> entry.getValue().gameTime + 20L < gameTime);
        if (CACHE.size() > MAX_CACHE_SIZE) {
            CACHE.clear();
        }
    }

    private record CachedResult(long gameTime, double cameraX, double cameraY, double cameraZ, boolean shouldRender) {}
}
