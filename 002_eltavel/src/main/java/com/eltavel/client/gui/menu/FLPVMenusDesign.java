/*
 * Holds the shared look of the menus: ARGB palette constants, texture locations under the flpv
 * namespace, and static drawing helpers that screens call directly. The helpers build on each
 * other. drawOutline underlies the search icon and the loading screens' buttons, and drawChevron
 * delegates to drawAnimatedChevron. drawTextureCover clips through startScissor and endScissor,
 * which must be paired. drawPlayerAvatar and renderPlayerModel3D both take their texture from
 * getPlayerSkin. The mutable statics are the lazily built player model, which is reused and
 * re-posed on every 3D draw, and a public boolean flag.
 */
package com.eltavel.client.gui.menu;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

import org.joml.Quaternionf;

/**
 * FLPVMenusDesign — shared palette, textures and drawing helpers for the menus.
 */
public final class FLPVMenusDesign {

    private FLPVMenusDesign() {}

    // ── Palette ───────────────────────────────────────────────────────────────
    public static final int COLOR_ORANGE_ACCENT = 0xFFFE6D14;      // orange accent border
    public static final int COLOR_ORANGE_HOVER  = 0xFFFF8533;      // Hover highlight
    public static final int COLOR_ORANGE_BRIGHT = 0xFFFF7A1A;      // bright orange
    public static final int COLOR_TOPBAR_BG     = 0xFF000000;      // pure dark background
    public static final int COLOR_TOPBAR_LINE   = 0xFFFE6D14;      // orange accent line
    public static final int COLOR_PANEL_BG      = 0xEE0B0908;      // dark background panels
    public static final int COLOR_CARD_BG       = 0xFF080706;      // map card inner fill
    public static final int COLOR_CARD_BORDER   = 0xFF3D342E;      // unhovered card border
    public static final int COLOR_CARD_HOVER    = 0xFFFFFFFF;      // hovered border / pure white
    public static final int COLOR_BTN_DARK      = 0xFF1C1816;      // dark button bg
    public static final int COLOR_BTN_DARK_HOV  = 0xFF2A2421;      // dark button hover
    public static final int COLOR_BTN_ORANGE    = 0xFFFE6D14;      // orange confirm button
    public static final int COLOR_BTN_ORANGE_HOV= 0xFFFF7E2E;      // orange hover
    public static final int COLOR_TEXT_WHITE    = 0xFFFFFFFF;      
    public static final int COLOR_TEXT_MUTED    = 0xFF8A827E;      // muted grey
    public static final int COLOR_TEXT_DIM      = 0xFF5C524C;      // dim grey
    public static final int COLOR_COIN_YELLOW   = 0xFFFFD700;      // coin / currency gold
    public static final int COLOR_RARITY_GRAY   = 0xFF706A66;      
    public static final int COLOR_RARITY_GREEN  = 0xFF4CAF50;      
    public static final int COLOR_RARITY_PURPLE = 0xFFAB47BC;      
    public static final int COLOR_RARITY_GOLD   = 0xFFFFD700;      

    // ── Textures (project textures folder) ───────────────────────────────────
    public static final ResourceLocation TEX_BACKGROUND  = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/fon.png");
    public static final ResourceLocation TEX_FON_12      = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/fon_12.png");
    public static final ResourceLocation TEX_PEOPLE      = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/people.png");
    public static final ResourceLocation TEX_COIN        = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/moneta.png");
    public static final ResourceLocation TEX_EXIT        = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/exit.png");
    public static final ResourceLocation TEX_SETTINGS    = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/settings.png");
    public static final ResourceLocation TEX_MAP_CARD1   = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/map_card1.png");
    public static final ResourceLocation TEX_TEXRABOT    = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/texrabot.png");
    public static final ResourceLocation TEX_BUTTON_BG   = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/button_bg.png");
    public static final ResourceLocation TEX_LOC_BG_3    = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/loc_bg_3.png");

    // ── 3D Player Model Cache ──────────────────────────────────────────────────
    public static PlayerModel<?> playerModelCache;

    /**
     * Draws the skin on a model whose feet sit at (centerX, feetY), scaled by scale, with the head
     * turned toward the mouse. Each arctangent uses a 140-pixel lever: a cursor 140 px right of
     * center gives atan(1) ≈ 0.785 rad, damped to ≈ 0.471 rad of yaw by the 0.6 factor. Pitch uses
     * 0.4 and is measured from one scale unit above the feet.
     */
    public static void renderPlayerModel3D(GuiGraphics graphics, int centerX, int feetY, float scale, float mouseX, float mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        ResourceLocation skin = getPlayerSkin();

        if (playerModelCache == null) {
            playerModelCache = new PlayerModel<>(
                    mc.m_167973_().m_171103_(ModelLayers.f_171162_), false);
        }

        // Reset on every call because the cached model keeps whatever values it was last given.
        playerModelCache.f_102610_ = false;
        playerModelCache.f_102817_ = false;

        // Head follows the mouse cursor
        float headYaw = (float) Math.atan((mouseX - centerX) / 140.0F);
        float headPitch = (float) Math.atan((mouseY - (feetY - 1.0f * scale)) / 140.0F);

        playerModelCache.f_102808_.f_104204_ = headYaw * 0.6f;
        playerModelCache.f_102808_.f_104203_ = headPitch * 0.4f;
        playerModelCache.f_102809_.m_104315_(playerModelCache.f_102808_);

        playerModelCache.f_102810_.f_104204_ = 0;
        playerModelCache.f_102810_.f_104203_ = 0;

        playerModelCache.f_102811_.f_104203_ = 0;
        playerModelCache.f_102811_.f_104204_ = 0;
        playerModelCache.f_102811_.f_104205_ = 0.05f; // Arms spread outward

        playerModelCache.f_102812_.f_104203_ = 0;
        playerModelCache.f_102812_.f_104204_ = 0;
        playerModelCache.f_102812_.f_104205_ = -0.05f;

        playerModelCache.f_102813_.f_104203_ = 0;
        playerModelCache.f_102813_.f_104204_ = 0;
        playerModelCache.f_102814_.f_104203_ = 0;
        playerModelCache.f_102814_.f_104204_ = 0;

        // Anchors the model 1.5 scale units above feetY; with scale 40 that is 60 pixels up.
        float drawFeetY = feetY - (1.5f * scale); // Standard player height in vanilla 3D coordinates

        PoseStack poseStack = graphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_85837_(centerX, drawFeetY, 150.0);
        poseStack.m_85841_(scale, scale, scale);

        // Rotate the model 180 degrees to face the camera
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.PI));
        // Slight Y-axis turn to show shoulders
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(8.0)));

        Lighting.m_166384_();

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110473_(skin);
        VertexConsumer vertexConsumer = bufferSource.m_6299_(renderType);

        playerModelCache.m_7695_(poseStack, vertexConsumer, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        bufferSource.m_109911_();
        Lighting.m_84931_();

        poseStack.m_85849_();
    }


    public static boolean muteNextClickSound = false;

    // ── Sounds ────────────────────────────────────────────────────────────────
    public static void playClickSound() {
        // Plays a fixed sound event immediately through the client's sound system. The three sound
        // helpers differ only in the event they pass.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12490_.m_203334_(), 1.0f));
    }

    public static void playEquipSound() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_11678_, 1.0f));
    }

    public static void playCloth4Sound() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_12639_, 1.0f));
    }

    // ── Scissor utilities (virtual screen coords x1,y1,x2,y2) ─────────────────
    public static void startScissor(FLPVTitleBaseScreen screen, int vx1, int vy1, int vx2, int vy2) {
        // Maps virtual-screen coordinates to framebuffer pixels: first into GUI space via the
        // screen's scale and offset, then multiplied by the GUI scale. With offset (0,0), scale 1,
        // GUI scale 2 and box (10,10)-(60,50), rx1 = 20, ry1 = 20, rx2 = 120 and ry2 = 100.
        Minecraft mc = Minecraft.m_91087_();
        double guiScale = mc.m_91268_().m_85449_();

        float scale = screen.getScale();
        float offX = screen.getOffsetX();
        float offY = screen.getOffsetY();

        double rx1 = offX * guiScale + vx1 * scale * guiScale;
        double ry1 = offY * guiScale + vy1 * scale * guiScale;
        double rx2 = offX * guiScale + vx2 * scale * guiScale;
        double ry2 = offY * guiScale + vy2 * scale * guiScale;

        int scissorX = (int) Math.round(rx1);
        // The OpenGL scissor counts Y from the bottom edge, so the box's lower edge ry2 is
        // subtracted from the window value read here. For a value of 480 with the example above
        // this gives y 380 and height 80.
        int scissorY = (int) Math.round(mc.m_91268_().m_85442_() - ry2);
        int scissorW = (int) Math.round(rx2 - rx1);
        int scissorH = (int) Math.round(ry2 - ry1);

        // Width and height are clamped to 0, so a box given with x2 < x1 or y2 < y1 yields an
        // empty clip instead of a negative size.
        RenderSystem.enableScissor(scissorX, scissorY, Math.max(0, scissorW), Math.max(0, scissorH));
    }

    /**
     * Turns clipping off entirely rather than restoring any enclosing box.
     */
    public static void endScissor() {
        RenderSystem.disableScissor();
    }

    // ── CSS object-fit: cover texture rendering ───────────────────────────────
    /**
     * Draws a texture in a bounding box using 'cover' object-fitting, cropping 
     * the texture to fill w x h, and clips it with a scissor.
     */
    public static void drawTextureCover(FLPVTitleBaseScreen screen, GuiGraphics graphics, ResourceLocation texture, int x, int y, int w, int h, int texW, int texH) {
        // Scales the texture uniformly by the larger ratio so it covers the box, centers it, and
        // lets the scissor crop the overflow. A 256×256 texture in a 200×100 box gives ratios
        // 0.781 and 0.391, so it is drawn at 200×200 with dy = y − 50, and 50 px are cropped top
        // and bottom.
        float scaleX = (float) w / (float) texW;
        float scaleY = (float) h / (float) texH;
        float coverScale = Math.max(scaleX, scaleY);
        
        int drawW = Math.round((float) texW * coverScale);
        int drawH = Math.round((float) texH * coverScale);
        
        // These offsets are zero or negative because the draw size is at least the box size;
        // integer division rounds odd overflows toward zero.
        int dx = x + (w - drawW) / 2;
        int dy = y + (h - drawH) / 2;
        
        // The scissor takes the box in virtual coordinates, the same space the screen's scale and
        // offset convert from.
        startScissor(screen, x, y, x + w, y + h);
        graphics.m_280411_(texture, dx, dy, drawW, drawH, 0.0F, 0.0F, texW, texH, texW, texH);
        endScissor();
    }

    /**
     * Stretches the whole texture over w×h, since passing w and h as the texture size makes the
     * sampled region the entire image. The shader color is reset to opaque white so an earlier
     * tint does not color the background, and blending is switched off again afterwards.
     */
    public static void drawFullscreenBackground(GuiGraphics graphics, ResourceLocation texture, int w, int h) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, w, h, w, h);
        RenderSystem.disableBlend();
    }

    // ── Outline helper (1 px) ─────────────────────────────────────────────────
    public static void drawOutline(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        drawOutline(graphics, x, y, w, h, 1, color);
    }

    /**
     * Top and bottom strips span the full width, while the side strips run only between them, so
     * no corner pixel is painted twice and translucent colors stay even. For w = 100, h = 24 and
     * thickness 1, the top covers y..y+1, the bottom y+23..y+24, and the sides y+1..y+23.
     */
    public static void drawOutline(GuiGraphics graphics, int x, int y, int w, int h, int thickness, int color) {
        graphics.m_280509_(x, y, x + w, y + thickness, color);
        graphics.m_280509_(x, y + h - thickness, x + w, y + h, color);
        graphics.m_280509_(x, y + thickness, x + thickness, y + h - thickness, color);
        graphics.m_280509_(x + w - thickness, y + thickness, x + w, y + h - thickness, color);
    }

    // ── Player skin lookup ────────────────────────────────────────────────────
    public static ResourceLocation getPlayerSkin() {
        // Tries the value from mc.f_91074_ first. If that is null, it tries a lookup keyed on
        // mc.m_91094_(), whose failures are swallowed. Anything still null falls back to a default
        // skin keyed by that user's id, or by a fresh random UUID when there is none, so this last
        // fallback can differ from call to call.
        Minecraft mc = Minecraft.m_91087_();
        ResourceLocation skinLoc = null;
        if (mc.f_91074_ != null) {
            skinLoc = mc.f_91074_.m_108560_();
        } else if (mc.m_91094_() != null) {
            try {
                skinLoc = mc.m_91109_().m_240306_(mc.m_91094_().m_92548_());
            } catch (Throwable ignored) {}
        }
        if (skinLoc == null) {
            skinLoc = DefaultPlayerSkin.m_118627_(
                    mc.m_91094_() != null ? mc.m_91094_().m_92548_().getId() : UUID.randomUUID());
        }
        return skinLoc;
    }

    /**
     * Draw the player's real Minecraft skin head as an avatar.
     */
    public static void drawPlayerAvatar(GuiGraphics graphics, int x, int y, int size) {
        // Blending is enabled only around the face draw, so the skin texture's transparent pixels
        // blend with what is behind them, and is switched off again afterwards.
        ResourceLocation skinLoc = getPlayerSkin();
        if (skinLoc != null) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            PlayerFaceRenderer.m_280029_(graphics, skinLoc, x, y, size, true, false);
            RenderSystem.disableBlend();
        }
    }

    // ── Draw search icon (outline circle with handle) ─────────────────────────
    public static void drawSearchIcon(GuiGraphics graphics, int cx, int cy, int size, int color) {
        // Approximates a magnifier. A 2-pixel-thick square outline of side 2r+1 stands in for the
        // circle, and six 2×2 squares step diagonally down-right from (cx+r, cy+r). With size 12,
        // r = 4: the outline is 9×9 from (cx−5, cy−5) and the handle ends at (cx+11, cy+11).
        int r = size / 3;
        // Circle outline (approximate with thick border)
        drawOutline(graphics, cx - r - 1, cy - r - 1, r * 2 + 1, r * 2 + 1, 2, color);
        // Handle line
        for (int i = 0; i < 6; i++) {
            graphics.m_280509_(cx + r + i, cy + r + i, cx + r + i + 2, cy + r + i + 2, color);
        }
    }

    /**
     * Draw upward/downward animated chevron. Progress flips it vertically.
     * progress: 0.0 (collapsed pointing down) to 1.0 (expanded pointing up).
     */
    public static void drawAnimatedChevron(GuiGraphics graphics, int cx, int cy, float progress, int color) {
        // Eight 2×2 pixel pairs mirror around cx, each with y offset (4 − i)·(1 − 2·progress). At
        // progress 0 the center pair is 4 px below cy and the outer pair 3 px above, a V pointing
        // down. At 1 the signs flip so it points up, and at 0.5 every offset is 0, a flat line.
        for (int i = 0; i < 8; i++) {
            // Left side
            float yOffset = (4 - i) * (1.0f - 2.0f * progress);
            int py = (int)(cy + yOffset);
            graphics.m_280509_(cx - i, py, cx - i + 2, py + 2, color);
            // Right side
            graphics.m_280509_(cx + i, py, cx + i + 2, py + 2, color);
        }
    }

    /** Non-animated chevron. */
    public static void drawChevron(GuiGraphics graphics, int cx, int cy, boolean expanded, int color) {
        // Uses only the two end states of the animation: expanded points up, collapsed points
        // down.
        drawAnimatedChevron(graphics, cx, cy, expanded ? 1.0f : 0.0f, color);
    }
}
