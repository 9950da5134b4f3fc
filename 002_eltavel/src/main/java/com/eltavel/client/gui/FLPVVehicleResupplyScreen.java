/*
 * Client screen where the player sets target fill levels for a vehicle's fuel, main ammo and
 * special ammo, sees the projected amounts and supply cost, and asks the server to resupply. The
 * constructor takes a vehicle status snapshot and sets the three target percentages. Mouse
 * handlers move these targets through updateSliderFromMouse, which never lets a target fall below
 * the current level. Each render call recomputes amounts, cost and the supply zone of the nearest
 * completed ammo depot from those targets. Confirming sends a request packet; handleResultPacket
 * then either starts a timed servicing phase (input locked, progress bar driven by the tick
 * counter) or closes the screen.
 */
package com.eltavel.client.gui;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVFont;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.MapBase;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVVehicleResupplyRequestPacket;
import com.eltavel.network.FLPVVehicleResupplyResultPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * FLPV Vehicle Resupply GUI Screen — Size: 380x280.
 * Three vertical sliders allow choosing target fill percentage for fuel, main ammo, special ammo.
 */
public class FLPVVehicleResupplyScreen extends Screen {

    // Layout constants
    private static final int PANEL_W = 380, PANEL_H = 280;
    /**
     * Columns repeat every COL_W + COL_GAP = 115 pixels from COL_START_X, so the three columns
     * start at panel x 25, 140 and 255.
     */
    private static final int COL_W = 100, COL_H = 145;
    private static final int COL_GAP = 15;
    private static final int COL_START_X = 25;
    private static final int COL_Y = 35;
    /**
     * These track sizes must match the 10x100 track that renderColumn hardcodes, because click
     * hit-testing uses these constants and drawing uses the hardcoded values.
     */
    private static final int SLIDER_TRACK_W = 10, SLIDER_TRACK_H = 100;

    private final FLPVVehicleResupplyCompat.VehicleStatus initialStatus;
    /**
     * Snapshot that every amount, cost and enable check reads; null is allowed and makes the ammo
     * columns inactive and fuel fall back to 0/100.
     */
    private FLPVVehicleResupplyCompat.VehicleStatus status;

    /**
     * Target percentages in 0..100; the slider handler keeps each at or above the matching current
     * percentage.
     */
    private int targetFuelPct;
    private int targetMainPct;
    private int targetSpecPct;

    /**
     * Set on a slider click and cleared on any button release, so drags keep updating the grabbed
     * slider even after the pointer leaves its track.
     */
    private int draggingSlider = -1; // 0=fuel, 1=main, 2=spec

    private String statusMessage = "";
    private boolean statusError = false;

    // Interaction effects
    private float confirmHoverFade = 0.0f;

    // Non-antialiased font renderers
    private final FLPVFont fontTitle;
    private final FLPVFont fontOptions;
    private final FLPVFont fontMeters;
    private final FLPVFont fontBold;

    /**
     * While true, rendering swaps the buttons for a progress bar and the click and drag handlers
     * return false. serviceElapsedTicks counts up toward serviceTotalTicks.
     */
    private boolean isServicing = false;
    private int serviceTotalTicks = 0;
    private int serviceElapsedTicks = 0;

    /**
     * All targets start at full; an ammo category the vehicle lacks starts at 0, and it stays
     * there because its slider cannot be clicked.
     */
    public FLPVVehicleResupplyScreen(FLPVVehicleResupplyCompat.VehicleStatus status) {
        super(Component.m_237113_("Пункт боепитания"));
        this.initialStatus = status;
        this.status = status;

        // Default to fill all to max
        this.targetFuelPct = status != null ? 100 : 100;
        this.targetMainPct = status != null && status.hasMainAmmo() ? 100 : 0;
        this.targetSpecPct = status != null && status.hasSpecialAmmo() ? 100 : 0;

        // Pixel sizes 11, 8, 6 and 8 for the non-antialiased renderers.
        this.fontTitle = FLPVFont.getNoAA(11);
        this.fontOptions = FLPVFont.getNoAA(8);
        this.fontMeters = FLPVFont.getNoAA(6);
        this.fontBold = FLPVFont.getNoAA(8);
    }

    /**
     * Returns false regardless of screen state.
     */
    @Override
    public boolean m_7043_() { return false; }

    /**
     * Advances the service counter once per call, and only while servicing; the progress text
     * turns this count into seconds at 20 per second.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (isServicing) {
            serviceElapsedTicks++;
        }
    }

    /** Resolves the supply zone key of the nearest completed ammo depot, client-side. */
    private String getClientZoneKey() {
        // Uses the vehicle position when the player is in one, otherwise the player position. With
        // no player it returns the red base key.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return "BASE_RED";
        EntityVehicleF_Physics vehicle = FLPVVehicleResupplyCompat.getPlayerVehicle(mc.f_91074_);
        double px = vehicle != null ? vehicle.position.x : mc.f_91074_.m_20185_();
        double pz = vehicle != null ? vehicle.position.z : mc.f_91074_.m_20189_();
        // If no complete AMMO structure exists, depotX/depotZ keep the player's own position, so
        // the zone is resolved around the player instead.
        double nearestDepotDistSq = Double.POSITIVE_INFINITY;
        double depotX = px, depotZ = pz;
        for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
            if (placed.structureOrdinal() == FLPVStructures.AMMO.ordinal() && placed.complete()) {
                double dx = px - placed.x(), dz = pz - placed.z();
                double dSq = dx * dx + dz * dz;
                if (dSq < nearestDepotDistSq) {
                    nearestDepotDistSq = dSq;
                    depotX = placed.x(); depotZ = placed.z();
                }
            }
        }
        // First pass is a containment test: a depot inside a base's min/max rectangle takes that
        // base's team key, and the first matching base in list order wins.
        for (MapBase base : FLPVClientData.bases()) {
            if (depotX >= base.minX() && depotX <= base.maxX() && depotZ >= base.minZ() && depotZ <= base.maxZ()) {
                return "BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE");
            }
        }
        // Next, a depot within a point's radius takes that point's key, compared as squared
        // distances. Example: depot (10,0), point A at (0,0) radius 12 gives 100 <= 144, so the
        // key is "P_A".
        for (CapturePoint p : FLPVClientData.points()) {
            double dx = depotX - p.x(), dz = depotZ - p.z();
            if (dx * dx + dz * dz <= p.radius() * p.radius()) return "P_" + Character.toUpperCase(p.letter());
        }
        // Fallback when nothing contains the depot: the nearest base centre or point wins, with
        // bases scanned first and a point replacing a base only when strictly closer. With no
        // bases or points the key stays "BASE_RED".
        double best = Double.POSITIVE_INFINITY;
        String bestKey = "BASE_RED";
        for (MapBase base : FLPVClientData.bases()) {
            double dx = depotX - base.centerX(), dz = depotZ - base.centerZ();
            double dSq = dx * dx + dz * dz;
            if (dSq < best) { best = dSq; bestKey = "BASE_" + (base.team() == MapBase.Team.RED ? "RED" : "BLUE"); }
        }
        for (CapturePoint p : FLPVClientData.points()) {
            double dx = depotX - p.x(), dz = depotZ - p.z();
            double dSq = dx * dx + dz * dz;
            if (dSq < best) { best = dSq; bestKey = "P_" + Character.toUpperCase(p.letter()); }
        }
        return bestKey;
    }

    /** Display name for a zone key. */
    private String getClientZoneName(String key) {
        // Keys come from getClientZoneKey, so they are "BASE_RED", "BASE_BLUE" or "P_" plus one
        // upper-case letter. Anything else gives the generic location label.
        if (key.startsWith("BASE_")) {
            boolean isRed = key.endsWith("RED");
            for (MapBase b : FLPVClientData.bases()) {
                if (b.team() == (isRed ? MapBase.Team.RED : MapBase.Team.BLUE)) {
                    return "ГЛАВНАЯ БАЗА " + (isRed ? "КРАСНЫХ" : "СИНИХ");
                }
            }
            return isRed ? "ГЛАВНАЯ БАЗА КРАСНЫХ" : "ГЛАВНАЯ БАЗА СИНИХ";
        } else if (key.startsWith("P_")) {
            // Index 2 is the letter right after "P_". Example: "P_C" gives 'C', which becomes the
            // phonetic name only when a loaded point has that letter; otherwise the raw letter is
            // shown.
            char letter = key.charAt(2);
            for (CapturePoint p : FLPVClientData.points()) {
                if (Character.toUpperCase(p.letter()) == Character.toUpperCase(letter)) {
                    return "ТОЧКА " + getPhoneticPointName(letter);
                }
            }
            return "ТОЧКА " + letter;
        }
        return "ЛОКАЦИЯ";
    }

    /**
     * Letters A to G, in either case, map to phonetic words; any other character is returned as it
     * stands.
     */
    private static String getPhoneticPointName(char letter) {
        return switch (Character.toUpperCase(letter)) {
            case 'A' -> "ALPHA";
            case 'B' -> "BRAVO";
            case 'C' -> "CHARLIE";
            case 'D' -> "DELTA";
            case 'E' -> "ECHO";
            case 'F' -> "FOXTROT";
            case 'G' -> "GOLF";
            default -> String.valueOf(letter);
        };
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is centred on the screen and every later coordinate is an offset from px/py,
        // so the click handlers must rebuild the same px/py to hit the same spots.
        int pw = PANEL_W, ph = PANEL_H;
        int px = (this.f_96543_ - pw) / 2, py = (this.f_96544_ - ph) / 2;
        int cx = this.f_96543_ / 2;

        // 1. Background panel
        graphics.m_280509_(px, py, px + pw, py + ph, 0xFF0B0908);

        // Outer 1px border
        FLPVMenusDesign.drawOutline(graphics, px, py, pw, ph, 1, 0xFF3D342E);

        // 2. Accent top line (2px)
        graphics.m_280509_(px, py, px + pw, py + 2, 0xFFFE6D14); // #FE6D14

        // 3. Header title
        drawScaledString(graphics, "ПУНКТЫ БОЕПИТАНИЯ", cx, py + 8, 1.0f, 0xFFFE6D14, true, false);

        // Subheader horizontal delimiter line
        graphics.m_280509_(px + 12, py + 21, px + pw - 12, py + 22, 0xFF1F1B18);

        // Readiness calculations
        boolean hasMain = status != null && status.hasMainAmmo();
        boolean hasSpec = status != null && status.hasSpecialAmmo();
        // Fuel always counts, so the divisor is at least 1. Ammo categories the vehicle lacks are
        // left out of both sum and divisor.
        int totalCategories = 1 + (hasMain ? 1 : 0) + (hasSpec ? 1 : 0);
        // Integer division truncates. Example: fuel 100, main 50, special 33 gives 183 / 3 = 61.
        // The readiness turns green only when the average reaches 100.
        int targetReadiness = (targetFuelPct + (hasMain ? targetMainPct : 0) + (hasSpec ? targetSpecPct : 0)) / totalCategories;

        String vehicleName = status != null ? status.vehicleName().toUpperCase() : "ТЕХНИКА";
        String leftSubtitle = "ТЕХНИКА: " + vehicleName;
        String rightSubtitle = "ГОТОВНОСТЬ: " + targetReadiness + "%";

        drawScaledString(graphics, leftSubtitle, px + 20, py + 24, 0.85f, 0xFFFE6D14, false, false);
        drawScaledString(graphics, rightSubtitle, px + pw - 20, py + 24, 0.85f,
                targetReadiness >= 100 ? 0xFF44FF44 : 0xFFFF4444, false, true);

        // 4. Three slider columns
        int colY = py + COL_Y + 2;

        // Fuel slider
        int curFuel = status != null ? status.fuelCurrent() : 0;
        int maxFuel = status != null ? status.fuelMax() : 100;
        // Converts the percentage to litres against the tank size. Example: 75% of 200 gives 150,
        // and with 120 current the line shows "<+30Л>".
        int targetFuel = (int) Math.round((targetFuelPct / 100.0) * maxFuel);
        // Clamped at zero so the added amount never shows as negative when rounding puts the
        // target under the current amount.
        int addedFuel = Math.max(0, targetFuel - curFuel);
        renderColumn(graphics, 0, px + COL_START_X, colY, "ДОЗАПРАВКА ТОПЛИВА", targetFuelPct, !isServicing,
                "ТЕКУЩЕЕ: " + curFuel + "/" + maxFuel + "Л",
                "БУДЕТ: " + targetFuel + " Л <+" + addedFuel + "Л>", "Л");

        // Main ammo slider
        int curMain = status != null ? status.mainAmmoCurrent() : 0;
        int maxMain = status != null ? status.mainAmmoMax() : 0;
        int targetMain = (int) Math.round((targetMainPct / 100.0) * maxMain);
        int addedMain = Math.max(0, targetMain - curMain);
        // The ammo columns are drawn active only if the vehicle has that category and no servicing
        // is running; the fuel column only checks servicing.
        renderColumn(graphics, 1, px + COL_START_X + COL_W + COL_GAP, colY, "ОСНОВНОЙ БОЕКОМПЛЕКТ", targetMainPct, hasMain && !isServicing,
                "ТЕКУЩЕЕ: " + curMain + "/" + maxMain + " ШТ",
                "БУДЕТ: " + targetMain + " ШТ <+" + addedMain + "ШТ>", "ШТ");

        // Special ammo slider
        int curSpec = status != null ? status.specialAmmoCurrent() : 0;
        int maxSpec = status != null ? status.specialAmmoMax() : 0;
        int targetSpec = (int) Math.round((targetSpecPct / 100.0) * maxSpec);
        int addedSpec = Math.max(0, targetSpec - curSpec);
        renderColumn(graphics, 2, px + COL_START_X + 2 * (COL_W + COL_GAP), colY, "СПЕЦИАЛЬНЫЕ БОЕПРИПАСЫ", targetSpecPct, hasSpec && !isServicing,
                "ТЕКУЩЕЕ: " + curSpec + "/" + maxSpec + " ШТ",
                "БУДЕТ: " + targetSpec + " ШТ <+" + addedSpec + "ШТ>", "ШТ");

        // 5. Footer Selection Summary texts
        FLPVVehicleResupplyCompat.CostBreakdown cost =
                FLPVVehicleResupplyCompat.calculateCost(status, targetFuelPct, targetMainPct, targetSpecPct);
        String individualCosts = "ТОПЛИВО: " + cost.fuelMS() + " MS | ОСН. БК: " + cost.mainAmmoMS() +
                " MS | СПЕЦ. БК: " + cost.specialAmmoMS() + " MS";
        drawScaledString(graphics, individualCosts, cx, py + 195, 0.85f, 0xFF8A827E, true, false);

        // Total and Supplies under the individual selection costs
        String zoneKey = getClientZoneKey();
        // The zone is resolved again on every frame, so the supply shown follows the vehicle as it
        // moves.
        int availableMS = FLPVClientData.supply(zoneKey);
        String zoneName = getClientZoneName(zoneKey).toUpperCase();

        String totalText = "ИТОГО: " + cost.totalMS() + " MS";
        // The total is drawn in the alert colour when the zone's available supply is below the
        // cost.
        int totalColor = availableMS >= cost.totalMS() ? 0xFFFE6D14 : 0xFFFF4444;
        drawScaledString(graphics, totalText, px + 20, py + 210, 0.85f, totalColor, false, false);

        String suppliesText = "SUPPLIES ТОЧКИ <" + zoneName + ">: " + availableMS;
        drawScaledString(graphics, suppliesText, px + pw - 20, py + 210, 0.85f, 0xFF9FD0FF, false, true);

        // The server message is hidden during servicing because the progress bar takes its place.
        if (!isServicing && !statusMessage.isEmpty()) {
            int msgColor = statusError ? 0xFFFF4444 : 0xFF44FF44;
            drawScaledString(graphics, statusMessage.toUpperCase(), cx, py + 225, 0.85f, msgColor, true, false);
        }

        // 7. Bottom Action Buttons OR Progress Bar
        if (isServicing) {
            // The bar spans the panel width less 20 on each side, 340 pixels, in the same row the
            // buttons use.
            int barX = px + 20, barY = py + ph - 30, barW = pw - 40, barH = 24;
            graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF141210); // Dark background
            FLPVMenusDesign.drawOutline(graphics, barX, barY, barW, barH, 1, 0xFF2A2420); // Border

            // Example: 40 of 100 ticks gives 0.4, fill 0.4 * 338 = 135 pixels inside the 1-pixel
            // border; min caps the fill at the full width once elapsed passes total.
            float progress = Math.min(1.0f, (float) serviceElapsedTicks / serviceTotalTicks);
            int fillW = (int) (progress * (barW - 2));
            if (fillW > 0) {
                graphics.m_280509_(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, 0xFFFE6D14);
            }

            // Remaining ticks over 20 gives seconds, so 60 ticks left shows "3.0s". max keeps it
            // from going negative after overrun.
            double remainingSeconds = Math.max(0, (serviceTotalTicks - serviceElapsedTicks) / 20.0);
            String progressText = String.format("ЖДИТЕ... %.1fs", remainingSeconds);
            drawScaledString(graphics, progressText, cx, barY + (barH - 9) / 2, 0.85f, 0xFFFFFFFF, true, false);
        } else {
            // Cancel spans px+20..px+185 and confirm px+195..px+360, both 24 high with their top
            // at py+246. The click handler repeats these numbers.
            int btnW = 165, btnH = 24, btnY = py + ph - btnH - 10;
            int cancelX = px + 20;
            int confirmX = px + 195;

            // Draw Cancel button
            boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            int cancelBg = cancelHover ? 0xFF25201C : 0xFF151210;
            int cancelBorder = cancelHover ? 0xFFFE6D14 : 0xFF3D342E;
            int cancelText = cancelHover ? 0xFFFFFFFF : 0xFF8A827E;

            graphics.m_280509_(cancelX, btnY, cancelX + btnW, btnY + btnH, cancelBg);
            FLPVMenusDesign.drawOutline(graphics, cancelX, btnY, btnW, btnH, 1, cancelBorder);
            drawScaledString(graphics, "ЗАКРЫТЬ", cancelX + btnW / 2.0f, btnY + (btnH - 9) / 2.0f + 1.0f, 0.85f, cancelText, true, false);

            // Draw Confirm button with hover fade
            boolean confirmHover = mouseX >= confirmX && mouseX <= confirmX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            // The fade changes by 0.15 per render call, so about seven calls take it from 0 to 1
            // or back.
            if (confirmHover) {
                confirmHoverFade = Math.min(1.0f, confirmHoverFade + 0.15f);
            } else {
                confirmHoverFade = Math.max(0.0f, confirmHoverFade - 0.15f);
            }

            // The int cast truncates each step. At full hover the fill goes from 0xFE6D14 to
            // 0xFF8533, and at 0.15 green gains (int)3.6 = 3.
            int r = 0xFE + (int) (0x01 * confirmHoverFade);
            int g = 0x6D + (int) (0x18 * confirmHoverFade);
            int b = 0x14 + (int) (0x1F * confirmHoverFade);
            int confirmBg = 0xFF000000 | (r << 16) | (g << 8) | b;

            // At full hover the border reaches 0xFE6D14, the accent orange used for the top line
            // and title.
            int br = 0x8A + (int) (0x74 * confirmHoverFade);
            int bg = 0x2E + (int) (0x3F * confirmHoverFade);
            int bb = 0x00 + (int) (0x14 * confirmHoverFade);
            int confirmBorder = 0xFF000000 | (br << 16) | (bg << 8) | bb;

            graphics.m_280509_(confirmX, btnY, confirmX + btnW, btnY + btnH, confirmBg);
            FLPVMenusDesign.drawOutline(graphics, confirmX, btnY, btnW, btnH, 1, confirmBorder);
            drawScaledString(graphics, "ПОПОЛНИТЬ", confirmX + btnW / 2.0f, btnY + (btnH - 9) / 2.0f + 1.0f, 0.85f, 0xFFFFFFFF, true, false);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one column: title, an 80x100 info box, a 10x100 slider track 85 pixels to the right,
     * and three text lines below. id is accepted but not read here.
     */
    private void renderColumn(GuiGraphics graphics, int id, int colX, int colY, String title,
                              int targetPct, boolean enabled, String currentText, String targetText, String unit) {
        // Column title, orange when enabled
        drawScaledString(graphics, title, colX + COL_W / 2.0f, colY, 0.7f, enabled ? 0xFFFE6D14 : 0xFF5C524C, true, false);

        // Current metric box [80x100]
        int rectX = colX, rectY = colY + 10, rectW = 80, rectH = 100;
        graphics.m_280509_(rectX, rectY, rectX + rectW, rectY + rectH, 0xFF080706); // Dark panel
        FLPVMenusDesign.drawOutline(graphics, rectX, rectY, rectW, rectH, 1, 0xFF2A2421);

        // Right side vertical slider track [10x100]
        int trackX = colX + 85, trackY = colY + 10, trackW = 10, trackH = 100;
        graphics.m_280509_(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF050505);
        FLPVMenusDesign.drawOutline(graphics, trackX, trackY, trackW, trackH, 1, 0xFF1F1B18);

        if (enabled) {
            // Orange fill
            int fillH = (int) Math.round((targetPct / 100.0) * trackH);
            if (fillH > 0) {
                drawVerticalGradient(graphics, trackX + 1, trackY + trackH - fillH + 1, trackW - 2, fillH - 2, 0xFFFE6D14, 0xFF8A2E00);
            }
            // Top thumb line
            int thumbY = trackY + trackH - fillH;
            // The 2-pixel white thumb sits at the top of the fill and overhangs the track by one
            // pixel on each side; at 0% it sits on the bottom edge.
            graphics.m_280509_(trackX - 1, thumbY - 1, trackX + trackW + 1, thumbY + 1, 0xFFFFFFFF);
        } else if (isServicing) {
            // Solid regular color fill if servicing
            int fillH = (int) Math.round((targetPct / 100.0) * trackH);
            if (fillH > 0) {
                graphics.m_280509_(trackX + 1, trackY + trackH - fillH + 1, trackX + trackW - 1, trackY + trackH - 1, 0xFF2A2421);
            }
        }

        // Texts below the box
        int textY = colY + 10 + 106; // 116
        // Only an inactive column outside servicing shows the not-available mark instead of a
        // percentage.
        String curPercent = (!enabled && !isServicing) ? "Н/Д" : targetPct + "%";

        // Current Fill text (left aligned)
        drawScaledString(graphics, currentText, rectX, textY, 0.7f, enabled ? 0xFFFFFFFF : 0xFF5C524C, false, false);

        // Percentage text (right aligned)
        drawScaledString(graphics, curPercent, trackX + trackW, textY, 0.7f,
                enabled ? 0xFFFFFFFF : 0xFF5C524C, false, true);

        // Target Portion text (left aligned, orange)
        drawScaledString(graphics, targetText, rectX, textY + 8, 0.7f,
                enabled ? 0xFFFE6D14 : 0xFF5C524C, false, false);
    }

    /**
     * Fills an axis-aligned rectangle with a top-to-bottom colour blend; blending is turned on
     * only for this draw and off afterward.
     */
    private static void drawVerticalGradient(GuiGraphics graphics, int x, int y, int w, int h, int colorTop, int colorBottom) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Splits each ARGB int into four 0..1 floats by shifting out its bytes.
        float a1 = (colorTop >> 24 & 0xFF) / 255.0f, r1 = (colorTop >> 16 & 0xFF) / 255.0f, g1 = (colorTop >> 8 & 0xFF) / 255.0f, b1 = (colorTop & 0xFF) / 255.0f;
        float a2 = (colorBottom >> 24 & 0xFF) / 255.0f, r2 = (colorBottom >> 16 & 0xFF) / 255.0f, g2 = (colorBottom >> 8 & 0xFF) / 255.0f, b2 = (colorBottom & 0xFF) / 255.0f;
        // Vertices go bottom-left, bottom-right, top-right, top-left. The two at y + h carry the
        // bottom colour and the two at y carry the top colour, so the blend runs vertically.
        bb.m_252986_(pose, x, y + h, 0).m_85950_(r2, g2, b2, a2).m_5752_();
        bb.m_252986_(pose, x + w, y + h, 0).m_85950_(r2, g2, b2, a2).m_5752_();
        bb.m_252986_(pose, x + w, y, 0).m_85950_(r1, g1, b1, a1).m_5752_();
        bb.m_252986_(pose, x, y, 0).m_85950_(r1, g1, b1, a1).m_5752_();
        tess.m_85914_();
        RenderSystem.disableBlend();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Returning false while servicing lets no click change targets or send another request.
        if (isServicing) return false; // Lock UI while servicing

        // Only button 0 is handled here; other buttons go straight to the base class.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        int pw = PANEL_W, ph = PANEL_H;
        int px = (this.f_96543_ - pw) / 2, py = (this.f_96544_ - ph) / 2;
        int colY = py + COL_Y;

        // Slider click checking (expanded hit box)
        int trackX0 = px + COL_START_X + COL_W - 15;
        // px + COL_START_X + COL_W - 15 equals column x + 85, the drawn track position. The fuel
        // slider needs no status check because fuel is always offered.
        if (isMouseOverSlider(mouseX, mouseY, trackX0, colY + 10, SLIDER_TRACK_W, SLIDER_TRACK_H)) {
            draggingSlider = 0; updateSliderFromMouse(0, mouseY, colY + 10, SLIDER_TRACK_H);
            FLPVMenusDesign.playClickSound();
            return true;
        }
        int trackX1 = px + COL_START_X + (COL_W + COL_GAP) + COL_W - 15;
        // Ammo sliders react only when the vehicle has that category, which keeps an absent
        // category's target at 0.
        if (status != null && status.hasMainAmmo() &&
                isMouseOverSlider(mouseX, mouseY, trackX1, colY + 10, SLIDER_TRACK_W, SLIDER_TRACK_H)) {
            draggingSlider = 1; updateSliderFromMouse(1, mouseY, colY + 10, SLIDER_TRACK_H);
            FLPVMenusDesign.playClickSound();
            return true;
        }
        int trackX2 = px + COL_START_X + 2 * (COL_W + COL_GAP) + COL_W - 15;
        if (status != null && status.hasSpecialAmmo() &&
                isMouseOverSlider(mouseX, mouseY, trackX2, colY + 10, SLIDER_TRACK_W, SLIDER_TRACK_H)) {
            draggingSlider = 2; updateSliderFromMouse(2, mouseY, colY + 10, SLIDER_TRACK_H);
            FLPVMenusDesign.playClickSound();
            return true;
        }

        // Button Clicks bounding check
        int btnW = 165, btnH = 24, btnY = py + ph - btnH - 10;
        int cancelX = px + 20;
        int confirmX = px + 195;

        // Confirm is tested before cancel. The two boxes do not overlap, so the order only matters
        // for the shared edge rules.
        if (mouseX >= confirmX && mouseX <= confirmX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            FLPVMenusDesign.playClickSound();
            sendResupplyRequest();
            return true;
        }
        if (mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            FLPVMenusDesign.playClickSound();
            m_7379_();
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Grows the hit box by 4 pixels on every side, so a 10x100 track accepts clicks over 18x108.
     */
    private boolean isMouseOverSlider(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x - 4 && mouseX <= x + width + 4 && mouseY >= y - 4 && mouseY <= y + height + 4;
    }

    private void updateSliderFromMouse(int slider, double mouseY, int y, int height) {
        // The bottom of the track maps to 0 and the top to 1. Example: a pointer 25 pixels below
        // the top of a 100-high track gives (100-25)/100 = 0.75, so 75%.
        double relative = Mth.m_14008_((double) (y + height - mouseY) / (double) height, 0.0, 1.0);
        int pct = (int) Math.round(relative * 100.0);

        // Current level is the minimum target
        if (slider == 0) {
            // The current level is the floor. Example: the pointer asks for 60% while the vehicle
            // holds 80% fuel, so the target becomes 80.
            int currentPct = status != null ? status.fuelPct() : 0;
            targetFuelPct = Math.max(currentPct, pct);
        }
        else if (slider == 1) {
            int currentPct = status != null ? status.mainAmmoPct() : 0;
            targetMainPct = Math.max(currentPct, pct);
        }
        else if (slider == 2) {
            int currentPct = status != null ? status.specialAmmoPct() : 0;
            targetSpecPct = Math.max(currentPct, pct);
        }
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isServicing) return false; // Lock UI while servicing
        // Drags move only the slider grabbed by the last click; the track top is rebuilt from the
        // screen height exactly as in the click handler.
        if (draggingSlider != -1) {
            int py = (this.f_96544_ - PANEL_H) / 2;
            updateSliderFromMouse(draggingSlider, mouseY, py + COL_Y + 10, SLIDER_TRACK_H);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared on release of any button, so the next drag does nothing until a slider is
        // clicked again.
        draggingSlider = -1;
        return super.m_6348_(mouseX, mouseY, button);
    }

    // ── Actions ──────────────────────────────────────────────────────────

    private void sendResupplyRequest() {
        // Needs a status with a vehicle id; otherwise it only sets an error message and sends
        // nothing.
        if (status == null || status.vehicleId() == null) {
            statusMessage = "Техника не обнаружена.";
            statusError = true;
            return;
        }

        statusMessage = "ОБСЛУЖИВАНИЕ…";
        statusError = false;

        // Sends the vehicle id and the three target percentages. The screen does not enter
        // servicing here; that waits for the server's result packet.
        FLPVVehicleResupplyRequestPacket packet = new FLPVVehicleResupplyRequestPacket(
                status.vehicleId(), targetFuelPct, targetMainPct, targetSpecPct);
        FLPVNetwork.CHANNEL.sendToServer(packet);
    }

    /** Called when a result packet arrives from the server. */
    public void handleResultPacket(FLPVVehicleResupplyResultPacket packet) {
        // The message and its colour are set first for every outcome, but while servicing the
        // render hides them behind the progress bar.
        statusMessage = packet.message();
        statusError = !packet.success();

        // On success, started means a timed job begins and the tick counter restarts from zero
        // against the packet's duration. Otherwise the work finished at once and the screen
        // closes.
        if (packet.success()) {
            if (packet.started()) {
                isServicing = true;
                serviceTotalTicks = packet.durationTicks();
                serviceElapsedTicks = 0;
                FLPVMenusDesign.playClickSound();
            } else {
                // Completed instantly
                isServicing = false;
                FLPVMenusDesign.playEquipSound();
                m_7379_();
            }
        } else {
            // On failure the controls unlock again and the red message stays visible.
            isServicing = false;
        }
    }

    /**
     * Draws text at a scale, with x as the left edge, the centre (center) or the right edge
     * (right); center wins if both flags are set.
     */
    private void drawScaledString(GuiGraphics graphics, String text, float x, float y, float scale, int color, boolean center, boolean right) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The width is measured with the screen's font and scaled. Example: 100 pixels at 0.85
        // gives 85, so centring starts at x - 42.5.
        float w = this.f_96547_.m_92895_(text) * scale;
        float tx = x;
        if (center) {
            tx = x - w / 2.0f;
        } else if (right) {
            tx = x - w;
        }
        // The offset is applied before the scale, so tx and y stay in unscaled screen units while
        // the glyphs shrink around that point.
        pose.m_252880_(tx, y, 0);
        pose.m_85841_(scale, scale, 1.0f);
        graphics.m_280056_(this.f_96547_, text, 0, 0, color, false);
        pose.m_85849_();
    }
}
