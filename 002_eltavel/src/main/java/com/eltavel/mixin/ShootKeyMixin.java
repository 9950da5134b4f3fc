package com.eltavel.mixin;

import com.eltavel.client.FLPVBuildMode;
import com.eltavel.client.FLPVVehicleSpawnMode;
import com.tacz.guns.client.input.ShootKey;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Блокирует автострельбу оружия, если игрок в нокауте, в режиме
 * строительства или в режиме спавна техники.
 *
 * Перехватываем {@code autoShoot} в HEAD: в этих состояниях сначала
 * принудительно отпускаем кнопку стрельбы, затем отменяем вызов метода.
 */
@Mixin(value = ShootKey.class, remap = false)
public class ShootKeyMixin {

    @Inject(method = "autoShoot", at = @At("HEAD"), cancellable = true)
    private static void onAutoShoot(TickEvent.ClientTickEvent event, CallbackInfo ci) {
        net.minecraft.client.player.LocalPlayer localPlayer =
            Minecraft.m_91087_().f_91074_;

        if (localPlayer == null) return;

        boolean isKnocked = false;
        try {
            // Knockout state is looked up by reflection; any failure counts as not knocked, so
            // only build and spawn modes still block.
            Class<?> clientDataClass = Class.forName("com.eltavel.client.FLPVClientData");
            Method method = clientDataClass.getMethod("isKnocked", UUID.class);
            isKnocked = (boolean) method.invoke(null, Minecraft.m_91087_().f_91074_.m_20148_());
        } catch (Exception ignored) {}

        if (isKnocked || FLPVBuildMode.active || FLPVVehicleSpawnMode.active) {
            // Принудительно отпускаем кнопку стрельбы
            try {
                // Releasing the key keeps a held trigger from firing once the state ends; a
                // failure here still cancels.
                ShootKey.SHOOT_KEY.m_7249_(false);
            } catch (Throwable ignored) {}
            // Отменяем выполнение autoShoot — стрельба не начнётся
            ci.cancel();
        }
    }
}
