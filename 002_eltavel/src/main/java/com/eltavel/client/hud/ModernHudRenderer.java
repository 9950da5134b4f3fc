/*
 * Draws the in-game HUD overlays: a heading strip with capture-point and ping markers, a stamina
 * bar, a stance panel, a weapon ammo panel, a squad roster and a list of active voice speakers.
 * Each public render method is called separately with screen size and live game data, and it reads
 * player, world and shared client data directly. Static fields keep animation state between
 * frames: a fade level, a fill level and three pulse values. Each pulse jumps to 1 when its
 * watched value changes and decays through smooth on every call. The weapon and squad panels
 * repeat the same GUI-scale factors, so the roster stacks right above the weapon panel.
 */
package com.eltavel.client.hud;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVKeyMappings;
import com.eltavel.client.FLPVMainMenuScreen;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.client.ui.FLPVUi;
import com.eltavel.compat.voicechat.FLPVVoicechatPlugin;
import com.eltavel.compat.voicechat.RadioMode;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVSquadMember;
import com.eltavel.data.FLPVSquadSnapshot;
import com.eltavel.data.FLPVSquadSummary;
import com.eltavel.network.LeaderInfo;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import ru.liko.tacz_mechanics.movement.PlayerState;
import ru.liko.tacz_mechanics.movement.client.MovementClientHandler;

public final class ModernHudRenderer {
    /**
     * Colours are packed ARGB ints, so the top byte is alpha; for example PANEL has alpha 0xB4
     * over a near-black fill.
     */
    private static final int PANEL = 0xB40A0D10;
    private static final int PANEL_DARK = 0xD207090B;
    private static final int BORDER = 0x55FFFFFF;
    private static final int BORDER_DIM = 0x24FFFFFF;
    private static final int ORANGE = 0xFFFE6D14;
    private static final int ORANGE_SOFT = 0xAAFE6D14;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xB8D6D6D6;
    private static final int RED = 0xFFFF554A;
    private static final int STAMINA_FILL = 0xFFEDEDED;

    private static final ResourceLocation ICON_STAND = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/chel_stoit.png");
    private static final ResourceLocation ICON_SIT = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/chel_sidit.png");
    private static final ResourceLocation ICON_PRONE = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/chel_legit.png");
    private static final ResourceLocation ICON_STAMINA = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/stamina.png");
    private static final ResourceLocation ICON_BULLET = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/pulya.png");
    private static final ResourceLocation ICON_COMMANDER = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic15.png");

    private static final ResourceLocation ICON_RADIO = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/microphone.png");

    /**
     * Resource location of the block-style font; every drawBlockText, blockWidth and blockText
     * call applies it through BLOCK_STYLE, so measured widths match drawn text.
     */
    private static final ResourceLocation BLOCK_FONT = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");
    private static final Style BLOCK_STYLE = Style.f_131099_.m_131150_(BLOCK_FONT);

    /**
     * Stamina bar opacity from 0 to 1, eased toward 1 while shown and toward 0 while hidden; it
     * persists across frames.
     */
    private static float staminaAlpha = 0.0F;
    /**
     * Displayed stamina fraction, eased toward the real one so the bar slides instead of jumping.
     */
    private static float staminaFill = 1.0F;
    /**
     * Last stance key seen by renderStance or renderWeaponHud; a different key restarts
     * stancePulse, and both methods share this state.
     */
    private static String lastStanceKey = "stand";
    private static float stancePulse = 0.0F;
    /**
     * Starts at Integer.MIN_VALUE so the first real ammo count always differs and triggers one
     * pulse.
     */
    private static int lastAmmo = Integer.MIN_VALUE;
    private static float ammoPulse = 0.0F;
    /**
     * Empty at start, so the first fire mode shown triggers firePulse.
     */
    private static String lastFireMode = "";
    private static float firePulse = 0.0F;

    private ModernHudRenderer() {
    }

    /**
     * Wraps plain text in a literal component with the block font style, so all HUD text shares
     * one font.
     */
    private static Component blockText(String text) {
        return Component.m_237113_(text).m_130948_(BLOCK_STYLE);
    }

    private static int blockWidth(Font font, String text) {
        return font.m_92852_(blockText(text));
    }

    private static void drawBlockText(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.m_280614_(font, blockText(text), x, y, color, shadow);
    }

    /**
     * The strip spans about 120 degrees across its width and is centred on the player's yaw. Ticks
     * are placed by wrapped angle difference, so they slide smoothly as the view turns. hotbarLift
     * raises the strip to clear anything drawn above the hotbar.
     */
    public static void renderCompass(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick, int hotbarLift) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;

        Font font = minecraft.f_91062_;
        int centerX = screenWidth / 2;
        // Width follows the screen but stays between 220 and 330; a 400 px wide screen gives
        // clamp(328) = 328.
        int compassW = clamp(screenWidth - 72, 220, 330);
        int compassX = centerX - compassW / 2;
        // Bottom-anchored 24 px above the screen edge plus the lift, but never closer than 8 px to
        // the top on tiny screens.
        int compassY = Math.max(8, screenHeight - 24 - hotbarLift);
        int lineY = compassY;
        int innerLeft = compassX;
        int innerRight = compassX + compassW;
        int innerW = innerRight - innerLeft;
        // Yaw can be any float, including negatives; normalising maps -90 to 270 so the heading
        // chip shows 000 to 359.
        float heading = normalizeAngle(player.m_146908_());
        String headingText = String.format(Locale.US, "%03d", Math.round(heading));
        int chipW = blockWidth(font, headingText) + 8;
        int chipX = centerX - chipW / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The baseline is drawn in two pieces that stop 6 px short of each side of the heading
        // chip, leaving a gap around the readout.
        int page = BORDER;
        graphics.m_280509_(innerLeft, lineY, Math.max(innerLeft, chipX - 6), lineY + 1, page);
        graphics.m_280509_(Math.min(innerRight, chipX + chipW + 6), lineY, innerRight, lineY + 1, page);

        // With a 328 px strip this is about 2.73 px per degree; the loop covers 62 degrees each
        // way, so the end ticks fall just outside the strip and are culled.
        float pxPerDegree = innerW / 120.0F;
        int startAngle = (int)Math.floor(heading - 62.0F);
        int endAngle = (int)Math.ceil(heading + 62.0F);

        for (int angle = startAngle; angle <= endAngle; angle++) {
            // The loop runs over raw angles, which may be negative or above 360. Normalising
            // decides the tick kind, while the raw angle keeps the x position continuous across
            // north and south.
            int normalized = normalizeAngleInt(angle);
            if (normalized % 5 != 0) continue;

            // wrapDegrees gives the signed shortest difference in [-180, 180). For a heading of
            // 350 and a tick at 10 (raw 370), (20 + 540) % 360 - 180 = 20, so the tick sits 20
            // degrees to the right.
            float diff = wrapDegrees(angle - heading);
            int x = Math.round(centerX + diff * pxPerDegree);
            if (x < innerLeft || x > innerRight) continue;

            // Every 45 degrees gets the tallest tick and a letter label, every 15 degrees a medium
            // tick with a numeric label, and the remaining multiples of 5 a short unlabelled tick.
            if (normalized % 45 == 0) {
                graphics.m_280509_(x, lineY - 5, x + 1, lineY + 1, 0xFFFFFFFF);
                // Labels within 12 px of the centre are skipped so they do not collide with the
                // centre marker and the heading chip.
                if (Math.abs(x - centerX) >= 12) {
                    String label = compassLabel(normalized);
                    int lw = blockWidth(font, label);
                    drawBlockText(graphics, font, label, x - lw / 2, lineY + 5, 0xDFFFFFFF, false);
                }
            } else if (normalized % 15 == 0) {
                graphics.m_280509_(x, lineY - 4, x + 1, lineY + 1, 0xCCFFFFFF);
                if (Math.abs(x - centerX) >= 12) {
                    String label = String.format(Locale.US, "%03d", normalized);
                    int lw = blockWidth(font, label);
                    drawBlockText(graphics, font, label, x - lw / 2, lineY + 5, 0xB8FFFFFF, false);
                }
            } else {
                graphics.m_280509_(x, lineY - 2, x + 1, lineY + 1, 0x66FFFFFF);
            }
        }

        // Capture markers sit above the baseline and pings above the strip's top edge. Both are
        // drawn before the chip, so the chip covers any marker near the centre.
        renderCaptureMarkers(minecraft, graphics, centerX, lineY, innerLeft, innerRight, heading, pxPerDegree);

        renderPingMarkers(minecraft, graphics, centerX, compassY - 8, innerLeft, innerRight, heading, pxPerDegree);

        graphics.m_280509_(chipX, lineY - 18, chipX + chipW, lineY - 6, 0xEE0C0B0A);
        FLPVMenusDesign.drawOutline(graphics, chipX, lineY - 18, chipW, 12, 1, 0xFFFFFFFF);
        drawBlockText(graphics, font, headingText, chipX + 4, lineY - 16, 0xFFFFFFFF, false);
        // The orange centre tick is drawn last so it stays visible over everything else at the
        // heading.
        graphics.m_280509_(centerX, lineY - 5, centerX + 1, lineY + 4, ORANGE);
    }

    /**
     * stamina is taken on a 0 to 40 scale; a negative value means there is nothing to show, and
     * the method returns before touching the fade state.
     */
    public static void renderStamina(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, double stamina, boolean sprinting, int hotbarLift) {
        if (minecraft.f_91074_ == null || stamina < 0) return;
        // Shown while sprinting or when stamina is not full
        float targetAlpha = !sprinting && !(stamina < 39.9) ? 0.0F : 1.0F;
        // The bar fades in faster than it fades out. From 0 it reaches 0.22 after one frame and
        // 0.39 after two; from 1 it drops to 0.88.
        staminaAlpha = smooth(staminaAlpha, targetAlpha, targetAlpha > staminaAlpha ? 0.22F : 0.12F);
        // Below 2.5% opacity nothing is drawn, which ends the fade-out tail that smooth alone
        // would only approach.
        if (staminaAlpha < 0.025F) return;

        // Converts to a 0 to 1 fraction; stamina 10 gives 0.25, the point where the fill turns red
        // below it.
        float pct = (float) Math.max(0.0, Math.min(1.0, stamina / 40.0));
        staminaFill = smooth(staminaFill, pct, 0.18F);

        int w = clamp(screenWidth - 72, 90, 120);
        int x = screenWidth / 2 - w / 2;
        // Uses the same anchor formula as renderCompass, so the bar stays 29 px above the compass
        // line whatever the lift is.
        int compassY = Math.max(8, screenHeight - 24 - hotbarLift);
        int y = compassY - 29;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The bolt sits 13 px left of the bar; its colour and the track colour are both scaled by
        // the fade level, so everything fades together.
        drawStaminaBolt(graphics, x - 13, y - 1, staminaAlpha);
        graphics.m_280509_(x, y, x + w, y + 6, multiplyAlpha(0x661E2226, staminaAlpha));
        int fillW = Math.round(w * staminaFill);
        if (fillW > 0) {
            int fill = pct < 0.25F ? RED : STAMINA_FILL;
            graphics.m_280509_(x, y, x + fillW, y + 6, multiplyAlpha(fill, staminaAlpha));
        }
    }

    /**
     * Stance panel fixed near the bottom-left. A stance change restarts the pulse, which brightens
     * the outline and stretches the orange underline for a moment.
     */
    public static void renderStance(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight, float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        StanceVisual stance = resolveStance(player);
        if (!stance.key.equals(lastStanceKey)) {
            lastStanceKey = stance.key;
            stancePulse = 1.0F;
        }
        // Decays by 18% of the remaining value per call, so the effect depends on frame rate, not
        // on time. renderWeaponHud decays the same field, so if both run in one frame the pulse
        // fades twice as fast.
        stancePulse = smooth(stancePulse, 0.0F, 0.18F);

        int x = 62;
        int y = Math.max(10, screenHeight - 42);
        int w = 92;
        int h = 30;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        FLPVUi.drawRoundedRect(graphics, x, y, w, h, PANEL);
        FLPVUi.drawRoundedOutline(graphics, x, y, w, h, stancePulse > 0.05F ? ORANGE_SOFT : BORDER_DIM);
        // Underline width goes from 35% of the inner width at rest to full width at a pulse of 1;
        // with w = 92 that is 32 px at rest and 90 px at full pulse.
        graphics.m_280509_(x + 1, y + h - 2, x + 1 + Math.round((w - 2) * (0.35F + stancePulse * 0.65F)), y + h - 1, ORANGE);

        int iconSize = 20;
        int textLineH = 9;
        int labelBlockH = textLineH * 2 + 1; // stance label + "STANCE"
        // The icon (20 px) and the two text lines (19 px) are centred as one 20 px block:
        // contentTop = y + 5 and the labels start at the same y.
        int contentH = Math.max(iconSize, labelBlockH);
        int contentTop = y + (h - contentH) / 2;
        int iconY = FLPVUi.centerInRow(contentTop, contentH, iconSize);
        int labelY = contentTop + (contentH - labelBlockH) / 2;

        drawIcon(graphics, stance.icon, x + 6, iconY, iconSize, 1.0F);

        drawBlockText(graphics, minecraft.f_91062_, stance.label, x + 31, labelY, TEXT, true);
        drawBlockText(graphics, minecraft.f_91062_, "STANCE", x + 31, labelY + textLineH + 1, TEXT_MUTED, false);
    }

    /**
     * Reads the fire mode from the stack's tag by substring, so any tag value containing AUTO or
     * BURST maps to that label. A missing stack, an empty stack or a missing key gives SEMI.
     */
    public static String resolveFireMode(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "SEMI";
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("GunFireMode")) {
            String mode = tag.m_128461_("GunFireMode").toUpperCase(Locale.ROOT);
            if (mode.contains("AUTO")) return "AUTO";
            if (mode.contains("BURST")) return "BURST";
            return "SEMI";
        }
        return "SEMI";
    }

    /**
     * Bottom-right weapon panel with the gun name, silhouette, ammo count, stance, magazine row
     * and fire-mode chip. At GUI scales 4 and 5 the whole panel is drawn through a shrinking pose
     * scale.
     */
    public static void renderWeaponHud(
            Minecraft minecraft,
            GuiGraphics graphics,
            int screenWidth,
            int screenHeight,
            ItemStack stack,
            GunDisplayInstance display,
            int ammoCount,
            int magSize,
            int reserveAmmo,
            int reserveMags,
            String fireMode,
            float partialTick
    ) {
        Font font = minecraft.f_91062_;
        int panelW = screenWidth < 520 ? 126 : 136;
        int panelH = 44;
        long guiScale = Math.round(minecraft.m_91268_().m_85449_());
        // Only GUI scales 4 and 5 are shrunk; every other scale draws at 1.0 and skips the pose
        // push.
        float weaponHudScale = guiScale == 4L ? 0.7692308F : (guiScale == 5L ? 0.61538464F : 1.0F);
        int x = weaponHudScale == 1.0F
                ? Math.max(6, screenWidth - panelW - 10)
                : Math.max(6, Math.round((screenWidth - 10) / weaponHudScale - panelW));
        int y = weaponHudScale == 1.0F
                ? Math.max(6, screenHeight - panelH - 10)
                : Math.max(6, Math.round((screenHeight - 10) / weaponHudScale - panelH));

        // Restarts the ammo pulse whenever the count changes, up or down, which briefly enlarges
        // the number.
        if (ammoCount != lastAmmo) {
            lastAmmo = ammoCount;
            ammoPulse = 1.0F;
        }
        ammoPulse = smooth(ammoPulse, 0.0F, 0.2F);
        if (!fireMode.equals(lastFireMode)) {
            lastFireMode = fireMode;
            firePulse = 1.0F;
        }
        firePulse = smooth(firePulse, 0.0F, 0.18F);

        PoseStack pose = graphics.m_280168_();
        if (weaponHudScale != 1.0F) {
            pose.m_85836_();
            pose.m_85841_(weaponHudScale, weaponHudScale, 1.0F);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        FLPVUi.drawRoundedRect(graphics, x, y, panelW, panelH, PANEL);
        FLPVUi.drawRoundedOutline(graphics, x, y, panelW, panelH, BORDER_DIM);
        graphics.m_280509_(x + 6, y, x + panelW - 6, y + 1, 0xE8FFFFFF);

        // Passes minecraft.player without a null check, so callers must only call this while a
        // player exists.
        StanceVisual stance = resolveStance(minecraft.f_91074_);
        if (!stance.key.equals(lastStanceKey)) {
            lastStanceKey = stance.key;
            stancePulse = 1.0F;
        }
        stancePulse = smooth(stancePulse, 0.0F, 0.18F);

        float nameScale = 0.78F;
        // The name is drawn at 0.78 scale, so its width budget is divided by that scale: panelW
        // 126 gives 64 / 0.78 = 82 unscaled px before the name is cut with "...".
        String gunName = ellipsize(font, stack.m_41786_().getString(), (int)((panelW - 62) / nameScale));
        drawScaled(graphics, font, gunName, x + 7, y + 6, TEXT_MUTED, nameScale);
        drawGunSilhouette(graphics, display.getHUDTexture(), x + 49, y + 17, 34, 12);

        // The count turns red at a quarter of the magazine but never above 3 rounds: magSize 30
        // gives a threshold of 7, and magSize 8 gives 3. A non-positive magSize never turns it
        // red.
        int currentColor = magSize > 0 && ammoCount <= Math.max(3, magSize / 4) ? RED : TEXT;
        // Shown as two digits clamped to 0 to 99, so 5 shows as 05 and 150 as 99.
        String ammo = String.format(Locale.US, "%02d", Math.max(0, Math.min(99, ammoCount)));
        float ammoScale = 1.14F + ammoPulse * 0.04F;
        int ammoRight = x + panelW - 9;
        int ammoY = y + 15;
        drawScaledRight(graphics, font, ammo, ammoRight, ammoY, currentColor, ammoScale);
        drawIcon(graphics, stance.icon, x + 8, y + 31, 9, 1.0F);
        drawBlockText(graphics, font, stance.label, x + 25, y + 32, stancePulse > 0.05F ? ORANGE : TEXT, true);

        // Fill fraction of the current magazine for the first magazine glyph; a magSize of 0
        // counts as empty.
        float magPct = magSize > 0 ? Math.max(0.0F, Math.min(1.0F, ammoCount / (float)magSize)) : 0.0F;
        drawMagazineRow(graphics, x + panelW - 50, y + panelH - 13, reserveMags, magPct);

        renderFireModeChip(graphics, font, x + panelW - 43, y + 5, 36, 12, fireMode);

        // Pops only when a matching push happened above, so the pose stack stays balanced for both
        // scale paths.
        if (weaponHudScale != 1.0F) {
            pose.m_85849_();
        }

    }

    /**
     * Places a lettered square for each capture point at its compass bearing from the player.
     * Points more than 50 degrees off the heading are dropped, even though the strip reaches about
     * 60 degrees.
     */
    private static void renderCaptureMarkers(Minecraft minecraft, GuiGraphics graphics, int centerX, int lineY, int innerLeft, int innerRight, float heading, float pxPerDegree) {
        if (minecraft.f_91074_ == null) return;
        for (CapturePoint point : FLPVClientData.points()) {
            double dx = point.x() - minecraft.f_91074_.m_20185_();
            double dz = point.z() - minecraft.f_91074_.m_20189_();
            // atan2(-dx, dz) gives 0 for a target straight along +Z, matching the yaw convention
            // that compassLabel names S.
            double angleRad = Math.atan2(-dx, dz);
            float targetYaw = normalizeAngle((float) Math.toDegrees(angleRad));
            float diff = wrapDegrees(targetYaw - heading);
            if (diff < -50 || diff > 50) continue;
            
            int markerX = Math.round(centerX + diff * pxPerDegree);
            if (markerX < innerLeft || markerX > innerRight) continue;
            
            int color = 0xF0FFFFFF;
            if (point.owner() != CapturePoint.Owner.NEUTRAL) {
                // Keeps the owner's RGB and forces alpha to 0xF0, so colours stay uniformly opaque
                // whatever alpha the team colour carries.
                color = 0xF0000000 | (point.owner().color() & 0xFFFFFF);
            }
            
            if (point.capturing() && point.capturingTeam() != CapturePoint.Owner.NEUTRAL) {
                // While a team is capturing, the colour switches to the capturing team every 350
                // ms, giving a blink with a 700 ms period.
                boolean flash = (System.currentTimeMillis() / 350) % 2 == 0;
                if (flash) {
                    color = 0xF0000000 | (point.capturingTeam().color() & 0xFFFFFF);
                }
            }
            
            int markerY = lineY - 17;
            FLPVUi.drawRoundedRect(graphics, markerX - 4, markerY, 9, 9, color);
            String letter = String.valueOf(point.letter()).toUpperCase(Locale.ROOT);
            int lw = blockWidth(minecraft.f_91062_, letter);
            drawBlockText(graphics, minecraft.f_91062_, letter, markerX - lw / 2, markerY + 1, 0xFF050505, false);
            
            char activeMarker = Character.toUpperCase(FLPVClientData.activeLeaderOrderPoint);
            // A point matching the active leader order gets a pulsing outline unless the action is
            // "none". It is red for attack and blue for any other action.
            if (Character.toUpperCase(point.letter()) == activeMarker && !FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("none")) {
                int accentColor = FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("attack") ? 0xFFFF1A1A : 0xFF4A9CFF;
                long animTime = System.currentTimeMillis() % 1000L;
                // sin over a 1000 ms cycle makes the scale swing between 0.8 and 1.2; the outline
                // is drawn around the origin after translating to the marker centre, so scaling
                // keeps it centred.
                float scale = 1.0F + 0.2F * (float)Math.sin((double)animTime * Math.PI / 500.0);
                int outlineSize = Math.round(8.0F * scale);
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(markerX, markerY + 4, 0.0F);
                graphics.m_280168_().m_85841_(scale, scale, 1.0F);
                FLPVMenusDesign.drawOutline(graphics, -outlineSize / 2 - 2, -outlineSize / 2 - 2, outlineSize + 4, outlineSize + 4, 1, accentColor);
                graphics.m_280168_().m_85849_();
            }
        }
    }

    /**
     * Draws a small red cross for each active ping within 150 blocks horizontally and inside the
     * same 50-degree window used for capture points.
     */
    private static void renderPingMarkers(Minecraft minecraft, GuiGraphics graphics, int centerX, int compassY, int innerLeft, int innerRight, float heading, float pxPerDegree) {
        if (minecraft.f_91074_ == null) return;
        for (FLPVClientData.Ping ping : FLPVClientData.getActivePings()) {
            double dx = ping.x - minecraft.f_91074_.m_20185_();
            double dz = ping.z - minecraft.f_91074_.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > 150.0) continue;
            
            double angleRad = Math.atan2(-dx, dz);
            float targetYaw = normalizeAngle((float) Math.toDegrees(angleRad));
            float diff = wrapDegrees(targetYaw - heading);
            if (diff < -50 || diff > 50) continue;
            
            int x = Math.round(centerX + diff * pxPerDegree);
            if (x < innerLeft || x > innerRight) continue;
            
            int y = compassY + 2;
            graphics.m_280509_(x, y - 3, x + 1, y + 4, RED);
            graphics.m_280509_(x - 3, y, x + 4, y + 1, RED);
            graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xAAFF1A1A);
        }
    }

    /**
     * The chip border flashes orange while firePulse is above 0.05 after a mode change; the text
     * is centred using the measured block-font width.
     */
    private static void renderFireModeChip(GuiGraphics graphics, Font font, int x, int y, int w, int h, String fireMode) {
        int border = firePulse > 0.05F ? ORANGE : BORDER_DIM;
        FLPVUi.drawRoundedRect(graphics, x, y, w, h, PANEL_DARK);
        FLPVUi.drawRoundedOutline(graphics, x, y, w, h, border);
        int textW = blockWidth(font, fireMode);
        drawBlockText(graphics, font, fireMode, x + w / 2 - textW / 2, y + 1, TEXT, true);
    }

    /**
     * Seven magazine glyphs 6 px apart. Slot 0 is the current magazine, coloured by fill: red at
     * 25% or below, amber at 50% or below, otherwise white. Up to six reserve slots are lit:
     * reserveMags 3 lights slots 1 to 3 and dims 4 to 6.
     */
    private static void drawMagazineRow(GuiGraphics graphics, int x, int y, int reserveMags, float currentMagPct) {
        int reserveCount = Math.max(0, Math.min(6, reserveMags));
        for (int i = 0; i < 7; i++) {
            int color;
            if (i == 0) {
                color = currentMagPct <= 0.25F ? 0xFFE53935 : (currentMagPct <= 0.5F ? 0xFFE9B949 : 0xE8FFFFFF);
            } else if (i <= reserveCount) {
                color = 0xDFFFFFFF;
            } else {
                color = 0x38FFFFFF;
            }
            int px = x + i * 6;
            // Each glyph is three overlapping rectangles forming a small slanted cartridge shape
            // in a 5 by 9 px cell.
            graphics.m_280509_(px + 1, y + 1, px + 4, y + 8, color);
            graphics.m_280509_(px + 2, y, px + 5, y + 2, color);
            graphics.m_280509_(px, y + 6, px + 3, y + 9, color);
        }
    }

    /**
     * Fits a 39 by 13 texture into the box while keeping its aspect ratio, but never draws below
     * native size. For 34 by 12 the fit factor is min(0.87, 0.92) = 0.87, raised to 1, so it draws
     * at 39 by 13 and overflows the box by 2.5 px each side.
     */
    private static void drawGunSilhouette(GuiGraphics graphics, ResourceLocation texture, int x, int y, int maxW, int maxH) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // The shader colour is global render state, so it is reset to opaque white at the end;
        // otherwise later HUD draws would inherit the 0.92 alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.92F);
        RenderSystem.enableBlend();
        int nativeW = 39;
        int nativeH = 13;
        float scale = Math.min((float)maxW / nativeW, (float)maxH / nativeH);
        scale = Math.max(1.0F, scale);
        int drawW = Math.round(nativeW * scale);
        int drawH = Math.round(nativeH * scale);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + (maxW - drawW) / 2.0F, y + (maxH - drawH) / 2.0F, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, nativeW, nativeH, nativeW, nativeH);
        pose.m_85849_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Prefers the movement mod's state, first the client's own and then a per-player lookup, for
     * crawling or sitting. Any throwable from that mod is swallowed, so the vanilla checks below
     * act as the fallback.
     */
    private static StanceVisual resolveStance(LocalPlayer player) {
        try {
            PlayerState state = MovementClientHandler.getClientState();
            if (state == null) {
                state = MovementClientHandler.getStateForPlayer(player);
            }
            if (state != null) {
                if (state.isCrawling()) return new StanceVisual("prone", "ЛЕЖА", ICON_PRONE);
                if (state.isSitting()) return new StanceVisual("sit", "СИДЯ", ICON_SIT);
            }
        } catch (Throwable ignored) {
        }
        // Fallback: a player height below 0.9 counts as prone; the next check maps to the sitting
        // visual.
        if (player.m_20206_() < 0.9F) return new StanceVisual("prone", "ЛЕЖА", ICON_PRONE);
        if (player.m_6047_()) return new StanceVisual("sit", "СИДЯ", ICON_SIT);
        return new StanceVisual("stand", "СТОЯ", ICON_STAND);
    }

    private static void drawIcon(GuiGraphics graphics, ResourceLocation icon, int x, int y, int size, float alpha) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, Math.max(0.0F, Math.min(1.0F, alpha)));
        // The bullet icon texture is 1254 px square and every other icon is 800 px. The whole
        // texture is drawn scaled into a size by size square, so a wrong size here would crop or
        // tile the image.
        int textureSize = icon == ICON_BULLET ? 1254 : 800;
        graphics.m_280411_(icon, x, y, size, size, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Pixel-art lightning bolt, 9 by 8 px, built from eight one-row rectangles whose colour is
     * white scaled by the bar's fade.
     */
    private static void drawStaminaBolt(GuiGraphics graphics, int x, int y, float alpha) {
        int color = multiplyAlpha(0xFFFFFFFF, alpha);
        graphics.m_280509_(x + 4, y, x + 8, y + 1, color);
        graphics.m_280509_(x + 3, y + 1, x + 7, y + 2, color);
        graphics.m_280509_(x + 2, y + 2, x + 6, y + 3, color);
        graphics.m_280509_(x + 1, y + 3, x + 7, y + 4, color);
        graphics.m_280509_(x + 5, y + 4, x + 9, y + 5, color);
        graphics.m_280509_(x + 4, y + 5, x + 8, y + 6, color);
        graphics.m_280509_(x + 3, y + 6, x + 7, y + 7, color);
        graphics.m_280509_(x + 2, y + 7, x + 6, y + 8, color);
    }

    /**
     * Right-aligns by measuring the unscaled width and scaling it, so the scaled text ends at
     * right.
     */
    private static void drawScaledRight(GuiGraphics graphics, Font font, String text, int right, int y, int color, float scale) {
        int width = Math.round(blockWidth(font, text) * scale);
        drawScaled(graphics, font, text, right - width, y, color, scale);
    }

    private static void drawScaled(GuiGraphics graphics, Font font, String text, int x, int y, int color, float scale) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        drawBlockText(graphics, font, text, 0, 0, color, true);
        pose.m_85849_();
    }

    /**
     * Trims one character at a time until the text plus "..." fits. If nothing fits, the result is
     * just "...", which may itself exceed maxWidth.
     */
    private static String ellipsize(Font font, String text, int maxWidth) {
        if (blockWidth(font, text) <= maxWidth) return text;
        String dots = "...";
        int dotsW = blockWidth(font, dots);
        String result = text;
        while (!result.isEmpty() && blockWidth(font, result) + dotsW > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + dots;
    }

    /**
     * Moves a fraction of the way toward the target with speed clamped to 0 to 1; from 1 toward 0
     * at 0.2 it gives 0.8, 0.64, 0.512 and so on, never reaching exactly 0.
     */
    private static float smooth(float current, float target, float speed) {
        return current + (target - current) * Math.max(0.0F, Math.min(1.0F, speed));
    }

    /**
     * Scales only the alpha byte: 0x661E2226 at 0.5 gives alpha round(102 * 0.5) = 51 (0x33), and
     * the RGB stays the same.
     */
    private static int multiplyAlpha(int color, float alphaMultiplier) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * Math.max(0.0F, Math.min(1.0F, alphaMultiplier)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Adding 360 before the second modulo folds negatives into [0, 360), since Java's % keeps the
     * sign of the dividend.
     */
    private static float normalizeAngle(float angle) {
        return (angle % 360.0F + 360.0F) % 360.0F;
    }

    private static int normalizeAngleInt(int angle) {
        return (angle % 360 + 360) % 360;
    }

    /**
     * Maps any angle in (-540, 180] into [-180, 180): 340 becomes (880 % 360) - 180 = -20.
     */
    private static float wrapDegrees(float angle) {
        return (angle + 540.0F) % 360.0F - 180.0F;
    }

    /**
     * Labels follow the player-yaw convention, so 0 is S and 180 is N; other angles fall back to a
     * three-digit number.
     */
    private static String compassLabel(int angle) {
        return switch (normalizeAngleInt(angle)) {
            case 0 -> "S";
            case 45 -> "SW";
            case 90 -> "W";
            case 135 -> "NW";
            case 180 -> "N";
            case 225 -> "NE";
            case 270 -> "E";
            case 315 -> "SE";
            default -> String.format(Locale.US, "%03d", normalizeAngleInt(angle));
        };
    }

    /**
     * Squad roster drawn at 0.45 scale right above the weapon panel. All positions are computed in
     * scaled space by dividing screen coordinates by sScale. It returns early when there is no
     * squad or no members.
     */
    public static void renderSquadHud(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight) {
        FLPVSquadSnapshot squad = FLPVClientData.squad();
        if (squad == null || !squad.hasSquad()) return;
        List<FLPVSquadMember> members = squad.members();
        if (members.isEmpty()) return;

        int panelW = screenWidth < 520 ? 126 : 136;
        int panelH = 44;
        long guiScale = Math.round(minecraft.m_91268_().m_85449_());
        float weaponHudScale = guiScale == 4L ? 0.7692308F : (guiScale == 5L ? 0.61538464F : 1.0F);
        // Top edge of the weapon panel in screen pixels: at scale 1 and height 270 that is 270 -
        // 10 - 44 = 216.
        int gunHudY = (int)(screenHeight - 10 - panelH * weaponHudScale);

        float sScale = 0.45F;

        // Matches the weapon panel's on-screen width: 126 * 1 / 0.45 = 280 scaled units, which is
        // 126 px after scaling.
        int squadW = Math.round(panelW * weaponHudScale / sScale);
        int headerH = 26;
        int rowH = 22;
        int squadH = headerH + members.size() * rowH + 2;

        int squadX = Math.round((screenWidth - 10) / sScale) - squadW;
        // Positions the roster's bottom 8 screen px above the weapon panel; screen y 208 becomes
        // 208 / 0.45 = 462 in scaled space, minus the roster height.
        int squadY = Math.round((gunHudY - 8) / sScale) - squadH;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_85841_(sScale, sScale, 1.0F);

        FLPVUi.drawRoundedRect(graphics, squadX, squadY, squadW, squadH, PANEL);
        graphics.m_280509_(squadX + 6, squadY, squadX + squadW - 6, squadY + 1, 0xE8FFFFFF);

        graphics.m_280509_(squadX + 10, squadY + headerH, squadX + squadW - 10, squadY + headerH + 1, 0x33FFFFFF);

        int iconSize = 18;
        int iconX = squadX + 8;
        int iconY = squadY + (headerH - iconSize) / 2;
        drawIcon(graphics, ICON_COMMANDER, iconX, iconY, iconSize, 1.0F);

        // The squad number is the 1-based position of the squad whose leader name matches ours in
        // availableSquads; it stays 1 when there is no match or no list.
        int squadNum = 1;
        String ownLeader = squad.leaderName();
        if (squad.availableSquads() != null && ownLeader != null) {
            for (int i = 0; i < squad.availableSquads().size(); i++) {
                if (((FLPVSquadSummary) squad.availableSquads().get(i)).leaderName().equals(ownLeader)) {
                    squadNum = i + 1;
                    break;
                }
            }
        }
        String squadName = FLPVSquadSnapshot.formatSquadName(squadNum, squad.customName());
        String countText = "[" + members.size() + "/" + squad.maxMembers() + "]";

        FLPVFont fontHeader = FLPVFont.get(13);
        int nameStartX = iconX + iconSize + 8;
        fontHeader.draw(pose, squadName, nameStartX, squadY + (headerH - fontHeader.getLineHeight()) / 2.0f, TEXT);
        fontHeader.drawRight(pose, countText, squadX + squadW - 8, squadY + (headerH - fontHeader.getLineHeight()) / 2.0f, 0xFF8A827E);

        FLPVFont fontRow = FLPVFont.get(9.5f);
        int rowY = squadY + headerH + 2;
        for (int i = 0; i < members.size(); i++) {
            FLPVSquadMember member = members.get(i);

            graphics.m_280509_(squadX + 2, rowY, squadX + squadW - 2, rowY + rowH, 0x11FFFFFF);
            if (i < members.size() - 1) {
                graphics.m_280509_(squadX + 10, rowY + rowH, squadX + squadW - 10, rowY + rowH + 1, 0x11FFFFFF);
            }

            boolean isLeader = member.leader();
            String nickname = member.name();
            String role = getMemberRoleLabel(member);
            String label = nickname.toUpperCase() + " [" + role.toUpperCase() + "]";

            // Leaders are yellow when they are also team leader by name and green otherwise; all
            // other members are grey.
            int textColor = isLeader ? (FLPVClientData.isTeamLeaderByName(nickname) ? 0xFFFFD300 : 0xFF22C55E) : 0xFFD6D6D6;

            ResourceLocation rIcon = FLPVMainMenuScreen.getRoleIcon(role);
            int textX = squadX + 8;
            int textY = FLPVUi.centerInRow(rowY, rowH, fontRow.getLineHeight());
            // A role icon, when one exists, pushes the name 25 px to the right.
            if (rIcon != null) {
                int rIconSz = 20;
                int rIconY = FLPVUi.centerInRow(rowY, rowH, rIconSz);
                drawIcon(graphics, rIcon, squadX + 8, rIconY, rIconSz, 1.0F);
                textX += rIconSz + 5;
            }
            fontRow.draw(pose, label, textX, textY, textColor);

            UUID memberUuid = getPlayerUuid(minecraft, nickname);

            // Falls back to the local player's own UUID when the nickname matches it and the
            // lookups found nothing.
            if (memberUuid == null && minecraft.f_91074_ != null && minecraft.f_91074_.m_36316_().getName().equalsIgnoreCase(nickname)) {
                memberUuid = minecraft.f_91074_.m_20148_();
            }

            float voiceAlpha = FLPVVoicechatPlugin.getTalkingAlpha(memberUuid);
            // For the local member a pressed squad or commander radio key forces the radio icon
            // fully visible, whatever alpha the voice plugin reports.
            if (member.local()) {
                if (FLPVKeyMappings.isSquadRadioPressed() || FLPVKeyMappings.isCommanderRadioPressed()) {
                    voiceAlpha = 1.0f;
                }
            }
            if (voiceAlpha > 0.05f) {
                int radioSize = 11;
                float nameW = fontRow.getWidth(label);
                int rx = textX + (int)nameW + 5;
                int ry = rowY + (rowH - radioSize) / 2 + 1;
                drawIcon(graphics, ICON_RADIO, rx, ry, radioSize, voiceAlpha);
            }

            // Members not among loaded players report 20, so distant members show 20 HP rather
            // than a cross.
            int hp = getPlayerHealth(minecraft, nickname);
            boolean isDead = hp <= 0;

            if (minecraft.f_91073_ != null) {
                for (Player p : minecraft.f_91073_.m_6907_()) {
                    if (p.m_36316_().getName().equalsIgnoreCase(nickname)) {
                        // Overrides a positive HP with the dead cross when the loaded player is
                        // not alive, is dying, or is knocked according to client data.
                        if (!p.m_6084_() || p.m_21224_() || (memberUuid != null && FLPVClientData.isKnocked(memberUuid))) {
                            isDead = true;
                        }
                        break;
                    }
                }
            }

            int hpBoxW = 38;
            int hpBoxH = 14;
            int hpBoxX = squadX + squadW - hpBoxW - 6;
            int hpBoxY = rowY + (rowH - hpBoxH) / 2;

            if (isDead) {
                FLPVFont fontCross = FLPVFont.get(11);
                fontCross.drawCentered(pose, "✕", hpBoxX + hpBoxW / 2.0f, hpBoxY + (hpBoxH - fontCross.getLineHeight()) / 2.0f + 0.5f, 0xFFEF4444);
            } else {
                String hpText = hp + " HP";
                int hpBgColor, hpTextColor;
                // HP bands: 6 or less is red, 7 to 14 is amber, above 14 is green.
                if (hp <= 6) { hpBgColor = 0x55FF3333; hpTextColor = 0xFFFF5555; }
                else if (hp <= 14) { hpBgColor = 0x55FFCC33; hpTextColor = 0xFFFFCC33; }
                else { hpBgColor = 0x5533FF33; hpTextColor = 0xFF55FF55; }
                graphics.m_280509_(hpBoxX, hpBoxY, hpBoxX + hpBoxW, hpBoxY + hpBoxH, hpBgColor);
                // Masking with 0x77FFFFFF cuts the alpha byte from 0xFF to 0x77, so the outline is
                // a dimmer version of the text colour.
                FLPVMenusDesign.drawOutline(graphics, hpBoxX, hpBoxY, hpBoxW, hpBoxH, 1, (hpTextColor & 0x77FFFFFF));
                fontRow.drawCentered(pose, hpText, hpBoxX + hpBoxW / 2.0f, hpBoxY + (hpBoxH - fontRow.getLineHeight()) / 2.0f, hpTextColor);
            }

            rowY += rowH;
        }

        // The outline is drawn after the rows so row backgrounds cannot cover it; the pop below
        // must match the push made before the panel.
        FLPVUi.drawRoundedOutline(graphics, squadX, squadY, squadW, squadH, BORDER_DIM);

        pose.m_85849_();
    }

    /**
     * One line of the voice list: the display name, the channel label, the base ARGB colour and
     * the fade alpha from 0 to 1.
     */
    private record VoiceSpeaker(String name, String channel, int color, float alpha) {}

    /**
     * Lists who is talking, top-right from y 48 in 13 px rows. The local player comes first when a
     * radio key is held, with the commander channel winning over squad, followed by remote talkers
     * above 0.05 alpha.
     */
    public static void renderVoiceHud(Minecraft minecraft, GuiGraphics graphics, int screenWidth, int screenHeight) {
        if (minecraft.f_91074_ == null) return;
        List<VoiceSpeaker> speakers = new ArrayList<>();

        boolean squadTalking = FLPVKeyMappings.isSquadRadioPressed();
        boolean commTalking = FLPVKeyMappings.isCommanderRadioPressed();

        if (commTalking) {
            speakers.add(new VoiceSpeaker(minecraft.f_91074_.m_36316_().getName(), "КОМАНДИРСКИЙ", 0xFFFFD300, 1.0f));
        } else if (squadTalking) {
            speakers.add(new VoiceSpeaker(minecraft.f_91074_.m_36316_().getName(), "ОТРЯД", 0xFF22C55E, 1.0f));
        }

        for (UUID uuid : FLPVVoicechatPlugin.getActiveRemoteTalkers()) {
            // Skips our own UUID so the local player, already handled by key state, is never
            // listed twice.
            if (minecraft.f_91074_.m_20148_().equals(uuid)) continue;

            float alpha = FLPVVoicechatPlugin.getTalkingAlpha(uuid);
            if (!(alpha > 0.05f)) continue;

            String speakerName = null;
            if (minecraft.f_91073_ != null) {
                for (Player p : minecraft.f_91073_.m_6907_()) {
                    if (p.m_20148_().equals(uuid)) {
                        speakerName = p.m_36316_().getName();
                        break;
                    }
                }
            }

            // A speaker not among loaded players is looked up in the teammate list; a speaker with
            // no name found in either is left out.
            if (speakerName == null) {
                for (LeaderInfo info : FLPVClientData.teammates()) {
                    if (uuid.equals(info.uuid())) {
                        speakerName = info.name();
                        break;
                    }
                }
            }

            if (speakerName != null) {
                RadioMode mode = FLPVVoicechatPlugin.getRemoteRadioMode(uuid);
                String channel = (mode == RadioMode.COMMANDER) ? "КОМАНДИРСКИЙ" : "ОТРЯД";
                int color = (mode == RadioMode.COMMANDER) ? 0xFFFFD300 : 0xFF22C55E;
                speakers.add(new VoiceSpeaker(speakerName, channel, color, alpha));
            }
        }

        if (speakers.isEmpty()) return;

        FLPVFont font = FLPVFont.get(9.0f);
        int iconSize = 9;
        int rowH = 13;
        int startY = 48;

        for (int i = 0; i < speakers.size(); i++) {
            VoiceSpeaker sp = speakers.get(i);
            String fullText = sp.name() + " [" + sp.channel() + "]";
            int textW = (int) font.getWidth(fullText);
            int totalW = iconSize + 4 + textW;
            int x = screenWidth - totalW - 10;
            int y = startY + i * rowH;

            // Rebuilds the text colour with the fade alpha replacing the base colour's alpha byte;
            // alpha 0.5 gives 127 (0x7F).
            int alphaInt = (int) (sp.alpha() * 255);
            int textColor = (alphaInt << 24) | (sp.color() & 0xFFFFFF);

            graphics.m_280168_().m_85836_();
            drawIcon(graphics, ICON_RADIO, x, y + (rowH - iconSize) / 2, iconSize, sp.alpha());
            font.draw(graphics.m_280168_(), fullText, x + iconSize + 4, y + (rowH - font.getLineHeight()) / 2.0f + 0.5f, textColor);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Leaders always show the commander label. The local member shows the kit name, or the kit
     * branch label when the name is empty. Other members get a role picked by name hash modulo 7,
     * which stays the same for a given name across frames.
     */
    private static String getMemberRoleLabel(FLPVSquadMember member) {
        if (member.leader()) return "КОМАНДИР";
        if (member.local()) {
            if (FLPVClientData.kit() != null && FLPVClientData.kit().kitName() != null && !FLPVClientData.kit().kitName().isEmpty()) {
                return FLPVClientData.kit().kitName().toUpperCase();
            }
            return FLPVClientData.kit().branch().label().toUpperCase();
        }
        String[] roles = {"ШТУРМОВИК", "ПУЛЕМЁТЧИК", "МЕДИК", "РАЗВЕДЧИК", "СНАЙПЕР", "ИНЖЕНЕР", "ПОДДЕРЖКА"};
        int hash = Math.abs(member.name().hashCode());
        return roles[hash % roles.length];
    }

    /**
     * Health is rounded up, so 0.5 shows as 1 and the player is not drawn as dead by HP alone. The
     * name match ignores case, like the other lookups.
     */
    private static int getPlayerHealth(Minecraft mc, String name) {
        if (mc.f_91073_ != null) {
            for (Player p : mc.f_91073_.m_6907_()) {
                if (p.m_36316_().getName().equalsIgnoreCase(name)) return (int) Math.ceil(p.m_21223_());
            }
        }

        return 20;
    }
    /**
     * Looks in loaded players first, then in the connection's player-info list by name, so members
     * out of render range can still be resolved; otherwise it returns null.
     */
    private static UUID getPlayerUuid(Minecraft mc, String name) {
        if (mc.f_91073_ != null) {
            for (Player p : mc.f_91073_.m_6907_()) {
                if (p.m_36316_().getName().equalsIgnoreCase(name)) return p.m_20148_();
            }
        }
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104938_(name);
            if (info != null) return info.m_105312_().getId();
        }
        return null;
    }

    /**
     * Stance result: key is compared to detect changes, label is the text shown and icon is the
     * texture drawn.
     */
    private static final class StanceVisual {
        final String key;
        final String label;
        final ResourceLocation icon;

        StanceVisual(String key, String label, ResourceLocation icon) {
            this.key = key;
            this.label = label;
            this.icon = icon;
        }
    }
}
