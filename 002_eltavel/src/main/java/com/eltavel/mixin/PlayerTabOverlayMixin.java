/*
 * Replaces the player list overlay with a custom panel: a HEAD inject on render draws everything
 * itself and then cancels the normal drawing. The connection's player entries are copied and
 * sorted by team name (via getPlayerTeamName) and then by name, then laid out down columns in a
 * grid of up to four columns. A header with a scaled title and online count sits above the grid
 * and a footer with the TPS line below it. Each cell shows a team flag or square, a rank icon for
 * the local player only, a colour-coded ping and a name shortened to fit.
 */
package com.eltavel.mixin;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.ui.FLPVRankIcons;
import com.eltavel.client.ui.FLPVUi;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {

    private static final ResourceLocation HUD_FLAG_BLUE = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/flag_blue.png");
    private static final ResourceLocation HUD_FLAG_RED = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/hud/flag_red.png");
    private static final ResourceLocation TEN_FONT = ResourceLocation.fromNamespaceAndPath("flpv", "minecraft_ten_two");

    /**
     * The method is listed under several names so the injection matches whichever one the runtime
     * uses; with remap = false they are looked up exactly as written.
     */
    @Inject(method = {"render", "m_280406_", "m_280456_", "m_94541_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onRender(GuiGraphics graphics, int width, Scoreboard scoreboard, Objective objective, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Returning before ci.cancel() lets the normal overlay draw instead; the empty-list check
        // below does the same.
        if (mc.m_91403_() == null || mc.f_91073_ == null) return;

        // --- СОРТИРОВКА ---
        Collection<PlayerInfo> rawPlayers = mc.m_91403_().m_105142_();
        if (rawPlayers.isEmpty()) return;

        List<PlayerInfo> players = new ArrayList<>(rawPlayers);
        players.sort((p1, p2) -> {
            String t1 = getPlayerTeamName(p1);
            String t2 = getPlayerTeamName(p2);
            int comp = t1.compareTo(t2);
            if (comp != 0) return comp;
            return p1.m_105312_().getName().compareToIgnoreCase(p2.m_105312_().getName());
        });

        // --- НАСТРОЙКИ ---
        int screenW = mc.m_91268_().m_85445_();
        Font font = mc.f_91062_;

        int cx = screenW / 2;

        // Несколько колонок
        int totalPlayers = players.size();
        int maxRows = 8;
        // Columns are ceil(players / 8), clamped to 1..4, and rows are then recomputed so the
        // columns fill evenly: 20 players give cols = 27 / 8 = 3 and rows = 22 / 3 = 7, not 8.
        int cols = (totalPlayers + maxRows - 1) / maxRows;
        cols = Math.min(4, Math.max(1, cols));
        int rows = (totalPlayers + cols - 1) / cols; // Реальное кол-во рядов

        // Выравнивания
        int cellW = 130;
        int cellH = 15;
        int gapX = 8;
        int gapY = 3;

        // Gaps are counted only between cells: 3 columns are 3*130 + 2*8 = 406 wide and 7 rows are
        // 7*15 + 6*3 = 123 high.
        int totalGridW = cols * cellW + (cols - 1) * gapX;
        int gridH = rows * cellH + (rows - 1) * gapY;

        // Позиция
        int headerY = 14;
        int gridY = headerY + 28;
        // The footer and the frame bottom follow gridH, so the panel grows with the row count;
        // with 7 rows the footer starts at 42 + 123 + 8 = 173.
        int footerY = gridY + gridH + 8;
        int footerH = 24;

        // Общая рамка считается от реальной ширины контента
        int boxX1 = cx - totalGridW / 2 - 20;
        int boxY1 = headerY - 8;
        int boxX2 = cx + totalGridW / 2 + 20;
        int boxY2 = footerY + footerH + 6;

        // --- ОТРИСОВКА ---

        // Фон
        graphics.m_280509_(boxX1, boxY1, boxX2, boxY2, 0xDD0C0B0A);
        FLPVMenusDesign.drawOutline(graphics, boxX1, boxY1, boxX2 - boxX1, boxY2 - boxY1, 1, 0xFF3D342E);
        graphics.m_280509_(boxX1, boxY1, boxX2, boxY1 + 2, 0xFFFE6D14);

        // Заголовок
        Component t1 = Component.m_237113_("FRONTPOLEMC ").m_130938_(s -> s.m_131150_(TEN_FONT));
        Component t2 = Component.m_237113_("(BETA)").m_130938_(s -> s.m_131150_(TEN_FONT));

        int w1 = font.m_92852_(t1);
        int w2 = font.m_92852_(t2);
        int totalTitleW = w1 + w2;

        var pose = graphics.m_280168_();
        pose.m_85836_();
        float scale = 1.5f;
        float scaledTitleW = totalTitleW * scale;
        float startX = cx - scaledTitleW / 2.0f;
        // The title is scaled by 1.5 from its top-left corner, so startX centres the scaled width
        // and startY moves up by half the extra height, (f_92710_ * 0.5) / 2, to keep the line
        // centred on headerY.
        float startY = headerY - (font.f_92710_ * (scale - 1.0f)) / 2.0f;

        pose.m_252880_(startX, startY, 0);
        pose.m_85841_(scale, scale, 1f);
        graphics.m_280614_(font, t1, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280614_(font, t2, w1, 0, 0xFFEF4444, false);
        pose.m_85849_();

        // Подзаголовок
        Component subComp = Component.m_237113_("Онлайн · " + totalPlayers).m_130938_(s -> s.m_131150_(TEN_FONT));
        int subW = font.m_92852_(subComp);
        graphics.m_280614_(font, subComp, cx - subW/2, headerY + 13, 0xFF8A827E, false);

        // --- РЕНДЕР ИГРОКОВ ---
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1,1,1,1);

        String localName = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : "";
        // The rank index comes from the client's own level, so it is computed once and drawn only
        // next to the local player's entry.
        int localRankIdx = FLPVRankIcons.rankIndexFromXp(FLPVClientData.clientLevel);

        for (int i = 0; i < totalPlayers; i++) {
            // Заполнение по колонкам сверху вниз
            int r = i % rows;
            // Filling goes down each column first: with 7 rows, i = 15 lands in row 15 % 7 = 1 of
            // column 15 / 7 = 2.
            int c = i / rows;
            if (c >= cols) break; // Защита

            PlayerInfo info = players.get(i);
            String nickname = info.m_105312_().getName();
            int latency = info.m_105330_();

            // Цвета команд
            Scoreboard sb = mc.f_91073_.m_6188_();
            PlayerTeam playersTeam = sb.m_83500_(nickname);
            String tName =
                playersTeam != null ? playersTeam.m_5758_() : "";
            int teamColor;
            // The team name picks the colour, and that colour then picks the flag texture; a team
            // outside these four names, or no team, gets a filled square in the fallback colour.
            if (tName.equals("02_flpv_r") || tName.equals("00_flpva_r")) teamColor = 0xFFEF4444;
            else if (tName.equals("01_flpv_b") || tName.equals("00_flpva_b")) teamColor = 0xFF3B82F6;
            else teamColor = 0xFF9CA3AF;

            int px = cx - totalGridW / 2 + c * (cellW + gapX);
            int py = gridY + r * (cellH + gapY);
            int textY = py + (cellH - 8) / 2 + 1;

            graphics.m_280509_(px, py, px + cellW, py + cellH, 0x1EFFFFFF);
            FLPVMenusDesign.drawOutline(graphics, px, py, cellW, cellH, 1, 0x11FFFFFF);

            int cursorX = px + 4;

            // Флаг
            int flagW = 10, flagH = 10;
            int flagY = FLPVUi.centerInRow(py, cellH, flagH);
            if (teamColor == 0xFF3B82F6) {
                graphics.m_280411_(HUD_FLAG_BLUE, cursorX, flagY, flagW, flagH, 0, 0, 128, 128, 128, 128);
            } else if (teamColor == 0xFFEF4444) {
                graphics.m_280411_(HUD_FLAG_RED, cursorX, flagY, flagW, flagH, 0, 0, 128, 128, 128, 128);
            } else {
                graphics.m_280509_(cursorX, flagY, cursorX + flagW, flagY + flagH, teamColor);
            }
            cursorX += flagW + 4;

            // Иконка ранга
            if (nickname.equalsIgnoreCase(localName)) {
                int rankIconSize = 12;
                int rankIconY = FLPVUi.centerInRow(py, cellH, rankIconSize);
                FLPVRankIcons.drawIcon(graphics, localRankIdx, cursorX, rankIconY, rankIconSize);
                cursorX += rankIconSize + 4;
            }

            // Пинг (Отрисовка)
            String pingStr = latency + "MS";
            int pingColor = latency < 50 ? 0xFF10B981 : (latency < 150 ? 0xFFF59E0B : 0xFFEF4444);
            Component pingComp = Component.m_237113_(pingStr).m_130938_(s -> s.m_131150_(TEN_FONT));
            int pingW = font.m_92852_(pingComp);
            // The ping is right-aligned 4 pixels from the cell edge and placed before the name,
            // because its x sets how much room the name has.
            int pingX = px + cellW - pingW - 4;

            graphics.m_280614_(font, pingComp, pingX, textY, pingColor, false);

            // Ник
            int nameX = cursorX;
            int maxNameW = (pingX - nameX) - 4; // Свободное место до пинга

            String drawnName = nickname;
            // The prefix is added before measuring, so it counts against the available width.
            if (tName.startsWith("00_flpva_")) drawnName = "[ADM] " + drawnName;

            Component nameComp = Component.m_237113_(drawnName).m_130938_(s -> s.m_131150_(TEN_FONT));

            if (font.m_92852_(nameComp) > maxNameW) {
                // Characters are dropped from the end until the name plus ".." fits, but never
                // below 3 characters, so a very narrow gap can still overflow.
                while (drawnName.length() > 3 &&
                    font.m_92852_(Component.m_237113_(drawnName + "..").m_130938_(s -> s.m_131150_(TEN_FONT))) > maxNameW) {
                    drawnName = drawnName.substring(0, drawnName.length() - 1);
                }
                drawnName = drawnName + "..";
                nameComp = Component.m_237113_(drawnName).m_130938_(s -> s.m_131150_(TEN_FONT));
            }
            graphics.m_280614_(font, nameComp, nameX, textY, 0xFFFFFFFF, false);
        }

        // --- ИТОГИ ---
        graphics.m_280509_(boxX1 + 10, footerY - 3, boxX2 - 10, footerY - 2, 0x33FFFFFF);
        // A non-positive value is shown as 20.0, so a missing reading displays at full speed and
        // takes the top colour.
        double tps = FLPVClientData.getTps(); if (tps <= 0.0) tps = 20.0;
        String tpsText = String.format(Locale.ROOT, "TPS: %.1f", tps);
        int tpsColor = tps >= 18.0 ? 0xFF10B981 : (tps >= 14.0 ? 0xFFF59E0B : 0xFFEF4444);

        Component tpsComp = Component.m_237113_(tpsText).m_130938_(s -> s.m_131150_(TEN_FONT));
        int tpsW = font.m_92852_(tpsComp);
        graphics.m_280614_(font, tpsComp, cx - tpsW/2, footerY + 2, tpsColor, false);

        Component wishComp = Component.m_237113_("УДАЧНОЙ ИГРЫ!").m_130938_(s -> s.m_131150_(TEN_FONT));
        int wishW = font.m_92852_(wishComp);
        graphics.m_280614_(font, wishComp, cx - wishW/2, footerY + 13, 0xFFFE6D14, false);
        // Cancelling only after drawing means the normal overlay is skipped just when this panel
        // has fully rendered.
        ci.cancel();
    }

    /**
     * Called only from the sort, after onRender has checked that the level exists; teamless
     * players get "zzzz", which sorts after names such as the digit-prefixed team names.
     */
    private String getPlayerTeamName(PlayerInfo info) {
        Scoreboard sb = Minecraft.m_91087_().f_91073_.m_6188_();
        PlayerTeam team = sb.m_83500_(info.m_105312_().getName());
        return team != null ? team.m_5758_() : "zzzz";
    }
}
