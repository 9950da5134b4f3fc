/*
 * Draws replacement visuals for three vanilla screens (connecting, level loading and disconnected)
 * and handles left clicks on the buttons it draws. renderCustomScreen picks the view by screen
 * type. Each view starts with the shared dark grid background, then adds text. The two waiting
 * views also add a spinner animated from the wall clock. Button rectangles are computed twice,
 * once for drawing and hover and once in handleMouseClick, so both copies must stay in sync. Both
 * buttons replace the current screen with FLPVTitleScreen, and the connect one first clicks the
 * screen's own Button children.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.FLPVTitleScreen;
import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class FLPVLoadingScreenRenderer {

    /**
     * Returns true after drawing a custom view for a matching screen type, and false for any other
     * screen, in which case nothing has been drawn.
     */
    public static boolean renderCustomScreen(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (screen instanceof ConnectScreen) {
            renderConnecting(screen, graphics, mouseX, mouseY);
            return true;
        }
        
        // Both level-loading screen types share one view.
        if (screen instanceof ReceivingLevelScreen || screen instanceof LevelLoadingScreen) {
            renderReceivingLevel(screen, graphics, mouseX, mouseY);
            return true;
        }
        
        if (screen instanceof DisconnectedScreen disconnectedScreen) {
            renderDisconnected(disconnectedScreen, graphics, mouseX, mouseY);
            return true;
        }
        
        return false; // Not handled here
    }

    /**
     * Consumes only left clicks (button 0) that land inside the button drawn for a disconnected or
     * connecting screen, returning true. Every other click returns false and is left alone. Bounds
     * are inclusive on all four edges, matching the hover test in the render methods.
     */
    public static boolean handleMouseClick(Screen screen, double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        if (screen instanceof DisconnectedScreen) {
            // Same geometry as renderDisconnected: on a 320×240 screen the button spans x 110..210
            // and y 148..170.
            int sw = screen.f_96543_;
            int sh = screen.f_96544_;
            int btnW = 100;
            int btnH = 22;
            int btnX = (sw / 2) - (btnW / 2);
            int btnY = (sh / 2) + 28;

            if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                Minecraft.m_91087_().m_91152_(new FLPVTitleScreen());
                return true;
            }
        } else if (screen instanceof ConnectScreen) {
            int sw = screen.f_96543_;
            int sh = screen.f_96544_;
            int btnW = 100;
            int btnH = 24;
            int btnX = (sw / 2) - (btnW / 2);
            // Mirrors renderConnecting: 36 below center and 24 tall, so at height 240 the button
            // covers y 156..180.
            int btnY = (sh / 2) + 36;

            if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                // The screen's own cancel button calls the connection attempt off.
                for (GuiEventListener child : screen.m_6702_()) {
                    if (child instanceof Button cancel) cancel.m_5691_();
                }
                Minecraft.m_91087_().m_91152_(new FLPVTitleScreen());
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the whole w×h area and layers a translucent gradient over it. It then draws 1-pixel
     * lines every 32 pixels from the top-left, so w = 100 gives vertical lines at x = 0, 32, 64
     * and 96. The 0x12 alpha keeps the lines faint.
     */
    private static void drawBackgroundGrid(GuiGraphics graphics, int w, int h) {
        // Dark base fill
        graphics.m_280509_(0, 0, w, h, 0xFF080706);
        
        // Subtle gradient to give depth
        graphics.m_280024_(0, 0, w, h, 0xEE140A06, 0xEE050302);
        
        // Faint grid lines
        int gridSize = 32;
        for (int x = 0; x < w; x += gridSize) {
            graphics.m_280509_(x, 0, x + 1, h, 0x12FFFFFF);
        }
        for (int y = 0; y < h; y += gridSize) {
            graphics.m_280509_(0, y, w, y + 1, 0x12FFFFFF);
        }
    }

    /**
     * Places 12 two-pixel dots evenly on a circle, starting at angle and stepping 30° each. Dot i
     * gets alpha i/12, clamped to at least 0.25, so a fading trail forms behind the brightest dot
     * and the ring appears to rotate as angle advances.
     */
    private static void drawSpinner(GuiGraphics graphics, float centerX, float centerY, float radius, float angle) {
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            float segAngle = angle + (float) (i * (2.0 * Math.PI / segments));
            float alpha = (float) i / segments;
            if (alpha < 0.25f) alpha = 0.25f;
            
            float x = centerX + Mth.m_14089_(segAngle) * radius;
            float y = centerY + Mth.m_14031_(segAngle) * radius;
            
            // Alpha goes into the top byte of ARGB white: i = 11 gives (int)(0.917·255) = 233,
            // i.e. 0xE9FFFFFF, and the clamp gives 63 (0x3F) for i = 0..3.
            int col = ((int) (alpha * 0xFF) << 24) | 0x00FFFFFF;
            graphics.m_280509_((int) (x - 1), (int) (y - 1), (int) (x + 1), (int) (y + 1), col);
        }
    }

    private static void renderConnecting(Screen screen, GuiGraphics graphics, int mouseX, int mouseY) {
        int w = screen.f_96543_;
        int h = screen.f_96544_;
        PoseStack pose = graphics.m_280168_();

        drawBackgroundGrid(graphics, w, h);

        FLPVFont fontTitle = FLPVFont.get(12f);
        fontTitle.drawCentered(pose, "ПОДКЛЮЧЕНИЕ К СЕРВЕРУ...", w / 2f, h / 2f - 24f, 0xFFFFFFFF);

        // Custom Spinner rotation
        float time = (System.currentTimeMillis() % 1600L) / 1600.0f;
        // Wall-clock time modulo 1600 ms gives one full turn every 1.6 s. For example, 400 ms into
        // a cycle yields time 0.25 and angle π/2, independent of frame rate.
        float angle = (float) (time * 2.0 * Math.PI);
        drawSpinner(graphics, w / 2f, h / 2f + 8f, 9f, angle);

        // Cancel button, returns to the title screen
        int btnW = 100;
        int btnH = 24;
        int btnX = (w / 2) - (btnW / 2);
        int btnY = (h / 2) + 36;
        
        // Uses the same inclusive bounds as handleMouseClick, so highlighting and click acceptance
        // agree pixel for pixel.
        boolean hover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, hover ? 0xFFFF9C33 : 0xFF140E0A);
        FLPVMenusDesign.drawOutline(graphics, btnX, btnY, btnW, btnH, 1, hover ? 0xFFFFFFFF : 0xFF4A3E36);
        
        FLPVFont fontBtn = FLPVFont.get(9f);
        // Vertically centers the label: with a line height of 9 it starts at btnY + 7.5.
        fontBtn.drawCentered(pose, "ОТМЕНА", btnX + btnW / 2f, btnY + (btnH - fontBtn.getLineHeight()) / 2f, 0xFFFFFFFF);
    }

    private static void renderReceivingLevel(Screen screen, GuiGraphics graphics, int mouseX, int mouseY) {
        int w = screen.f_96543_;
        int h = screen.f_96544_;
        PoseStack pose = graphics.m_280168_();

        drawBackgroundGrid(graphics, w, h);

        FLPVFont fontTitle = FLPVFont.get(12f);
        fontTitle.drawCentered(pose, "ЗАГРУЗКА МИРА...", w / 2f, h / 2f - 16f, 0xFFFFFFFF);

        float time = (System.currentTimeMillis() % 1600L) / 1600.0f;
        float angle = (float) (time * 2.0 * Math.PI);
        drawSpinner(graphics, w / 2f, h / 2f + 10f, 9f, angle);
    }

    /**
     * Shows a red title, the disconnect reason read from the screen, and a button back to the
     * title screen whose bounds handleMouseClick repeats.
     */
    private static void renderDisconnected(DisconnectedScreen screen, GuiGraphics graphics, int mouseX, int mouseY) {
        int w = screen.f_96543_;
        int h = screen.f_96544_;
        PoseStack pose = graphics.m_280168_();

        drawBackgroundGrid(graphics, w, h);

        FLPVFont fontTitle = FLPVFont.get(14f);
        FLPVFont fontDesc = FLPVFont.get(10f);

        fontTitle.drawCentered(pose, "ОШИБКА ПОДКЛЮЧЕНИЯ", w / 2f, h / 2f - 40f, 0xFFEF4444);

        // Read the reason field from DisconnectedScreen via reflection
        Component reasonComp = null;
        try {
            // The field is taken as the first one declared with type Component. If the lookup or
            // cast fails for any reason, the Throwable is swallowed and the fallback text below is shown.
            Field reasonField = null;
            for (Field f : DisconnectedScreen.class.getDeclaredFields()) {
                if (f.getType() == Component.class) { reasonField = f; break; }
            }
            reasonField.setAccessible(true);
            reasonComp = (Component) reasonField.get(screen);
        } catch (Throwable ignored) {}

        // Without a readable reason a fixed fallback message is used; either way the text is
        // uppercased before splitting.
        String reasonStr = reasonComp != null ? reasonComp.getString() : "СОЕДИНЕНИЕ РАЗОРВАНО";
        reasonStr = reasonStr.toUpperCase();
        // Splits at fixed character counts, not measured width. A 130-character reason shows
        // characters 0..59, then 60..119 followed by "...", and the last 10 are dropped. Exactly
        // 60 characters still fits on one line.
        if (reasonStr.length() > 60) {
            fontDesc.drawCentered(pose, reasonStr.substring(0, 60), w / 2f, h / 2f - 14f, 0xFFD1D5DB);
            if (reasonStr.length() > 120) {
                fontDesc.drawCentered(pose, reasonStr.substring(60, 120) + "...", w / 2f, h / 2f + 2f, 0xFF9CA3AF);
            } else {
                fontDesc.drawCentered(pose, reasonStr.substring(60), w / 2f, h / 2f + 2f, 0xFF9CA3AF);
            }
        } else {
            fontDesc.drawCentered(pose, reasonStr, w / 2f, h / 2f - 14f, 0xFFD1D5DB);
        }

        // Back to Main Menu Button
        int btnW = 100;
        int btnH = 22;
        int btnX = (w / 2) - (btnW / 2);
        int btnY = (h / 2) + 28;
        
        boolean hover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        
        // The idle fill and outline share one orange, so the outline only stands out as a separate
        // white edge while hovered.
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, hover ? 0xFFFF9C33 : 0xFFFE6D14);
        FLPVMenusDesign.drawOutline(graphics, btnX, btnY, btnW, btnH, 1, hover ? 0xFFFFFFFF : 0xFFFE6D14);
        
        FLPVFont fontBtn = FLPVFont.get(9f);
        fontBtn.drawCentered(pose, "В ГЛАВНОЕ МЕНЮ", btnX + btnW / 2f, btnY + (btnH - fontBtn.getLineHeight()) / 2f, 0xFFFFFFFF);
    }
}
