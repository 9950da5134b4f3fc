/*
 * Draws the 98-pixel menu header (exit and settings icons at the left, four centred navigation
 * tabs, and a profile box with name and coin count at the right) and turns left clicks on it into
 * screen changes. render and mouseClicked each work out the same geometry on their own, so the
 * icon positions, tab gap, font size and PLAY title rule must stay identical in both or clicks
 * will miss what is drawn. Hover fades are kept per instance in the animation fields and advanced
 * once per render call, so render must run every frame for them to settle. mouseClicked gets the
 * screen width from the parent's width divided by its scale, or uses 1920 without a parent.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVMainMenuScreen;
import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.VideoSettingsScreen;

public final class FLPVTopBar {
    /**
     * Shared by drawing and hit tests; the icons, tabs and profile box are all vertically centred
     * against it, e.g. the 40px icons sit at y=(98-40)/2=29.
     */
    public static final int TOPBAR_HEIGHT = 98;
    
    private final FLPVTitleBaseScreen parent;
    /**
     * The tab drawn white with an underline; NONE matches none of the four visible tabs, so with
     * it nothing is highlighted.
     */
    private final NavTab currentTab;

    /**
     * Titles shown on the tabs; NONE has an empty title and is never drawn, and PLAY's title is
     * swapped at draw time for one of two strings depending on the client state.
     */
    public enum NavTab {
        NONE(""),
        INVENTORY("ИНВЕНТАРЬ"),
        PLAY("РАЗВЕРТЫВАНИЕ"),
        SHOP("МАГАЗИН"),
        FAQ("FAQ");

        public final String title;
        NavTab(String title) {
            this.title = title;
        }
    }

    /**
     * Indexed by ordinal, so the array length follows the enum and a new constant needs no change
     * here; each entry eases toward 1 while its tab is hovered and toward 0 otherwise.
     */
    private final float[] tabHoverAnim = new float[NavTab.values().length];
    private float exitHoverAnim = 0f;
    private float settHoverAnim = 0f;

    public FLPVTopBar(NavTab currentTab) {
        // With no parent, mouseClicked assumes a 1920-wide screen and the exit icon calls the
        // client directly instead of opening a modal.
        this(null, currentTab);
    }

    public FLPVTopBar(FLPVTitleBaseScreen parent, NavTab currentTab) {
        this.parent = parent;
        this.currentTab = currentTab;
    }

    // Overload that ignores the screen height
    public void render(GuiGraphics graphics, int screenW, int screenH, int mouseX, int mouseY, float partialTick) {
        render(graphics, screenW, mouseX, mouseY, partialTick);
    }

    public void render(GuiGraphics graphics, int screenW, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();
        Minecraft mc = Minecraft.m_91087_();
        FLPVFont fontTabs = FLPVFont.get(31.0F);
        FLPVFont fontName = FLPVFont.get(20.0F);
        FLPVFont fontCoins = FLPVFont.get(15.0F);

        // 1. Background bar exactly 98px
        graphics.m_280509_(0, 0, screenW, TOPBAR_HEIGHT, 0xFF000000);
        // Bottom accent border line
        graphics.m_280509_(0, TOPBAR_HEIGHT - 3, screenW, TOPBAR_HEIGHT, 0xFFFE6D14);

        // 2. Exit and Settings icons, 40x40 pixels
        int iconSize = 40;
        int iconPad = 24;
        int iconY = (TOPBAR_HEIGHT - iconSize) / 2;

        // Exit Icon (Top-Left)
        int exitX = iconPad;
        // The bounds are inclusive on both edges, so the 40px icon reacts over 41 pixels;
        // mouseClicked tests the same bounds.
        boolean exitHover = mouseX >= exitX && mouseX <= exitX + iconSize && mouseY >= iconY && mouseY <= iconY + iconSize;

        // Settings Icon (next to Exit)
        int settX = exitX + iconSize + 16; // spacing 16px
        boolean settHover = mouseX >= settX && mouseX <= settX + iconSize && mouseY >= iconY && mouseY <= iconY + iconSize;
        // Each call moves the value a quarter of the way to its target, so from 0 toward 1 it goes
        // 0.25, 0.4375, 0.578..., which means the fade speed depends on frame rate.
        exitHoverAnim = lerp(exitHoverAnim, exitHover ? 1.0f : 0.0f, 0.25f);
        settHoverAnim = lerp(settHoverAnim, settHover ? 1.0f : 0.0f, 0.25f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Draw exit icon with red/orange tint on hover
        float exitG = lerp(0.8f, 0.4f, exitHoverAnim);
        float exitB = lerp(0.8f, 0.2f, exitHoverAnim);
        RenderSystem.setShaderColor(1.0f, exitG, exitB, 1.0f);
        graphics.m_280163_(FLPVMenusDesign.TEX_EXIT, exitX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        // Draw settings icon with white highlight on hover
        float settVal = lerp(0.8f, 1.0f, settHoverAnim);
        RenderSystem.setShaderColor(settVal, settVal, settVal, 1.0f);
        graphics.m_280163_(FLPVMenusDesign.TEX_SETTINGS, settX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        // The shader colour is reset to white so the settings tint does not carry into later
        // textured draws.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();

        // 3. Middle Navigation Tabs
        // While in a world the PLAY tab reads "РАЗВЕРТЫВАНИЕ", otherwise "ИГРАТЬ"
        NavTab[] visibleTabs = {NavTab.INVENTORY, NavTab.PLAY, NavTab.SHOP, NavTab.FAQ};
        int tabGap = 16 * 4 + 3; // 67px spacing
        int totalTabsW = 0;
        for (NavTab tab : visibleTabs) {
            // This title must match the one drawn below and the ones measured in mouseClicked,
            // otherwise the total width and the centring drift apart.
            String tabTitle = tab == NavTab.PLAY 
                    ? (mc.f_91073_ != null ? "РАЗВЕРТЫВАНИЕ" : "ИГРАТЬ")
                    : tab.title;
            totalTabsW += fontTabs.width(tabTitle);
        }
        // Four tabs have three gaps, so the total is the summed text widths plus 3*67=201.
        totalTabsW += (visibleTabs.length - 1) * tabGap;

        // Integer halves: with screenW 1920 and totalTabsW 801 the first tab starts at
        // 960-400=560.
        int startTabX = screenW / 2 - totalTabsW / 2;
        int tabY = (TOPBAR_HEIGHT - fontTabs.getLineHeight()) / 2;
        int curX = startTabX;

        for (NavTab tab : visibleTabs) {
            String tabTitle = tab == NavTab.PLAY 
                    ? (mc.f_91073_ != null ? "РАЗВЕРТЫВАНИЕ" : "ИГРАТЬ")
                    : tab.title;
            int tw = fontTabs.width(tabTitle);
            boolean isCur = tab == currentTab;
            // The hover area extends 8px past each side of the text and covers the full bar
            // height, the same area mouseClicked accepts.
            boolean isHov = mouseX >= curX - 8 && mouseX <= curX + tw + 8 && mouseY >= 0 && mouseY <= TOPBAR_HEIGHT;

            tabHoverAnim[tab.ordinal()] = lerp(tabHoverAnim[tab.ordinal()], isHov ? 1.0f : 0.0f, 0.25f);
            // Other tabs fade per channel from grey to white; at t=0.5 red becomes
            // (138*0.5+255*0.5)=196.5, truncated to 196.
            int tabColor = isCur ? 0xFFFFFFFF : interpolateColor(0xFF8A827E, 0xFFFFFFFF, tabHoverAnim[tab.ordinal()]);

            fontTabs.draw(pose, tabTitle, curX, tabY, tabColor);
            if (isCur) {
                // The underline is 3px high, starts 6px below the text line and is exactly as wide
                // as the title.
                graphics.m_280509_(curX, tabY + fontTabs.getLineHeight() + 6, curX + tw, tabY + fontTabs.getLineHeight() + 9, 0xFFFE6D14);
            }

            curX += tw + tabGap;
        }

        // 4. Right Profile Box (offset 24px from right edge)
        int frameW = 288;
        int frameH = 68;
        // On a 1920-wide screen the box spans x 1608 to 1896, and frameY=(98-68)/2=15.
        int frameX = screenW - frameW - 24;
        int frameY = (TOPBAR_HEIGHT - frameH) / 2;

        graphics.m_280509_(frameX, frameY, frameX + frameW, frameY + frameH, 0xFF080706); // Near-black background
        // 1px border
        FLPVMenusDesign.drawOutline(graphics, frameX, frameY, frameW, frameH, 1, 0xFF3D342E);
        // Dark 2x2 corner marks
        graphics.m_280509_(frameX, frameY, frameX + 2, frameY + 2, 0xFF0D0B0A);
        graphics.m_280509_(frameX + frameW - 2, frameY, frameX + frameW, frameY + 2, 0xFF0D0B0A);
        graphics.m_280509_(frameX, frameY + frameH - 2, frameX + 2, frameY + frameH, 0xFF0D0B0A);
        graphics.m_280509_(frameX + frameW - 2, frameY + frameH - 2, frameX + frameW, frameY + frameH, 0xFF0D0B0A);

        // Avatar inside frame
        int avatarSize = 48;
        int avatarX = frameX + 10;
        // With frameY 15, avatarY=15+(68-48)/2=25.
        int avatarY = frameY + (frameH - avatarSize) / 2;
        graphics.m_280509_(avatarX, avatarY, avatarX + avatarSize, avatarY + avatarSize, 0xFF14100E); // avatar backdrop
        FLPVMenusDesign.drawPlayerAvatar(graphics, avatarX, avatarY, avatarSize);
        FLPVMenusDesign.drawOutline(graphics, avatarX, avatarY, avatarSize, avatarSize, 1, 0xFFFE6D14);

        // Player Name and Coins stack
        String name = mc.m_91094_() != null ? mc.m_91094_().m_92546_().toUpperCase() : "PLAYER_NAME";
        // Negative coin values clamp to 0, and Locale.US fixes comma grouping whatever the system
        // locale, e.g. 1234567 becomes "1,234,567".
        String coinsText = String.format(Locale.US, "%,d", Math.max(0, FLPVClientData.coins));
        int coinSize = 19;

        int textStartX = avatarX + avatarSize + 12;

        // Vertically center the name + coins stack
        int nameH = fontName.getLineHeight();
        // The coin row is at least as tall as the 19px icon, so a small coin font cannot make the
        // stack shorter than the icon.
        int coinsH = Math.max(fontCoins.getLineHeight(), coinSize);
        int gapBetweenRows = 5;
        int totalContentH = nameH + gapBetweenRows + coinsH;
        // Centres the name line, the 5px gap and the coin row inside the 68px frame.
        int startTextY = frameY + (frameH - totalContentH) / 2;

        // Draw Name
        fontName.draw(pose, name, textStartX, startTextY, 0xFFFFFFFF);

        // Draw Coins Row (value, then coin icon) under the name
        int coinRowY = startTextY + nameH + gapBetweenRows;
        // Offsets the text so its line is centred on the icon; if the font line were taller than
        // 19 the offset would go negative and the text would start above coinRowY.
        int coinTextCenterY = coinRowY + (coinSize - fontCoins.getLineHeight()) / 2;

        fontCoins.draw(pose, coinsText, textStartX, coinTextCenterY, 0xFFFFFFFF);
        // The icon sits 6px after the measured number width, so it moves right as the number
        // grows.
        int coinIconX = textStartX + fontCoins.width(coinsText) + 6;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        graphics.m_280163_(FLPVMenusDesign.TEX_COIN, coinIconX, coinRowY, 0.0F, 0.0F, coinSize, coinSize, coinSize, coinSize);
        RenderSystem.disableBlend();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; any other button returns false so the caller can pass it on.
        if (button != 0) return false;
        Minecraft mc = Minecraft.m_91087_();
        // Dividing the parent width by its scale gives the width the hit tests below are laid out
        // against, and mouseX/mouseY are compared in those units.
        float scale = parent != null ? parent.getScale() : 1.0f;
        int screenW = parent != null ? (int)(parent.f_96543_ / scale) : 1920;

        // Exit button click
        int iconSize = 40;
        int iconPad = 24;
        int iconY = (TOPBAR_HEIGHT - iconSize) / 2;
        // Same 24..64 by 29..69 bounds that render uses for the exit icon.
        if (mouseX >= iconPad && mouseX <= iconPad + iconSize && mouseY >= iconY && mouseY <= iconY + iconSize) {
            if (parent != null) {
                parent.showExitModal();
            } else {
                mc.m_91395_();
            }
            return true;
        }

        // Settings Icon Click
        int settX = iconPad + iconSize + 16;
        if (mouseX >= settX && mouseX <= settX + iconSize && mouseY >= iconY && mouseY <= iconY + iconSize) {
            // Passes the client's current screen field as the screen to return to.
            mc.m_91152_(new VideoSettingsScreen(mc.f_91080_, mc.f_91066_));
            return true;
        }

        // Navigation tab click
        NavTab[] visibleTabs = {NavTab.INVENTORY, NavTab.PLAY, NavTab.SHOP, NavTab.FAQ};
        FLPVFont fontTabs = FLPVFont.get(31.0F);
        int tabGap = 16 * 4 + 3; // 67px spacing
        
        int totalTabsW = 0;
        for (NavTab tab : visibleTabs) {
            String tabTitle = tab == NavTab.PLAY 
                    ? (mc.f_91073_ != null ? "РАЗВЕРТЫВАНИЕ" : "ИГРАТЬ")
                    : tab.title;
            totalTabsW += fontTabs.width(tabTitle);
        }
        totalTabsW += (visibleTabs.length - 1) * tabGap;

        // Same centring formula as render's startTabX, so each tab's hit area lines up with the
        // drawn text.
        int curX = screenW / 2 - totalTabsW / 2;
        for (NavTab tab : visibleTabs) {
            String tabTitle = tab == NavTab.PLAY 
                    ? (mc.f_91073_ != null ? "РАЗВЕРТЫВАНИЕ" : "ИГРАТЬ")
                    : tab.title;
            int tw = fontTabs.width(tabTitle);
            if (mouseX >= curX - 8 && mouseX <= curX + tw + 8 && mouseY >= 0 && mouseY <= TOPBAR_HEIGHT) {
                // PLAY mirrors the title swap: while the world field is set it opens the main menu
                // screen, otherwise the play screen.
                switch (tab) {
                    case INVENTORY -> mc.m_91152_(new FLPVInventoryScreen());
                    case PLAY -> {
                        if (mc.f_91073_ != null) {
                            mc.m_91152_(new FLPVMainMenuScreen());
                        } else {
                            mc.m_91152_(new FLPVPlayScreen());
                        }
                    }
                    case SHOP -> mc.m_91152_(new FLPVShopScreen());
                    case FAQ -> mc.m_91152_(new FLPVFaqScreen());
                    default -> {
                    }
                }
                // Any hit tab returns true, including the current one, which opens a new instance
                // of its screen.
                return true;
            }
            curX += tw + tabGap;
        }

        // Clicks on the profile box or on empty bar space fall through to here.
        return false;
    }

    /**
     * t is not clamped; values outside 0..1 extrapolate past a or b.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Each ARGB channel is masked after shifting, which removes the sign extension of the
     * arithmetic shift on the alpha byte; channels are blended separately and truncated, e.g. 0x8A
     * and 0xFF at t=0.5 give 196.
     */
    public static int interpolateColor(int c1, int c2, float t) {
        int a = (int) ((((c1 >> 24) & 0xFF) * (1 - t)) + (((c2 >> 24) & 0xFF) * t));
        int r = (int) ((((c1 >> 16) & 0xFF) * (1 - t)) + (((c2 >> 16) & 0xFF) * t));
        int g = (int) ((((c1 >> 8) & 0xFF) * (1 - t)) + (((c2 >> 8) & 0xFF) * t));
        int b = (int) (((c1 & 0xFF) * (1 - t)) + ((c2 & 0xFF) * t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
