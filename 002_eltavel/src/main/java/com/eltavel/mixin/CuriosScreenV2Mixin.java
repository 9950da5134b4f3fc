/*
 * Applies the same texture-by-texture theming as the first Curios screen mixin to CuriosScreenV2.
 * Every m_280218_ call in its background drawing is caught and replaced by a flat gradient panel,
 * a slot box, a strip, a translucent tab or the original texture, depending on path and size.
 * Label drawing is cancelled outright. The only difference from the first Curios mixin is the
 * lambda name the redirect targets.
 */
package com.eltavel.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.client.gui.CuriosScreenV2;

/**
 * Replaces the Curios v2 accessory panel textures with flat themed panels and slot outlines.
 */
@Mixin(value = CuriosScreenV2.class, remap = false)
public abstract class CuriosScreenV2Mixin extends EffectRenderingInventoryScreen<AbstractContainerMenu> {

    /**
     * Has no behavior; it exists so the class can extend the screen type it mixes into.
     */
    public CuriosScreenV2Mixin(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * require = 0 lets the mixin load even when this lambda name or the call is absent, so a
     * mismatch leaves textures unthemed instead of failing at load time.
     */
    @Redirect(method = {"m_7286_", "lambda$renderBg$5"}, at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;m_280218_(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"), remap = false, require = 0)
    private void flpv$themeCuriosV2Panel(GuiGraphics graphics, ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        String namespace = texture.m_135827_();
        String path = texture.m_135815_();
        // This branch matches on the path alone, with no namespace check.
        if (path.equals("textures/gui/container/inventory.png")) {
            graphics.m_280024_(x, y, x + width, y + height,
                    0xCC241408,
                    0xCC140A06);
            drawOutline(graphics, x, y, width, height,
                    0x55FE6D14);
            for (Slot slot : this.f_97732_.f_38839_) {
                // Slots 0-4 (crafting grid and result) are left undrawn
                if (slot.f_40219_ >= 0 && slot.f_40219_ <= 4) continue;
                // The one-pixel offset makes the 18×18 box surround the slot. For instance,
                // f_97736_=50 and f_40221_=84 give slotY=133, and the box ends at 151.
                int slotX = this.f_97735_ + slot.f_40220_ - 1;
                int slotY = this.f_97736_ + slot.f_40221_ - 1;
                graphics.m_280509_(slotX, slotY,
                        slotX + 18, slotY + 18, 0x44160C06);
                drawOutline(graphics, slotX, slotY, 18, 18,
                        0x33FE6D14);
            }
            // The translate and 2× scale apply only between the first and last stack calls.
            // Omitting the closing call would shift and enlarge everything drawn afterwards.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + 120, y + 25, 0.0f);
            graphics.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
            graphics.m_280056_(this.f_96547_, "FP", 0, 0, 0x33FE6D14, false);
            graphics.m_280168_().m_85849_();
            return;
        }
        if (namespace.equals("curios") && path.equals("textures/gui/inventory.png")) {
            // Sizes are matched exactly, so a slot region of any other size is drawn as a full
            // panel instead of a slot box.
            if (width == 18 && height == 18) {
                graphics.m_280509_(x, y, x + 18, y + 18,
                        0x44160C06);
                drawOutline(graphics, x, y, 18, 18,
                        0x33FE6D14);
                return;
            }
            if (width == 23 && height == 158) {
                graphics.m_280509_(x, y, x + width, y + height,
                        0x44140A06);
                drawOutline(graphics, x, y, width, height,
                        0x33FE6D14);
                return;
            }
            graphics.m_280024_(x, y, x + width, y + height,
                    0xCC241408,
                    0xCC140A06);
            drawOutline(graphics, x, y, width, height,
                    0x55FE6D14);
            return;
        }
        if (path.equals("textures/gui/container/creative_inventory/tabs.png")) {
            graphics.m_280509_(x, y, x + width, y + height, 0x88FFFFFF);
            return;
        }
        // Fallback that keeps textures this mixin does not recognize.
        graphics.m_280218_(texture, x, y, u, v, width, height);
    }

    /**
     * The side strips skip the top and bottom rows, so overlapping translucent pixels at the
     * corners are not darkened twice.
     */
    private static void drawOutline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y + 1, x + 1, y + height - 1, color);
        graphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    @Inject(method = {"renderLabels", "m_280003_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        // Nothing from the labels method runs for this screen.
        ci.cancel();
    }
}
