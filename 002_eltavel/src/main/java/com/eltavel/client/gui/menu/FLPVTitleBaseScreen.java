/*
 * Base class for full-screen menu pages that lay out in a virtual canvas 1080 units high. Each
 * render and input call divides raw mouse coordinates by a height-based scale. Rendering draws a
 * cover-scaled background and dimming, then scales the pose stack for the subclass content, the
 * top bar and an optional exit-confirmation modal. One static menu-music instance is shared by
 * every such screen: the setup and per-tick overrides start it while no world is loaded, and it is
 * stopped each tick once a world exists. It is also stopped when this screen is removed and the
 * current screen is neither another of these screens nor one whose class name contains
 * "FLPVAuthScreen". Escape moves between screens or opens the exit modal, whose button layout is
 * computed the same way for drawing and for hit-testing.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.FLPVSoundEvents;
import com.eltavel.client.FLPVMainMenuScreen;
import com.eltavel.client.FLPVTitleScreen;
import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import org.lwjgl.glfw.GLFW;

public abstract class FLPVTitleBaseScreen extends Screen {

    /**
     * Only CANVAS_H feeds getScale. The canvas width comes from the window width, so windows wider
     * than 16:9 get a canvas wider than 1920.
     */
    public static final int CANVAS_W = 1920;
    public static final int CANVAS_H = 1080;

    public static class FLPVMenuMusicSound extends AbstractSoundInstance {

        public FLPVMenuMusicSound() {
            super(FLPVSoundEvents.MENU_MUSIC.get().m_11660_(),
                  SoundSource.RECORDS,
                  SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 1.5f;
            this.f_119574_ = 1.0f;
            this.f_119582_ = true;
        }

        @Override
        public boolean m_7775_() {
            return true;
        }
    }

    /**
     * This field is static, so switching between menu screens keeps the same track instead of
     * starting a new one. Null means no instance is being tracked.
     */
    private static FLPVMenuMusicSound musicInstance = null;

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Minecraft mc = Minecraft.m_91087_();
        // If the sound manager no longer reports the tracked instance as active, the reference is
        // dropped so a fresh instance can start instead of the stale one blocking a restart.
        if (musicInstance != null && !mc.m_91106_().m_120403_(musicInstance)) {
            musicInstance = null;
        }
        // Music starts here only when f_91073_ is null; with a world present, setup leaves music
        // alone.
        if (musicInstance == null && mc.f_91073_ == null) {
            musicInstance = new FLPVMenuMusicSound();
            mc.m_91106_().m_120367_(musicInstance);
        }
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        
        Minecraft mc = Minecraft.m_91087_();
        // Music stops when there is no current screen, or when the current screen is not one of
        // these screens. Screens whose class name contains "FLPVAuthScreen" are matched by name
        // substring and keep the music playing.
        if (mc.f_91080_ == null || !(mc.f_91080_ instanceof FLPVTitleBaseScreen || mc.f_91080_.getClass().getName().contains("FLPVAuthScreen"))) {
            stopMenuMusic();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            stopMenuMusic(); // В мире музыка меню не играет
        } else {
            // Останавливаем стандартную музыку меню Майнкрафта
            mc.m_91397_().m_120186_();
            
            // Музыка меню играет, пока игрок не вошёл в мир.
            if (musicInstance != null && !mc.m_91106_().m_120403_(musicInstance)) {
                musicInstance = null;
            }
            if (musicInstance == null) {
                musicInstance = new FLPVMenuMusicSound();
                mc.m_91106_().m_120367_(musicInstance);
            }
        }
    }

    /**
     * This does nothing when no instance is tracked. Clearing the field lets the next setup or
     * tick start a fresh instance.
     */
    public static void stopMenuMusic() {
        if (musicInstance != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(musicInstance);
            musicInstance = null;
        }
    }


    protected final FLPVTopBar topBar;
    protected boolean showExitModal = false;

    public FLPVTitleBaseScreen(Component title, FLPVTopBar.NavTab navTab) {
        super(title);
        this.topBar = new FLPVTopBar(this, navTab);
    }

    /**
     * The scale is the window height divided by 1080. For a height of 540, S = 0.5, so a raw click
     * at (300, 200) becomes canvas (600, 400). A non-positive height returns 1 so that S never
     * becomes 0, which would make the later divisions by S fail.
     */
    public float getScale() {
        if (this.f_96544_ <= 0) return 1.0f;
        return (float) this.f_96544_ / (float) CANVAS_H;
    }
    public float getOffsetX() { return 0; }

    public float getOffsetY() { return 0; }

    /** Menu-specific override: render god-rays on top of bg12 in GUI space. */
    protected boolean shouldRenderSunRays() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int rawMouseX, int rawMouseY, float partialTick) {

        float S = getScale();

        // For a 1280x540 window, S = 0.5, so canvasW = 2560. canvasH is fixed at 1080 because S is
        // derived from height alone.
        int mouseX = (int)(rawMouseX / S);
        int mouseY = (int)(rawMouseY / S);
        int canvasW = (int)(this.f_96543_ / S);
        int canvasH = 1080;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Background – bg12 at its native 1920x1080, scaled to cover the whole screen
        int texW = 1920, texH = 1080;
        float scaleX = (float) this.f_96543_ / texW;
        float scaleY = (float) this.f_96544_ / texH;
        // The larger of the two ratios makes the texture cover both dimensions, and the overflow
        // is cropped equally on both sides. For a 2560x1080 window, scaleX is about 1.333 and
        // scaleY is 1.0, so the image is drawn at 2560x1440 with y = -180.
        float coverScale = Math.max(scaleX, scaleY);
        
        int drawW = Math.round(texW * coverScale);
        int drawH = Math.round(texH * coverScale);
        int x = (this.f_96543_ - drawW) / 2;
        int y = (this.f_96544_ - drawH) / 2;
        
        graphics.m_280411_(FLPVMenusDesign.TEX_FON_12, x, y, drawW, drawH,
            0, 0, texW, texH, texW, texH);
        
        if (shouldRenderSunRays()) {
            MenuSunRaysRenderer.render(graphics, this.f_96543_, this.f_96544_, partialTick);

        }
        
        // Dimming layer
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x44000000);
        
        RenderSystem.disableBlend();

        // Sub-class content (scaled)
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The current translation is read from the pose matrix and subtracted, so the canvas scale
        // is applied from the origin with no inherited offset. The push above and the pop at the
        // end keep this scaling from affecting later drawing.
        float trX = pose.m_85850_().m_252922_().m30();
        float trY = pose.m_85850_().m_252922_().m31();
        float trZ = pose.m_85850_().m_252922_().m32();
        pose.m_252880_(-trX, -trY, -trZ);
        pose.m_85841_(S, S, 1f);
        
        // Draw order sets layering: the subclass content first, then the top bar over it, then the
        // modal over both.
        renderMenuContent(graphics, canvasW, canvasH, mouseX, mouseY, partialTick);

        topBar.render(graphics, canvasW, canvasH, mouseX, mouseY, partialTick);

        if (showExitModal) {
            renderExitConfirmation(graphics, canvasW, canvasH, mouseX, mouseY);
        }
        pose.m_85849_();
    }
    protected abstract void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean m_6375_(double rawMouseX, double rawMouseY, int button) {
        float S = getScale();
        int mouseX = (int)(rawMouseX / S);
        int mouseY = (int)(rawMouseY / S);
        // While the modal is open, every click on any button is consumed and plays the click
        // sound, even outside the modal's buttons. The top bar and the page content never see
        // these clicks.
        if (showExitModal) {
            FLPVMenusDesign.playClickSound();
            handleExitModalClick(mouseX, mouseY, button);
            return true;
        }

        // The top bar is offered only clicks in the top 98 canvas units. A click there that the
        // bar does not take falls through to the page content.
        if (mouseY <= 98 && topBar.mouseClicked(mouseX, mouseY, button)) {
            FLPVMenusDesign.playClickSound();
            return true;
        }

        boolean clicked = onMenuMouseClicked(mouseX, mouseY, button);
        if (clicked) {
            // muteNextClickSound is a one-shot flag: the first content click that is handled
            // clears it and stays silent. If the handler returns false, the flag stays set for a
            // later click.
            if (FLPVMenusDesign.muteNextClickSound) {
                FLPVMenusDesign.muteNextClickSound = false; // consume mute, absolutely no sound
            } else {
                FLPVMenusDesign.playClickSound();
            }
        }
        return clicked;
    }

    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        // The default passes canvas coordinates, not raw ones, to Screen's handler, so child
        // widgets must be positioned in canvas units.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double rawMouseX, double rawMouseY, int button) {
        float S = getScale();
        int mouseX = (int)(rawMouseX / S);
        int mouseY = (int)(rawMouseY / S);
        return onMenuMouseReleased(mouseX, mouseY, button);
    }

    protected boolean onMenuMouseReleased(int mouseX, int mouseY, int button) {
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double rawMouseX, double rawMouseY, int button, double rawDragX, double rawDragY) {
        float S = getScale();
        int mouseX = (int)(rawMouseX / S);
        int mouseY = (int)(rawMouseY / S);
        // Drag deltas are scaled as well, so drag motion is measured in the same canvas units as
        // the position.
        double dragX = rawDragX / S;
        double dragY = rawDragY / S;
        return onMenuMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    protected boolean onMenuMouseDragged(int mouseX, int mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double rawMouseX, double rawMouseY, double delta) {
        float S = getScale();
        int mouseX = (int)(rawMouseX / S);
        int mouseY = (int)(rawMouseY / S);
        // Only the position is converted; the scroll delta is passed on unscaled.
        return onMenuMouseScrolled(mouseX, mouseY, delta);
    }

    protected boolean onMenuMouseScrolled(int mouseX, int mouseY, double delta) {
        return super.m_6050_(mouseX, mouseY, delta);
    }



    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is resolved in this order: close an open modal; if a world is loaded, leave the
        // main menu or return to it; on any other screen, go back to the title screen; on the
        // title screen, open the modal. Every branch returns true, so Escape never reaches the
        // superclass.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (showExitModal) { showExitModal = false; return true; }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                // Игрок в мире: из главного меню аддона Escape закрывает экран, из остальных — возвращает в него.
                if (this.getClass().getSimpleName().equals("FLPVMainMenuScreen")) {
                    mc.m_91152_(null);
                } else {
                    mc.m_91152_(new FLPVMainMenuScreen());
                }
            } else if (!(this instanceof FLPVTitleScreen)) {
                // В главном меню открыто Доп-меню: возвращаемся на титульный экран
                mc.m_91152_(new FLPVTitleScreen());
            } else {
                // На титульном экране: показываем подтверждение выхода из игры
                showExitModal = true;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public void showExitModal() { this.showExitModal = true; }

    private void renderExitConfirmation(GuiGraphics graphics, int w, int h, int mouseX, int mouseY) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The z translation of 300 lifts the modal above the content and the top bar, which are
        // drawn at the base depth.
        pose.m_252880_(0.0f, 0.0f, 300.0f);
        
        // Dim background
        graphics.m_280509_(0, 0, w, h, 0xDD000000);
        
        int mW = 540;
        int mH = 220;
        int mX = w / 2 - mW / 2;
        // On a 1920x1080 canvas the modal sits at mX = 690 and mY = 430. These numbers must match
        // handleExitModalClick, which recomputes them for hit-testing.
        int mY = h / 2 - mH / 2;
        
        // Cover-scaled background for the modal
        FLPVMenusDesign.drawTextureCover(this, graphics, FLPVMenusDesign.TEX_LOC_BG_3, mX, mY, mW, mH, 451, 885);
        
        // Pixel Border
        FLPVMenusDesign.drawOutline(graphics, mX, mY, mW, mH, 2, 0xFFFE6D14);
        graphics.m_280509_(mX + 2, mY + 2, mX + mW - 2, mY + 5, 0xFFFE6D14); // top accent strip
        
        FLPVFont fontTitle = FLPVFont.get(22);
        FLPVFont fontDesc = FLPVFont.get(16);
        FLPVFont fontBtn = FLPVFont.get(18);
        
        Minecraft mc = Minecraft.m_91087_();
        boolean inWorld = mc.f_91073_ != null;
        
        String title = inWorld ? "ВЫХОД В ГЛАВНОЕ МЕНЮ" : "ВЫХОД ИЗ ИГРЫ";
        String desc = inWorld ? "ВЫ ТОЧНО ХОТИТЕ ВЫЙТИ В ГЛАВНОЕ МЕНЮ?" : "ВЫ ДЕЙСТВИТЕЛЬНО ХОТИТЕ ВЫЙТИ ИЗ ИГРЫ?";
        
        fontTitle.drawCentered(pose, title, w / 2.0f, mY + 28, 0xFFFFFFFF);
        fontDesc.drawCentered(pose, desc, w / 2.0f, mY + 70, 0xFF8A827E);
        
        // Buttons
        int bW = 180;
        int bH = 44;
        // The buttons sit 26 units above the modal's bottom edge. With mY = 430, bY = 430 + 220 -
        // 44 - 26 = 580, so the buttons span y 580..624.
        int bY = mY + mH - bH - 26;
        
        // Exit Button
        int bExitX = mX + 50;
        // Hover bounds include both edges and use the same test as the click handler, so the
        // highlight matches the clickable area exactly.
        boolean hoverExit = mouseX >= bExitX && mouseX <= bExitX + bW && mouseY >= bY && mouseY <= bY + bH;
        graphics.m_280509_(bExitX, bY, bExitX + bW, bY + bH, hoverExit ? 0xFFFF7E2E : 0xFFFE6D14);
        FLPVMenusDesign.drawOutline(graphics, bExitX, bY, bW, bH, 2, 0xFFFFB380);
        fontBtn.drawCentered(pose, "ВЫЙТИ", bExitX + bW / 2.0f, bY + (bH - fontBtn.getLineHeight()) / 2.0f, 0xFFFFFFFF);
        
        // Cancel Button
        int bCancelX = mX + mW - bW - 50;
        boolean hoverCancel = mouseX >= bCancelX && mouseX <= bCancelX + bW && mouseY >= bY && mouseY <= bY + bH;
        graphics.m_280509_(bCancelX, bY, bCancelX + bW, bY + bH, hoverCancel ? 0xFF2A2421 : 0xFF1C1816);
        FLPVMenusDesign.drawOutline(graphics, bCancelX, bY, bW, bH, 2, 0xFF3D342E);
        fontBtn.drawCentered(pose, "ОТМЕНА", bCancelX + bW / 2.0f, bY + (bH - fontBtn.getLineHeight()) / 2.0f, 0xFFFFFFFF);
        
        pose.m_85849_();
    }
    
    private void handleExitModalClick(int mouseX, int mouseY, int button) {
        // Only button 0 acts. Other buttons were already consumed by the caller, so they do
        // nothing while the modal is open.
        if (button != 0) return;
        
        Minecraft mc = Minecraft.m_91087_();
        float S = getScale();
        // The canvas size is recomputed the same way as in the render method, so the buttons line
        // up with the drawn ones. A layout change must be made in both places.
        int canvasW = (int)(this.f_96543_ / S);
        int canvasH = 1080;
        int mW = 540;
        int mH = 220;
        int mX = canvasW / 2 - mW / 2;
        int mY = canvasH / 2 - mH / 2;
        
        int bW = 180;
        int bH = 44;
        int bY = mY + mH - bH - 26;
        
        int bExitX = mX + 50;
        if (mouseX >= bExitX && mouseX <= bExitX + bW && mouseY >= bY && mouseY <= bY + bH) {
            // With a world loaded, the exit button runs the world teardown calls and then opens a
            // new title screen instead of quitting.
            if (mc.f_91073_ != null) {
                mc.f_91073_.m_7462_();
                mc.m_91399_();
                mc.m_91152_(new FLPVTitleScreen());
            } else {
                mc.m_91395_(); // Vanilla exit to desktop
            }
            return;
        }
        
        int bCancelX = mX + mW - bW - 50;
        if (mouseX >= bCancelX && mouseX <= bCancelX + bW && mouseY >= bY && mouseY <= bY + bH) {
            // A click outside both buttons leaves the modal open.
            showExitModal = false;
        }
    }

}
