/*
 * A fixed 20x20 clickable button that draws a texture on top of whatever the superclass renders
 * and passes each press to a PressAction given by the caller. The action receives the button
 * itself, so one callback can serve several buttons.
 */
package com.eltavel.client.gui.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ImageButton extends AbstractButton {
    protected final Minecraft mc = Minecraft.m_91087_();
    protected final ResourceLocation texture;
    protected final PressAction onPress;

    public ImageButton(int x, int y, ResourceLocation texture, PressAction onPress) {
        super(x, y, 20, 20, Component.m_237119_());
        this.texture = texture;
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        // Presses go only through the PressAction stored at construction, so a null action fails
        // here on the first press and not when the button is built.
        this.onPress.onPress(this);
    }

    protected void renderImage(GuiGraphics g, int mouseX, int mouseY) {
        // The shader and a white, opaque shader colour are set before drawing, so the texture
        // shows its own colours and not a tint left by earlier rendering.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // The 16x16 image is placed 2 units in from the position the superclass reports, so inside
        // the 20x20 size from the constructor it keeps a 2-unit margin on each side.
        g.m_280163_(this.texture, this.m_252754_() + 2, this.m_252907_() + 2, 0.0f, 0.0f, 16, 16, 16, 16);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Calling the superclass first makes the image draw afterwards, on top of the base button.
        super.m_87963_(g, mouseX, mouseY, partial);
        this.renderImage(g, mouseX, mouseY);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    public interface PressAction { void onPress(ImageButton button); }
}
