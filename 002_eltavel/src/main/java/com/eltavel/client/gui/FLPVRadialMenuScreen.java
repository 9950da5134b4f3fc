/*
 * Shows a radial quick-action menu on the client with three levels: main actions, then attack or
 * defend, then a capture point to act on. rebuildSectors fills the sector list for the current
 * level, and each sector holds a Runnable that either changes the level and rebuilds, switches to
 * another screen, or sends a FLPVSetLeaderOrderPacket with the stored action and the point letter.
 * Each render call runs the open or close animation, hit-tests the mouse against the ring and
 * center, eases the per-sector hover values, and draws everything under a scale centered on the
 * screen. The key and mouse handlers read hoveredSector and centerHovered from the most recent
 * render, so they act on what the last frame showed.
 */
package com.eltavel.client.gui;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVMainMenuScreen;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.data.CapturePoint;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVSetLeaderOrderPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class FLPVRadialMenuScreen extends Screen {

    /**
     * Menu levels in order of depth; ESC, right click and the center button each step back exactly
     * one level, and leave the screen from MAIN.
     */
    private enum MenuType {
        MAIN,
        GIVE_TARGET,
        SELECT_POINT
    }

    /**
     * Chooses both which sectors rebuildSectors creates and which angle layout the render method
     * uses for drawing and hit-testing.
     */
    private MenuType currentMenu = MenuType.MAIN;
    /**
     * Stays "none" until an attack or defend sector runs; point sectors read it only when they
     * fire, so it carries the choice made one level earlier.
     */
    private String selectedAction = "none";
    
    /**
     * Runs from 0 to 1 and scales the dim alpha, the menu scale and every color alpha drawn.
     */
    private float animProgress = 0f;
    /**
     * Once set, each render call shrinks animProgress toward zero instead of growing it, and the
     * screen closes when it gets there.
     */
    private boolean isClosing = false;

    private final FLPVFont fontTitle;
    private final FLPVFont fontSub;
    private final FLPVFont fontBadge;
    private final FLPVFont fontCenterTitle;
    private final FLPVFont fontCenterSub;
    
    /**
     * Index into sectors under the mouse as of the last frame, or -1 when none; reset on every
     * rebuild so a stale index can't point into a new list.
     */
    private int hoveredSector = -1;
    /**
     * True when the mouse was inside the center button radius last frame; checked before sectors
     * on left click.
     */
    private boolean centerHovered = false;
    
    private final List<RadialSector> sectors = new ArrayList<>();
    /**
     * Eased hover amount per sector index, 0 to 1; starts with room for 16 and is only ever
     * enlarged, so values carry across rebuilds and fade out smoothly.
     */
    private float[] sectorHover = new float[16];

    /**
     * Fetches the five font sizes once and builds the MAIN sectors so the first frame has
     * something to draw.
     */
    public FLPVRadialMenuScreen() {
        super(Component.m_237113_("Быстрое меню"));
        this.fontTitle = FLPVFont.get(8.5f);
        this.fontSub = FLPVFont.get(6.0f);
        this.fontBadge = FLPVFont.get(6.5f);
        this.fontCenterTitle = FLPVFont.get(9.0f);
        this.fontCenterSub = FLPVFont.get(6.0f);
        rebuildSectors();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Rebuilds the sector list for currentMenu; called from the constructor, from sector actions
     * that change level, and from the back handlers, always after currentMenu has been updated.
     */
    private void rebuildSectors() {
        sectors.clear();
        hoveredSector = -1;
        Minecraft mc = Minecraft.m_91087_();

        if (currentMenu == MenuType.MAIN) {
            // Resupply needs both a vehicle the player is in and a non-null status from the compat
            // layer; either missing yields a red chat message and starts the close animation
            // instead of opening the resupply screen.
            sectors.add(new RadialSector("БОЕПИТАНИЕ", "ПОПОЛНИТЬ ЗАПАСЫ", "1", "ammo", () -> {
                EntityVehicleF_Physics vehicle = FLPVVehicleResupplyCompat.getPlayerVehicle(mc.f_91074_);
                if (vehicle == null) {
                    if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("§cВы не находитесь в технике."), true);
                    closeMenu();
                    return;
                }
                FLPVVehicleResupplyCompat.VehicleStatus status = FLPVVehicleResupplyCompat.getStatus(vehicle);
                if (status != null) {
                    // Switches the client to the resupply screen, passing the status just looked
                    // up.
                    mc.m_91152_(new FLPVVehicleResupplyScreen(status));
                } else {
                    if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("§cРядом отсутствует пункт боепитания."), true);
                    closeMenu();
                }
            }));
            
            // Descends one level; because the lambda calls rebuildSectors, the list is replaced
            // the moment the action runs.
            sectors.add(new RadialSector("ДАТЬ ЦЕЛЬ", "АТАКОВАТЬ / ЗАЩИЩАТЬ", "2", "target", () -> {
                currentMenu = MenuType.GIVE_TARGET;
                rebuildSectors();
            }));
            
            // Opens the main menu screen in place of this one, with no close animation.
            sectors.add(new RadialSector("КАРТА", "ПОКАЗАТЬ КАРТУ", "3", "map", () -> {
                mc.m_91152_(new FLPVMainMenuScreen());
            }));
        } 
        else if (currentMenu == MenuType.GIVE_TARGET) {
            sectors.add(new RadialSector("АТАКОВАТЬ", "ВЫБРАТЬ ТОЧКУ", "1", "attack", () -> {
                selectedAction = "attack";
                currentMenu = MenuType.SELECT_POINT;
                rebuildSectors();
            }));
            
            sectors.add(new RadialSector("ЗАЩИЩАТЬ", "ВЫБРАТЬ ТОЧКУ", "2", "defend", () -> {
                selectedAction = "defend";
                currentMenu = MenuType.SELECT_POINT;
                rebuildSectors();
            }));
        } 
        else if (currentMenu == MenuType.SELECT_POINT) {
            // Each known point becomes one sector, in list order, so the point list size decides
            // how many slices the SELECT_POINT ring has.
            List<CapturePoint> points = FLPVClientData.points();
            if (points == null || points.isEmpty()) {
                // Placeholder points when the client knows none
                points = List.of(
                    new CapturePoint(0.0, 0.0, 'A'),
                    new CapturePoint(0.0, 0.0, 'B'),
                    new CapturePoint(0.0, 0.0, 'C')
                );
            }

            // Badge numbers start at 1 so they match the number keys the key handler maps: badge
            // "1" is index 0.
            int idx = 1;
            for (CapturePoint pt : points) {
                char letter = Character.toUpperCase(pt.letter());
                String pName = getPhoneticName(letter);
                String numStr = String.valueOf(idx++);
                // The letter is uppercased once here and captured per loop pass, so each sector
                // sends its own letter together with whatever selectedAction holds when clicked.
                sectors.add(new RadialSector("ТОЧКА " + letter, pName, numStr, "point_" + letter, () -> {
                    FLPVNetwork.CHANNEL.sendToServer(new FLPVSetLeaderOrderPacket(selectedAction, letter));
                    closeMenu();
                }));
            }
        }
        
        // Makes sure the hover array can be indexed by every new sector; a shorter list leaves the
        // existing array and its values in place.
        if (sectorHover.length < sectors.size()) {
            sectorHover = new float[sectors.size()];
        }
    }

    /**
     * ESC walks back one level or closes; digit keys 1 to 9 on the main row or keypad run the
     * sector at that position, so only the first nine sectors can be chosen by key.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (currentMenu == MenuType.SELECT_POINT) {
                currentMenu = MenuType.GIVE_TARGET;
                rebuildSectors();
                playClickSound();
                return true;
            } else if (currentMenu == MenuType.GIVE_TARGET) {
                currentMenu = MenuType.MAIN;
                rebuildSectors();
                playClickSound();
                return true;
            }
            closeMenu();
            return true;
        }

        // Both digit ranges are contiguous, so subtracting the "1" key gives a zero-based index:
        // keypad 3 gives 2, the third sector.
        int numKey = -1;
        // Support main-row numbers
        if (keyCode >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && keyCode <= org.lwjgl.glfw.GLFW.GLFW_KEY_9) {
            numKey = keyCode - org.lwjgl.glfw.GLFW.GLFW_KEY_1;
        } 
        // Support numpad numbers
        else if (keyCode >= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1 && keyCode <= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_9) {
            numKey = keyCode - org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1;
        }

        // Digits beyond the current sector count fall through to the superclass, as do all other
        // keys.
        if (numKey >= 0 && numKey < sectors.size()) {
            playClickSound();
            sectors.get(numKey).action.run();
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Left click on the center backs out like ESC, left click on a sector runs it, and right click
     * anywhere backs out one level or closes.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) { // Left click
            if (centerHovered) {
                playClickSound();
                if (currentMenu == MenuType.SELECT_POINT) {
                    currentMenu = MenuType.GIVE_TARGET;
                    rebuildSectors();
                } else if (currentMenu == MenuType.GIVE_TARGET) {
                    currentMenu = MenuType.MAIN;
                    rebuildSectors();
                } else {
                    closeMenu();
                }
                return true;
            }

            // Uses the index found by the last render; a click between the center and the inner
            // ring, or beyond the hit ring, matches nothing and falls through.
            if (hoveredSector >= 0 && hoveredSector < sectors.size()) {
                playClickSound();
                sectors.get(hoveredSector).action.run();
                return true;
            }
        } else if (button == 1) { // Right click
            if (currentMenu == MenuType.SELECT_POINT) {
                currentMenu = MenuType.GIVE_TARGET;
                rebuildSectors();
                playClickSound();
                return true;
            } else if (currentMenu == MenuType.GIVE_TARGET) {
                currentMenu = MenuType.MAIN;
                rebuildSectors();
                playClickSound();
                return true;
            }
            closeMenu();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    /**
     * Plays a sound event at volume 0.6 and pitch 1.0 through the local player, and does nothing
     * when the screen has no client or player.
     */
    private void playClickSound() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5496_(SoundEvents.f_12490_.get(), 0.6f, 1.0f);
        }
    }

    /**
     * Only flags the close; the render method finishes the fade and then closes the screen, so
     * actions that call this keep drawing for a few frames.
     */
    private void closeMenu() {
        // Trigger animation close
        this.isClosing = true;
    }

    /**
     * Each call advances the animation by a fixed 0.20, so opening or closing takes five render
     * calls no matter how much time passed between them.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Smooth open/close animation
        if (isClosing) {
            animProgress = Math.max(0f, animProgress - 0.20f);
            // Five steps of 0.20 in float need not land exactly on zero, so a small threshold
            // decides when the fade is done; the superclass call then ends the screen and nothing
            // more is drawn.
            if (animProgress <= 0.001f) {
                super.m_7379_();
                return;
            }
        } else {
            animProgress = Math.min(1f, animProgress + 0.20f);
        }

        // Screen center, the pivot for the ring, the hit test and the scale; the dim that follows
        // is black with alpha 136 times animProgress, 136 at full open.
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;
        
        // Background dim
        graphics.m_280509_(0, 0, f_96543_, f_96544_, (int)(136 * animProgress) << 24);

        // Calculate mouse angle and distance
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);

        // Radial geometry
        float rInner = 44f;
        // Ring spans radius 44 to 125, growing to 133 on a hovered sector; the center button has
        // radius 40, leaving a 4-pixel gap that hovers nothing.
        float rOuterBase = 125f;
        float rCenter = 40f;

        centerHovered = dist < rCenter;
        hoveredSector = -1;

        // At least 1 so the division below and the modulo in the hit test never see zero.
        int n = Math.max(1, sectors.size());
        float sectorAngle = (float)(Math.PI * 2.0 / n);
        if (sectorAngle <= 0.001f) {
            sectorAngle = (float)(Math.PI * 2.0);
        }
        float startOffset;

        // Every level starts its first slice at -90 degrees, straight up on screen; MAIN then
        // ignores this for drawing and uses fixed angles instead.
        if (currentMenu == MenuType.MAIN) {
            startOffset = -1.5707964f;
        } else if (currentMenu == MenuType.GIVE_TARGET) {
            // Two sectors of 180 degrees each
            sectorAngle = (float)(Math.PI);
            startOffset = -1.5707964f;
        } else {
            // Start the first sector directly at the top (-90 degrees)
            startOffset = -1.5707964f;
        }

        // The hit ring reaches 20 pixels past the base outer radius, so a sector stays hovered
        // while the pointer is on its enlarged rim or just outside it.
        if (!centerHovered && dist >= rInner && dist <= rOuterBase + 20) {
            double angle = Math.atan2(dy, dx);
            // atan2 returns -pi to pi, with positive angles going downward since screen y grows
            // down; adding 2pi puts every direction in 0 to 2pi.
            if (angle < 0) angle += Math.PI * 2.0;

            // Measures the angle from the top of the ring. Pointer straight above: atan2 gives
            // -pi/2, normalized to 3pi/2, plus pi/2 is 2pi, wrapped to 0, the first slice.
            double rel = angle - startOffset;
            if (rel < 0) rel += Math.PI * 2.0;
            if (rel >= Math.PI * 2.0) rel -= Math.PI * 2.0;

            if (sectorAngle > 0.001f) {
                // The modulo keeps a rel that rounds up to exactly n slices from landing one past
                // the last index.
                hoveredSector = (int) (rel / sectorAngle) % n;
            }

            // MAIN draws sector 0 from -210 to -90 degrees, so index order doesn't follow from the
            // top; the three 120-degree slices counted from the top are remapped. Pointer to the
            // right: rel is pi/2, slice 0, sector 1.
            if (currentMenu == MenuType.MAIN) {
                int slice = (int) (rel / (Math.PI * 2.0 / 3.0));
                if (slice == 0) {
                    hoveredSector = 1; // ДАТЬ ЦЕЛЬ
                } else if (slice == 1) {
                    hoveredSector = 2; // КАРТА
                } else {
                    hoveredSector = 0; // БОЕПИТАНИЕ
                }
            }
        }

        // Update smooth interpolations for hover scale and colors
        if (sectorHover.length < n) {
            // Guards the easing loop and the per-sector read below for lists longer than the
            // array.
            sectorHover = new float[Math.max(16, n)];
        }
        for (int i = 0; i < n && i < sectorHover.length; i++) {
            boolean isHov = (hoveredSector == i);
            float targetHov = isHov ? 1.0f : 0.0f;
            // Each frame moves the value a quarter of the way toward 1 for the hovered sector and
            // 0 for the rest, so 0 rises to 0.25, 0.44, 0.58 and so on.
            sectorHover[i] = Mth.m_14179_(0.25f, sectorHover[i], targetHov);
        }

        // Scale the whole menu around the screen center with the animation
        PoseStack pose = graphics.m_280168_();
        // Pushed here and popped at the end of this method, so the scale touches only the menu and
        // not whatever is drawn after it.
        pose.m_85836_();
        // Grows from 0.85 at animProgress 0 to 1.0 when fully open; translating to the center,
        // scaling and translating back makes the menu grow about the screen center.
        float scale = 0.85f + 0.15f * animProgress;
        pose.m_252880_(cx, cy, 0);
        pose.m_85841_(scale, scale, 1.0f);
        pose.m_252880_(-cx, -cy, 0);

        // Draw Radial Sectors
        for (int i = 0; i < n; i++) {
            float sAngle, eAngle;
            if (currentMenu == MenuType.MAIN) {
                // Fixed angles for the main menu categories:
                // 1. Sector 0 (БОЕПИТАНИЕ): [-210 deg, -90 deg] -> [-3.6651914, -1.5707964]
                // 2. Sector 1 (ДАТЬ ЦЕЛЬ): [-90 deg, +30 deg] -> [-1.5707964, 0.5235988]
                // 3. Sector 2 (КАРТА): [+30 deg, +150 deg] -> [0.5235988, 2.6179938]
                if (i == 0) {
                    sAngle = -3.6651914f;
                    eAngle = -1.5707964f;
                } else if (i == 1) {
                    sAngle = -1.5707964f;
                    eAngle = 0.5235988f;
                } else { // i == 2
                    sAngle = 0.5235988f;
                    eAngle = 2.6179938f;
                }
            } else {
                // Other levels lay equal slices clockwise from startOffset, matching the hit-test
                // arithmetic above, so index i is drawn where index i is hit.
                sAngle = startOffset + i * sectorAngle;
                eAngle = sAngle + sectorAngle;
            }
            float hov = sectorHover[i];

            // Hovered sectors push their outer edge out by up to 8 pixels, while the content
            // radius below grows by only 2.
            float rOuter = rOuterBase + hov * 8f;

            int baseBg = 0xDD0D0F13;
            int hovBg = 0xF0181C22;
            // Blends the dark base and hover fills by the eased hover value and fades the alpha
            // with the open animation.
            int bgCol = interpolateColor(baseBg, hovBg, hov, animProgress);

            // Draw solid sector fill
            drawRadialSector(graphics, cx, cy, rInner, rOuter, sAngle, eAngle, bgCol);

            // Thin separator lines
            int sepCol = (int)(85 * animProgress) << 24 | 0x33261d;
            // Draws along the start edge of each sector, separating it from the one before.
            drawRadialLine(graphics, cx, cy, rInner, rOuter, sAngle, sepCol);

            // Orange rim, brighter on hover
            int glowBorderCol = interpolateColor(0xBBFE6D14, 0xFFFF8800, hov, animProgress);
            // The rim is a 2-pixel band centered on the outer edge, trimmed 0.02 radians at each
            // end so neighboring rims don't meet.
            drawRadialArcOutline(graphics, cx, cy, rOuter - 1.0f, rOuter + 1.0f, sAngle + 0.02f, eAngle - 0.02f, glowBorderCol);

            // Outer bloom on hover
            if (hov > 0.05f) {
                // Bloom alpha peaks at 102 only when fully hovered and fully open; below 0.05 it
                // is skipped.
                int bloomCol = ((int)(102 * hov * animProgress) << 24) | 0xFE6D14;
                drawRadialArcOutline(graphics, cx, cy, rOuter + 1.5f, rOuter + 3.5f, sAngle + 0.04f, eAngle - 0.04f, bloomCol);
            }

            // Calculate sector center position
            float midAngle = (sAngle + eAngle) / 2.0f;
            // Halfway through the base ring, (44 + 125) / 2 = 84.5, so content sits in the middle
            // of the band whatever the sector size.
            float contentR = (rInner + rOuterBase) / 2.0f + hov * 2f;
            float secCenterX = cx + contentR * Mth.m_14089_(midAngle);
            float secCenterY = cy + contentR * Mth.m_14031_(midAngle);

            // Icon, title, subtitle and badge are stacked at fixed offsets from the sector center:
            // -11, -2, +6 and +14.
            RadialSector sector = sectors.get(i);

            // 1. Vector Icon (above the title)
            renderVectorIcon(graphics, sector.icon, secCenterX, secCenterY - 11f, hov, animProgress);

            // 2. Title (Centered, high contrast)
            int titleColor = interpolateColor(0xFFE5E7EB, 0xFFFFFFFF, hov, animProgress);
            fontTitle.drawCentered(pose, sector.title, secCenterX, secCenterY - 2.0f, titleColor);

            // 3. Subtitle (Centered, light gray)
            int subColor = interpolateColor(0xFF888480, 0xFFB0A9A2, hov, animProgress);
            fontSub.drawCentered(pose, sector.subtitle, secCenterX, secCenterY + 6.0f, subColor);

            // 4. Keyboard Keycap Badge (below subtitle)
            if (sector.badge != null && !sector.badge.isEmpty()) {
                renderKeyBadge(graphics, pose, secCenterX, secCenterY + 14.0f, sector.badge, hov, animProgress);
            }
        }

        // Draw center close / back button
        renderCenterButton(graphics, pose, cx, cy, rCenter, centerHovered, animProgress);

        // Draw keycap exit ESC hint right below radial ring
        renderExitHint(graphics, pose, cx, cy + (int)rOuterBase + 28, animProgress);

        // Matches the push before the sector loop.
        pose.m_85849_();
    }

    /**
     * The background and border keep only their RGB; their alpha is rebuilt from 238 and 255 times
     * the animation value. Hover grows the radius by 2 and adds a glow ring.
     */
    private void renderCenterButton(GuiGraphics graphics, PoseStack pose, int cx, int cy, float radius, boolean hovered, float alpha) {
        float r = hovered ? radius + 2f : radius;
        int bg = hovered ? 0xF01A1E24 : 0xEE0B0D10;
        int border = hovered ? 0xFFFF8800 : 0xFFFE6D14;
        int bgCol = ((int)(238 * alpha) << 24) | (bg & 0xFFFFFF);
        int borderCol = ((int)(255 * alpha) << 24) | (border & 0xFFFFFF);

        drawFilledCircle(graphics, cx, cy, r, bgCol);
        drawCircleOutline(graphics, cx, cy, r, borderCol);

        // Outer glow ring when hovered
        if (hovered) {
            int glowCol = ((int)(102 * alpha) << 24) | 0xFE6D14;
            drawCircleOutline(graphics, cx, cy, r + 2f, glowCol);
        }

        // Crosshair icon
        float iconY = cy - 14f;
        // The crosshair sits 14 pixels above the center, above the two text lines.
        renderCrosshairIcon(graphics, cx, iconY, hovered, alpha);

        // Draw center texts
        String title = currentMenu == MenuType.MAIN ? "ДЕЙСТВИЯ" : currentMenu == MenuType.GIVE_TARGET ? "ЦЕЛЬ" : "ТОЧКА";
        // Only MAIN shows a prompt; deeper levels show a back hint because clicking the center
        // there goes back.
        String sub = currentMenu == MenuType.MAIN ? "ВЫБЕРИТЕ ДЕЙСТВИЕ" : "НАЗАД (ESC)";
        
        fontCenterTitle.drawCentered(pose, title, cx, cy - 2f, 0xFFFFFFFF);
        fontCenterSub.drawCentered(pose, sub, cx, cy + 7f, 0xFF8A827E);

        // Separator line under the center texts
        int barW = 14;
        int barY = cy + 15;
        // A 14-pixel bar from cx - 7 to cx + 7 at cy + 15, sharing the border color so it fades
        // with the button.
        graphics.m_280509_(cx - barW/2, barY, cx + barW/2, barY + 1, borderCol);
    }

    /**
     * Draws an "ESC" key box followed by a close label; x is the visual center, and the box starts
     * 28 pixels left of it so the label starts at x - 2.
     */
    private void renderExitHint(GuiGraphics graphics, PoseStack pose, int x, int y, float alpha) {
        int badgeW = 20;
        int badgeH = 12;
        int badgeX = x - 28;
        int badgeY = y - badgeH / 2;
        
        int bg = ((int)(221 * alpha) << 24) | 0x0E0B0A;
        int border = ((int)(136 * alpha) << 24) | 0x4B5563;
        int textCol = ((int)(255 * alpha) << 24) | 0xE5E7EB;

        graphics.m_280509_(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, bg);
        FLPVMenusDesign.drawOutline(graphics, badgeX, badgeY, badgeW, badgeH, 1, border);

        // Text is centered vertically by offsetting by half the gap between box height and the
        // font's line height.
        fontBadge.drawCentered(pose, "ESC", badgeX + badgeW / 2.0f, badgeY + (badgeH - fontBadge.getLineHeight()) / 2.0f, textCol);
        fontTitle.draw(pose, "ЗАКРЫТЬ", badgeX + badgeW + 6f, badgeY + (badgeH - fontTitle.getLineHeight()) / 2.0f, textCol);
    }

    /**
     * An 11-by-11 key box centered horizontally on cx with its top edge at cy, so it hangs below
     * the given point.
     */
    private void renderKeyBadge(GuiGraphics graphics, PoseStack pose, float cx, float cy, String text, float hov, float alpha) {
        int bw = 11;
        int bh = 11;
        int bx = Math.round(cx - bw / 2.0f);
        int by = Math.round(cy);

        int bg = interpolateColor(0xDD0D0F12, 0xF01E222A, hov, alpha);
        int border = interpolateColor(0x556B7280, 0xFFFE6D14, hov, alpha);
        int textCol = interpolateColor(0xFFD1D5DB, 0xFFFFFFFF, hov, alpha);

        graphics.m_280509_(bx, by, bx + bw, by + bh, bg);
        FLPVMenusDesign.drawOutline(graphics, bx, by, bw, bh, 1, border);
        fontBadge.drawCentered(pose, text, cx, by + (bh - fontBadge.getLineHeight()) / 2.0f, textCol);
    }

    /**
     * Picks a small vector drawing by icon key: "ammo", the three target keys, "map", and a
     * generic ring for anything else, which includes every "point_" key from SELECT_POINT.
     */
    private void renderVectorIcon(GuiGraphics graphics, String type, float cx, float cy, float hov, float alpha) {
        int col = interpolateColor(0xFFD1D5DB, 0xFFFFFFFF, hov, alpha);
        int accent = interpolateColor(0xFFFE6D14, 0xFFFF9900, hov, alpha);

        int icx = Math.round(cx);
        int icy = Math.round(cy);

        // Two cartridges on the left, each a 2-pixel accent top over a 5-pixel body, and a 6-pixel
        // box on the right with a dark inner square and an accent center.
        if ("ammo".equals(type)) {
            // Draw Bullets and crate
            graphics.m_280509_(icx - 6, icy - 4, icx - 4, icy - 2, accent); // primer
            graphics.m_280509_(icx - 6, icy - 2, icx - 4, icy + 3, col);    // body
            
            graphics.m_280509_(icx - 3, icy - 4, icx - 1, icy - 2, accent); // primer
            graphics.m_280509_(icx - 3, icy - 2, icx - 1, icy + 3, col);    // body
            
            // Supply Box
            int boxX = icx + 2;
            int boxY = icy - 3;
            graphics.m_280509_(boxX, boxY, boxX + 6, boxY + 6, col);
            graphics.m_280509_(boxX + 1, boxY + 1, boxX + 5, boxY + 5, 0xFF14171D); // inner dark
            graphics.m_280509_(boxX + 2, boxY + 2, boxX + 4, boxY + 4, accent);      // lock symbol
        } 
        else if ("target".equals(type) || "defend".equals(type) || "attack".equals(type)) {
            // Draw flag
            int flagX = icx - 4;
            int flagY = icy - 5;
            graphics.m_280509_(flagX, flagY, flagX + 1, flagY + 10, col);    // pole
            graphics.m_280509_(flagX + 1, flagY, flagX + 7, flagY + 4, accent); // flag rectangular body
            
            // Circle at the base of the pole
            drawFilledCircle(graphics, flagX + 1, icy + 4, 3.0f, 0x66FE6D14);
            drawCircleOutline(graphics, flagX + 1, icy + 4, 3.0f, accent);
        } 
        else if ("map".equals(type)) {
            // Draw map
            int mapX = icx - 6;
            int mapY = icy - 4;
            graphics.m_280509_(mapX, mapY, mapX + 12, mapY + 8, col);        // outer
            graphics.m_280509_(mapX + 1, mapY + 1, mapX + 11, mapY + 7, 0xFF1A1F26); // inner background
            // Map folds
            graphics.m_280509_(mapX + 3, mapY + 2, mapX + 5, mapY + 6, 0x55FE6D14);
            graphics.m_280509_(mapX + 7, mapY + 2, mapX + 9, mapY + 6, 0x55FE6D14);
            
            // Location pin
            int pinX = icx + 3;
            int pinY = icy - 4;
            drawFilledCircle(graphics, pinX, pinY, 2.5f, accent);
            drawFilledCircle(graphics, pinX, pinY, 1.0f, 0xFFFFFFFF);
        } 
        else {
            // Generic target crosshair dot
            drawCircleOutline(graphics, icx, icy, 4.0f, accent);
            graphics.m_280509_(icx - 1, icy - 1, icx + 1, icy + 1, col);
        }
    }

    /**
     * A radius-4 ring plus four 4-pixel ticks outside it and one center pixel, centered on the
     * rounded point.
     */
    private void renderCrosshairIcon(GuiGraphics graphics, float cx, float cy, boolean hovered, float alpha) {
        int col = ((int)(255 * alpha) << 24) | (hovered ? 0xFFFF8800 : 0xFFFE6D14);
        int icx = Math.round(cx);
        int icy = Math.round(cy);

        // Draw minimalist crosshairs
        drawCircleOutline(graphics, icx, icy, 4.0f, col);
        graphics.m_280509_(icx - 6, icy, icx - 2, icy + 1, col);
        graphics.m_280509_(icx + 3, icy, icx + 7, icy + 1, col);
        graphics.m_280509_(icx, icy - 6, icx + 1, icy - 2, col);
        graphics.m_280509_(icx, icy + 3, icx + 1, icy + 7, col);
        graphics.m_280509_(icx, icy, icx + 1, icy + 1, col);
    }

    // -------------------------------------------------------------------------
    // Drawing helpers
    // -------------------------------------------------------------------------

    private static int interpolateColor(int c1, int c2, float frac, float alpha) {
        // Channels are unpacked as ARGB and each blended by frac; only the alpha result is further
        // multiplied by the alpha parameter, so fading never changes the RGB.
        int a1 = (c1 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int a2 = (c2 >> 24) & 0xFF;
        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;

        // Example: alphas 0xBB (187) and 0xFF (255) at frac 0.5 give 221, and with alpha 0.5 that
        // becomes 110.5, rounded to 111.
        int a = Math.round(Mth.m_14179_(frac, a1, a2) * alpha);
        int r = Math.round(Mth.m_14179_(frac, r1, r2));
        int g = Math.round(Mth.m_14179_(frac, g1, g2));
        int b = Math.round(Mth.m_14179_(frac, b1, b2));

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Fills a circle as a triangle fan: a center vertex then 37 rim points, the last at 2pi
     * repeating the first to close the fan. Vertices go through the pose stack's current matrix,
     * so the menu scale applies.
     */
    private static void drawFilledCircle(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);

        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLE_FAN, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        // Center vertex
        buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), cx, cy, 0).m_6122_(r, g, b, a).m_5752_();

        // 36 segments of 10 degrees each.
        int steps = 36;
        for (int i = 0; i <= steps; i++) {
            float angle = (float)(i * 2.0 * Math.PI / steps);
            float x = cx + radius * Mth.m_14089_(angle);
            float y = cy + radius * Mth.m_14031_(angle);
            buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), x, y, 0).m_6122_(r, g, b, a).m_5752_();
        }

        tesselator.m_85914_();
    }

    /**
     * Same rim points as the filled circle but 40 segments drawn as a line strip; the loop runs to
     * steps inclusive so the last point meets the first and the outline closes.
     */
    private static void drawCircleOutline(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);

        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.DEBUG_LINE_STRIP, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        int steps = 40;
        for (int i = 0; i <= steps; i++) {
            float angle = (float)(i * 2.0 * Math.PI / steps);
            float x = cx + radius * Mth.m_14089_(angle);
            float y = cy + radius * Mth.m_14031_(angle);
            buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), x, y, 0).m_6122_(r, g, b, a).m_5752_();
        }

        tesselator.m_85914_();
    }

    /**
     * Fills an annular sector as a triangle strip, alternating an outer and an inner point at each
     * step from startAngle to endAngle, which gives 2 * (steps + 1) vertices.
     */
    private static void drawRadialSector(GuiGraphics graphics, float cx, float cy, float innerR, float outerR, 
                                        float startAngle, float endAngle, int color) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);

        com.mojang.blaze3d.vertex.Tesselator tesselator = com.mojang.blaze3d.vertex.Tesselator.m_85913_();
        com.mojang.blaze3d.vertex.BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLE_STRIP, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        // About 48 steps per full turn, never fewer than 12: a 120-degree MAIN sector gets
        // round(48 / 3) = 16, a half-circle 24, and a quarter-circle 12.
        int steps = Math.max(12, Math.round(48f * (endAngle - startAngle) / (float)(Math.PI * 2.0)));
        float stepAngle = (endAngle - startAngle) / (float)steps;

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        for (int i = 0; i <= steps; i++) {
            float angle = startAngle + i * stepAngle;
            float cos = Mth.m_14089_(angle);
            float sin = Mth.m_14031_(angle);

            float xOuter = cx + outerR * cos;
            float yOuter = cy + outerR * sin;
            float xInner = cx + innerR * cos;
            float yInner = cy + innerR * sin;

            // Outer then inner at each angle keeps the strip's triangles spanning the band;
            // swapping the order inside one step would twist them.
            buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), xOuter, yOuter, 0).m_6122_(r, g, b, a).m_5752_();
            buffer.m_252986_(graphics.m_280168_().m_85850_().m_252922_(), xInner, yInner, 0).m_6122_(r, g, b, a).m_5752_();
        }

        tesselator.m_85914_();
    }

    /**
     * A rim is a ring sector whose inner and outer radii lie close together, so it reuses the
     * sector fill.
     */
    private static void drawRadialArcOutline(GuiGraphics graphics, float cx, float cy, float innerR, float outerR,
                                             float startAngle, float endAngle, int color) {
        // Drawn as a narrow ring sector
        drawRadialSector(graphics, cx, cy, innerR, outerR, startAngle, endAngle, color);
    }

    /**
     * Uses the rounded points at the inner and outer radius on the given angle as the two corners
     * of a filled rectangle.
     */
    private static void drawRadialLine(GuiGraphics graphics, float cx, float cy, float innerR, float outerR, float angle, int color) {
        float cos = Mth.m_14089_(angle);
        float sin = Mth.m_14031_(angle);
        graphics.m_280509_(
            Math.round(cx + innerR * cos), Math.round(cy + innerR * sin),
            Math.round(cx + outerR * cos), Math.round(cy + outerR * sin),
            color
        );
    }

    // -------------------------------------------------------------------------
    // NATO phonetic alphabet
    // -------------------------------------------------------------------------

    private static String getPhoneticName(char letter) {
        // Maps a point letter to its phonetic word for the sector subtitle, uppercasing again so a
        // lowercase letter maps the same way.
        return switch (Character.toUpperCase(letter)) {
            case 'A' -> "ALPHA";
            case 'B' -> "BRAVO";
            case 'C' -> "CHARLIE";
            case 'D' -> "DELTA";
            case 'E' -> "ECHO";
            case 'F' -> "FOXTROT";
            case 'G' -> "GOLF";
            case 'H' -> "HOTEL";
            case 'I' -> "INDIA";
            case 'J' -> "JULIETT";
            case 'K' -> "KILO";
            case 'L' -> "LIMA";
            case 'M' -> "MIKE";
            case 'N' -> "NOVEMBER";
            case 'O' -> "OSCAR";
            case 'P' -> "PAPA";
            case 'Q' -> "QUEBEC";
            case 'R' -> "ROMEO";
            case 'S' -> "SIERRA";
            case 'T' -> "TANGO";
            case 'U' -> "UNIFORM";
            case 'V' -> "VICTOR";
            case 'W' -> "WHISKEY";
            case 'X' -> "X-RAY";
            case 'Y' -> "YANKEE";
            case 'Z' -> "ZULU";
            // Anything outside A to Z shows as the character itself.
            default -> String.valueOf(letter);
        };
    }

    /**
     * Immutable data for one ring slice; the key handler and mouse handler pick a sector by its
     * position in the list, while badge is only the text drawn on its key box.
     */
    private static class RadialSector {
        final String title;
        final String subtitle;
        final String badge;
        final String icon;
        /**
         * Run on click or number key; it may replace the list it belongs to by calling
         * rebuildSectors.
         */
        final Runnable action;

        RadialSector(String title, String subtitle, String badge, String icon, Runnable action) {
            this.title = title;
            this.subtitle = subtitle;
            this.badge = badge;
            this.icon = icon;
            this.action = action;
        }
    }
}
