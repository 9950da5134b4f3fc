/*
 * Draws a placeholder shop page on top of the shared menu background. It draws a heading with an
 * underline, then a centred 840x460 panel with square corner notches, a 120-unit picture and two
 * centred description lines clipped to the panel. Every coordinate is in the base screen's scaled
 * canvas, where height is always 1080 and width follows the window's aspect ratio. Clicks are not
 * handled here.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class FLPVShopScreen extends FLPVTitleBaseScreen {

    public FLPVShopScreen() {
        super(Component.m_237113_("FrontPole Shop"), FLPVTopBar.NavTab.SHOP);
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();

        FLPVFont fontHeader = FLPVFont.get(28);
        FLPVFont fontTitle = FLPVFont.get(24);
        FLPVFont fontDesc = FLPVFont.get(16);

        // Darkening gradient below the top bar
        graphics.m_280024_(0, 98, width, height, 0x441E1611, 0xDD000000);

        int headingY = 122;

        fontHeader.draw(pose, "МАГАЗИН", 52, headingY, 0xFFFFFFFF);
        // The underline sits 8 units below the heading's line height, so it moves down if the
        // heading font size changes.
        int lineY = headingY + fontHeader.getLineHeight() + 8;
        graphics.m_280509_(52, lineY, width - 52, lineY + 4, 0xFFFE6D14);

        int cw = 840;
        int ch = 460;
        int cx = (width / 2) - (cw / 2);
        // The +20 moves the panel below true centre. On a 1920x1080 canvas, cx = 960 - 420 = 540
        // and cy = 540 - 230 + 20 = 330, so the panel spans 540..1380 by 330..790.
        int cy = (height / 2) - (ch / 2) + 20; 

        // Frame
        graphics.m_280509_(cx, cy, cx + cw, cy + ch, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, cx, cy, cw, ch, 3, 0xFFFE6D14);
        
        // 8-bit Corners
        int dk = 0xFF0D0B0A;
        // These 4x4 squares are drawn after the 3-wide outline, so they paint over the outline's
        // corners and give the notched look.
        graphics.m_280509_(cx, cy, cx + 4, cy + 4, dk);
        graphics.m_280509_(cx + cw - 4, cy, cx + cw, cy + 4, dk);
        graphics.m_280509_(cx, cy + ch - 4, cx + 4, cy + ch, dk);
        graphics.m_280509_(cx + cw - 4, cy + ch - 4, cx + cw, cy + ch, dk);

        // Texture Texrabot
        int texSize = 120;
        int texX = (width / 2) - (texSize / 2);
        int texY = cy + 36;
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        graphics.m_280163_(FLPVMenusDesign.TEX_TEXRABOT, texX, texY, 0, 0, texSize, texSize, texSize, texSize);
        RenderSystem.disableBlend();

        // The text block starts 28 units under the picture. With cy = 330, texY = 366 and textY =
        // 366 + 120 + 28 = 514.
        int textY = texY + texSize + 28;
        
        // Clip internals strictly within the frame
        FLPVMenusDesign.startScissor(this, cx + 20, cy + 20, cx + cw - 20, cy + ch - 20);
        
        fontTitle.drawCentered(pose, "МАГАЗИН В РАЗРАБОТКЕ", width / 2.0f, textY, 0xFFFFFFFF);
        
        graphics.m_280509_((width / 2) - 120, textY + fontTitle.getLineHeight() + 8, (width / 2) + 120, textY + fontTitle.getLineHeight() + 11, 0xFFFE6D14);
        
        int dY = textY + fontTitle.getLineHeight() + 32;
        fontDesc.drawCentered(pose, "РАЗДЕЛ ИГРОВОГО МАГАЗИНА НАХОДИТСЯ НА СТАДИИ РАЗРАБОТКИ.", width / 2.0f, dY, 0xFF8A827E);
        fontDesc.drawCentered(pose, "ЗДЕСЬ БУДУТ ДОСТУПНЫ ТАКТИЧЕСКИЕ НАБОРЫ, КЕЙСЫ, УНИКАЛЬНЫЕ ШЕВРОНЫ И СКИНЫ ОРУЖИЯ.", width / 2.0f, dY + fontDesc.getLineHeight() + 8, 0xFF8A827E);

        FLPVMenusDesign.endScissor();
    }

    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        // Returning false makes the base class play no click sound, and the click does not reach
        // Screen's default handler.
        return false;
    }
}
