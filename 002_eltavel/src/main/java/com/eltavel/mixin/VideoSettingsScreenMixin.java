package com.eltavel.mixin;

import java.util.ArrayList;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin extends Screen {

    protected VideoSettingsScreenMixin(Component title) {
        super(title);
    }

    // Удаляет кнопки шейдеров (в т.ч. Iris/Oculus) после инициализации экрана настроек графики
    @Inject(method = {"init", "m_7856_", "a"}, at = @At("TAIL"), remap = false)
    private void flpv$removeShaderButtons(CallbackInfo ci) {
        // Runs at the tail of screen init, after all widgets are added; a copy of the renderables
        // is scanned, since removing a widget takes it out of the renderables and the children.
        for (var it = new ArrayList<>(this.f_169369_).iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof Button button) {
                String name = button.m_6035_().getString().toLowerCase();
                Component msg = button.m_6035_();
                // For translatable labels the match is made on the translation key rather than the
                // shown text, so the check works whatever language the client uses.
                if (msg.m_214077_() instanceof TranslatableContents tc) {
                    name = tc.m_237508_().toLowerCase();
                }
                // The Russian word covers literal, untranslated labels; any button whose key or
                // text contains one of these substrings is dropped.
                if (name.contains("shader") || name.contains("шейдер") || name.contains("iris") || name.contains("oculus")) {
                    this.m_169411_(button);
                }
            }
        }
    }
}
