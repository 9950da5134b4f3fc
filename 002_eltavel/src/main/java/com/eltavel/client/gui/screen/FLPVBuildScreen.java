/*
 * Draws a centered row of build cards for one location, each with a structure's title and MS cost,
 * under a header showing the location name and current and maximum supply. A left click on a card
 * whose cost the supply covers sends a build request. The draw and click handlers each rebuild the
 * same filtered structure list and card geometry, so a card's hit box matches where it was drawn.
 * Any change to sizes or the filter must be made in both places. Drawing also records the hovered
 * card, which selects the description shown above the header.
 */
package com.eltavel.client.gui.screen;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVStructures;
import com.eltavel.network.FLPVBuildRequestPacket;
import com.eltavel.network.FLPVNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Build menu for a location. Shows the purchasable structures, their
 * MS cost and a description; clicking an affordable card sends a build
 * request to the server.
 */
public class FLPVBuildScreen extends Screen {

    private static final int ORANGE = 0xFFFE6D14;
    private final String locationKey;
    /**
     * -1 means no card is under the cursor; it is reset every frame before the hit test runs.
     */
    private int hovered = -1;

    public FLPVBuildScreen(String locationKey) {
        super(Component.m_237113_("Строительство"));
        // A null key becomes an empty string, so the prefix checks and supply lookups always get a
        // non-null key.
        this.locationKey = locationKey == null ? "" : locationKey;
    }

    public static void open(String key) {
        Minecraft.m_91087_().m_91152_(new FLPVBuildScreen(key));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private String locationName() {
        // Example: "P_3" gives "Точка 3"; a BASE_ key not ending in RED falls to the blue base
        // label.
        if (locationKey.startsWith("P_")) return "Точка " + locationKey.substring(2);
        if (locationKey.startsWith("BASE_")) return locationKey.endsWith("RED") ? "Главная база (Красные)" : "Главная база (Синие)";
        return "Локация";
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int ms = FLPVClientData.supply(locationKey);
        int max = FLPVClientData.supplyMax(locationKey);

        FLPVStructures[] all = java.util.Arrays.stream(FLPVStructures.values())
                .filter(FLPVStructures::appearsInBuildMenu)
                .toArray(FLPVStructures[]::new);
        int n = all.length;
        int cardW = 132;
        int cardH = 70;
        int gap = 10;
        // Example: 3 cards give 3*132 + 2*10 = 416 px, centered by (width - 416) / 2; startX goes
        // negative when the screen is narrower than the row.
        int totalW = n * cardW + (n - 1) * gap;
        int startX = (this.f_96543_ - totalW) / 2;
        int cardY = this.f_96544_ - cardH - 16;

        int hx = startX;
        // The header starts 40 px above the cards and uses three lines spaced 12 px apart.
        int hy = cardY - 40;
        g.m_280056_(this.f_96547_, "СТРОИТЕЛЬСТВО", hx, hy, ORANGE, true);
        g.m_280056_(this.f_96547_, locationName(), hx, hy + 12, 0xFFFFFFFF, true);
        g.m_280056_(this.f_96547_, "MS: " + ms + " / " + max, hx, hy + 24, 0xFF9FD0FF, true);

        this.hovered = -1;
        for (int i = 0; i < n; i++) {
            int cx = startX + i * (cardW + gap);
            FLPVStructures s = all[i];
            boolean affordable = ms >= s.cost();
            boolean hover = mouseX >= cx && mouseX < cx + cardW && mouseY >= cardY && mouseY < cardY + cardH;
            if (hover) this.hovered = i;

            int bg = hover ? 0xF0202024 : 0xD0121216;
            g.m_280509_(cx, cardY, cx + cardW, cardY + cardH, bg);
            // Bright orange means affordable and hovered, dim orange means affordable, and red
            // means unaffordable whether hovered or not.
            int bc = affordable ? (hover ? ORANGE : 0x66FE6D14) : 0x88AA3838;
            border(g, cx, cardY, cardW, cardH, bc);

            int ty = cardY + 7;
            // The title wraps to the card width minus 7 px padding on each side, at 10 px per
            // line.
            for (net.minecraft.util.FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(s.title()), cardW - 14)) {
                g.m_280649_(this.f_96547_, line, cx + 7, ty, 0xFFFFFFFF, false);
                ty += 10;
            }
            String cost = s.cost() + " MS";
            g.m_280056_(this.f_96547_, cost, cx + 7, cardY + cardH - 12, affordable ? 0xFF9FD0FF : 0xFFE06868, false);
        }

        if (this.hovered >= 0) {
            FLPVStructures s = all[this.hovered];
            // Description lines stack upward so the last one ends 6 px above the header; with 3
            // lines, dy starts at hy - 36.
            int dy = hy - 6 - s.description().length * 10;
            for (String line : s.description()) {
                g.m_280056_(this.f_96547_, line, hx, dy, 0xFFC8C8C8, true);
                dy += 10;
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Same filter and geometry as the draw method, so clicks land on the drawn cards.
            FLPVStructures[] all = java.util.Arrays.stream(FLPVStructures.values())
                    .filter(FLPVStructures::appearsInBuildMenu)
                    .toArray(FLPVStructures[]::new);
            int n = all.length;
            int cardW = 132; int cardH = 70; int gap = 10;
            int totalW = n * cardW + (n - 1) * gap;
            int startX = (this.f_96543_ - totalW) / 2;
            int cardY = this.f_96544_ - cardH - 16;
            int ms = FLPVClientData.supply(locationKey);
            for (int i = 0; i < n; i++) {
                int cx = startX + i * (cardW + gap);
                if (mouseX >= cx && mouseX < cx + cardW && mouseY >= cardY && mouseY < cardY + cardH) {
                    FLPVStructures s = all[i];
                    // Affordability uses the client's copy of supply; an unaffordable click is
                    // still consumed but sends nothing.
                    if (ms >= s.cost()) {
                        // The structure is sent as its enum ordinal, so it is identified by its
                        // declaration order in FLPVStructures.
                        FLPVNetwork.CHANNEL.sendToServer(new FLPVBuildRequestPacket(locationKey, s.ordinal()));
                        if (this.f_96541_ != null)
                            this.f_96541_.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(net.minecraft.sounds.SoundEvents.f_12490_, 1.0F));
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Draws a 1 px outline just inside the w×h rectangle as four filled strips over the card
     * background.
     */
    private void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
