package com.eltavel.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.liko.tacz_mechanics.Config;
import ru.liko.tacz_mechanics.movement.MovementStateManager;
import ru.liko.tacz_mechanics.movement.PlayerState;

/**
 * Rewrites the lean offset of PlayerState after the fact so the leaned camera stays out of walls.
 */
@Mixin(value = PlayerState.class, remap = false)
public class PlayerStateMixin {

    /**
     * Runs at RETURN, so the original offset is computed first and only its result is replaced.
     */
    @Inject(method = "getProbeOffset", at = @At("RETURN"), cancellable = true)
    private void onGetProbeOffset(CallbackInfoReturnable<Float> cir) {
        float offset = cir.getReturnValue();

        // Only check walls when leaning (non-zero offset)
        if (offset == 0) return;

        // The double cast compiles because the mixin class is not statically a PlayerState; at
        // runtime this is the target instance.
        PlayerState state = (PlayerState) (Object) this;
        Player player = getPlayerForState(state);

        if (player == null) return;

        // Shrink the lean so the camera does not end up inside a wall
        float maxSafeDist = calculateMaxLeanOffset(player, offset);

        cir.setReturnValue(maxSafeDist);
    }

    private Player getPlayerForState(PlayerState state) {
        boolean isClient = false;
        try {
            // Reading the dist can throw outside a normal Forge environment; any failure leaves
            // isClient false and falls through to the server lookup.
            isClient = FMLEnvironment.dist.isClient();
        } catch (Throwable ignored) {}
        if (isClient) {
            // Try to resolve via client handler (uses client-only classes). Use PlayerStateClientHelper to avoid loading client classes when not needed.
            try {
                // PlayerStateClientHelper is reached by reflection so Minecraft client classes are
                // loaded only when the dist is the client; it lies outside the mixin package, whose
                // classes Mixin refuses to load directly.
                Class<?> clientHelper = Class.forName("com.eltavel.client.PlayerStateClientHelper");
                java.lang.reflect.Method m = clientHelper.getMethod("getPlayer", java.lang.Object.class);
                java.lang.Object p = m.invoke(null, (PlayerState) (java.lang.Object) this);
                if (p instanceof Player) {
                    return (Player) p;
                }
            } catch (Throwable ignored) {}
        }

        // Server or fallback: find the player that owns this state
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                // Identity comparison: a player matches only if the manager returns this exact
                // state object, not an equal copy.
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    if (MovementStateManager.get(p.m_20148_()) == state) {
                        return p;
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Null means no owner was found, and the caller then keeps the unmodified offset.
        return null;
    }

    private float calculateMaxLeanOffset(Player player, float offset) {
        float absOffset = Math.abs(offset);
        // Approximate world distance of the lean
        double maxLeanDistance = absOffset * 0.6;
        if (maxLeanDistance <= 0.001) return offset;

        float yaw = player.m_146908_();
        double radians = Math.toRadians(yaw);
        // Assuming primary lean is sideways (Right vector)
        double dirX = -Math.cos(radians) * Math.signum(offset);
        double dirZ = -Math.sin(radians) * Math.signum(offset);

        // Raycast from eye height; crawling and sitting shift the eye
        PlayerState state = (PlayerState) (java.lang.Object) this;
        double eyeY = player.m_20186_() + player.m_20192_();

        // Refined Eye Height based on state
        try {
            // State getters are guarded so a failure keeps the plain eye height instead of
            // aborting the probe.
            if (state.isCrawling()) {
                eyeY += Config.Movement.crawlYOffset;
            } else if (state.isSitting()) {
                eyeY += Config.Movement.sitYOffset;
            }
        } catch (Throwable ignored) {}

        Vec3 start = new Vec3(player.m_20185_(), eyeY, player.m_20189_());
        Vec3 end = start.m_82520_(dirX * maxLeanDistance, 0, dirZ * maxLeanDistance);

        ClipContext context = new ClipContext(start, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player);

        // Only block colliders are hit; fluids and entities do not shorten the lean.
        BlockHitResult hitResult = player.m_9236_().m_45547_(context);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            // Hit something. Calculate how far we can go.
            double hitDist = hitResult.m_82450_().m_82554_(start);
            // Subtract small margin to prevent clipping
            double allowed = hitDist - 0.25;

            // A wall closer than the 0.25 margin cancels the lean entirely. Example: hit at 0.2
            // blocks gives -0.05, so 0.
            if (allowed <= 0) return 0;

            // Convert allowed distance back to offset units
            // offset = dist / 0.6 * sign
            double allowedOffset = (allowed / 0.6) * Math.signum(offset);

            // Return whichever is smaller (the decreased magnitude)
            if (Math.abs(allowedOffset) < absOffset) {
                // Example: hit at 0.55 blocks allows 0.30, giving offset 0.5, which is used when
                // below the requested magnitude.
                return (float) allowedOffset;
            }
        }

        // A miss, or a hit farther than the full lean, keeps the requested offset.
        return offset;
    }
}
