/*
 * Before the boss health overlay draws, every entry in its events map whose name text contains
 * "билетов" is deleted. Because entries are removed from the overlay's own map rather than
 * skipped, they are gone for later frames as well, not just the current one.
 */
package com.eltavel.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BossHealthOverlay.class)
public abstract class BossHealthOverlayMixin {

    /**
     * Declared under the SRG field name, with the mapped name as an alias and remapping off.
     */
    @Shadow(remap = false, aliases = "events")
    @Final
    @Dynamic("SRG field name is required in production when no refmap is loaded.")
    private Map<UUID, LerpingBossEvent> f_93699_; // events map

    @Inject(method = {"m_280652_", "render"}, at = @At("HEAD"), remap = false)
    @Dynamic("SRG method name is required in production when no refmap is loaded.")
    private void flpv$removeTicketBars(GuiGraphics graphics, CallbackInfo ci) {
        if (f_93699_ == null || f_93699_.isEmpty()) return;

        // Remove boss bars showing the ticket counter
        f_93699_.values().removeIf(e -> {
            // Entries with a null name are always kept.
            Component name = e.m_18861_();
            return name != null && name.getString().contains("билетов");
        });
    }
}
