/*
 * Draws every AbstractButton in a flat themed style while the open screen is the creative
 * inventory, and leaves buttons on other screens to their normal rendering. The HEAD injection
 * paints a background, a one-pixel border and centered text from the button's own position, size,
 * hover state and message, then cancels so the original drawing does not run.
 */
package com.eltavel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class CreativeButtonMixin {
    /**
     * Two method names are listed so the injection matches whichever one the loaded class uses;
     * remap is off, so only these names are tried.
     */
    @Inject(method = { "m_87963_", "renderWidget" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void flpv$themeCreativeButton(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Returning without cancelling lets buttons on any other screen, or with no screen open,
        // draw as usual.
        if (!(mc.f_91080_ instanceof CreativeModeInventoryScreen)) return;
        AbstractButton self = (AbstractButton)(Object)this;
        int x = self.m_252754_();
        int y = self.m_252907_();
        int w = self.m_5711_();
        int h = self.m_93694_();
        boolean hovered = self.m_198029_();
        graphics.m_280509_(x, y, x + w, y + h, hovered ? 0xE0341806 : 0xD01E0E06);
        // Hover changes only the colors; the border is four one-pixel strips along the edges of
        // the same box.
        int border = hovered ? 0xFFFE6D14 : 0x88FE6D14;
        graphics.m_280509_(x, y, x + w, y + 1, border);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, border);
        graphics.m_280509_(x, y, x + 1, y + h, border);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, border);
        Component msg = self.m_6035_();
        int tw = mc.f_91062_.m_92852_(msg);
        // Centering example: with w=200 and tw=50 the text starts at x+75; the vertical offset
        // assumes text 8 pixels tall, so h=20 places it at y+6.
        graphics.m_280614_(mc.f_91062_, msg, x + (w - tw) / 2, y + (h - 8) / 2,
                hovered ? 0xFFFFFFFF : 0xFFE8D5C8, false);
        // Without this cancel the original button would be drawn over the themed one.
        ci.cancel();
    }
}
