/*
 * Checks the shooter field at the head of shoot and, for a Player, looks up the knocked flag by
 * UUID through reflection: FLPVClientData.isKnocked when the level's m_5776_ is true,
 * FLPVServerEvents.isPlayerKnocked otherwise. A knocked result ends the call with UNKNOWN_FAIL.
 */
package com.eltavel.mixin;

import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.entity.shooter.LivingEntityShoot;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks gun shots while a player is knocked down.
 *
 * <p>Cancelling at the LivingEntityShoot boundary makes the shot fail with
 * {@code UNKNOWN_FAIL} whenever the shooting player is knocked.</p>
 */
@Mixin(value = LivingEntityShoot.class, remap = false)
public class LivingEntityShootMixin {
    @Shadow
    private LivingEntity shooter;

    @Inject(method = "shoot", at = @At("HEAD"), cancellable = true)
    private void flpv$blockKnockedShooter(Supplier<?> firstSupplier, Supplier<?> secondSupplier, long timestamp, CallbackInfoReturnable<ShootResult> cir) {
        if (shooter instanceof Player player) {
            boolean isKnocked = false;
            if (player.m_9236_().m_5776_()) {
                // A missing class or method, an exception from invoke, or a null result failing to
                // unbox is swallowed and leaves isKnocked false, so the shot goes ahead.
                try {
                    Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
                    java.lang.reflect.Method method = clientDataClass.getMethod("isKnocked", java.util.UUID.class);
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {
                }
            } else {
                try {
                    Class<?> serverEventsClass = Class.forName("com.eltavel.server.FLPVServerEvents");
                    java.lang.reflect.Method method = serverEventsClass.getMethod("isPlayerKnocked", java.util.UUID.class);
                    isKnocked = (boolean) method.invoke(null, player.m_20148_());
                } catch (Exception ignored) {
                }
            }
            if (isKnocked) {
                // Setting a return value on this cancellable callback stops shoot before its body
                // runs; non-player shooters are never stopped.
                cir.setReturnValue(ShootResult.UNKNOWN_FAIL);
            }
        }
    }
}
