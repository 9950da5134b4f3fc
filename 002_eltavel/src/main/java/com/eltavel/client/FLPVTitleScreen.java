/*
 * Shows the main menu as a full-screen background with drifting smoke squares, and provides static
 * helpers that hold inventory types and rebuild the client's cached inventory from server data.
 * syncInventoryFromServer converts each server item into an InventoryItem, marks it equipped by
 * name, swaps the whole list into the shared cache and then sets the synced flag. Thirty smoke
 * particles live as long as the screen, and each frame updates and draws them in a single pass.
 */
package com.eltavel.client;

import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.gui.menu.FLPVTitleBaseScreen;
import com.eltavel.client.gui.menu.FLPVTopBar;
import com.eltavel.network.FLPVSyncUserDataPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class FLPVTitleScreen extends FLPVTitleBaseScreen {

    /**
     * Server rarity strings are matched to these constant names regardless of case.
     */
    public enum Rarity {
        COMMON("Обычный", 0xFFAAAAAA), UNCOMMON("Необычный", 0xFF55FF55),
        RARE("Редкий", 0xFF5555FF), EPIC("Эпический", 0xFFAA00AA),
        CLASSIFIED("Засекреченный", 0xFFFF55FF), COVERT("Тайное", 0xFFFF5555);

        private final String label; private final int color;
        Rarity(String label, int color) { this.label = label; this.color = color; }
        public String label() { return label; }
        public int color() { return color; }
    }

    /**
     * The shorter constructors default patchId and knifeId to null and count to 1. durationDays
     * and equipped start at 0 and false until they are set directly.
     */
    public static class InventoryItem {
        public String name; public Rarity rarity; public String type;
        public String patchId; public String knifeId; public int count; public int durationDays; public boolean equipped;
        public InventoryItem(String name, Rarity rarity, String type) { this(name, rarity, type, null, null, 1); }
        public InventoryItem(String name, Rarity rarity, String type, int count) { this(name, rarity, type, null, null, count); }
        public InventoryItem(String name, Rarity rarity, String type, String patchId) { this(name, rarity, type, patchId, null, 1); }
        public InventoryItem(String name, Rarity rarity, String type, String patchId, String knifeId, int count) {
            this.name = name; this.rarity = rarity; this.type = type;
            this.patchId = patchId; this.knifeId = knifeId; this.count = count;
        }
        public String name() { return name; } public Rarity rarity() { return rarity; }
        public String type() { return type; } public String patchId() { return patchId; }
        public String knifeId() { return knifeId; }
        public int count() { return count; } public int durationDays() { return durationDays; } public boolean equipped() { return equipped; }
    }

    public static void syncInventoryFromServer(List<String> equippedItems, List<FLPVSyncUserDataPacket.ItemData> serverInventory) {
        List<InventoryItem> items = new ArrayList<>();
        for (FLPVSyncUserDataPacket.ItemData si : serverInventory) {
            Rarity r = Rarity.COMMON;
            // An unknown or null rarity string lands in the catch and keeps COMMON; "rare", for
            // example, becomes RARE.
            try { r = Rarity.valueOf(si.rarity().toUpperCase(Locale.ROOT)); } catch (Exception ignored) {}
            InventoryItem item = new InventoryItem(si.name(), r, si.type(), si.patchId(), si.knifeId(), si.count());
            item.durationDays = si.durationDays();
            // Equipped state is matched by display name, so items sharing a name are all marked.
            item.equipped = equippedItems.contains(si.name());
            items.add(item);
        }
        // The list is built first and swapped in afterwards, so an exception during conversion
        // leaves the previous cache untouched.
        FLPVClientData.cachedInventory.clear();
        FLPVClientData.cachedInventory.addAll(items);
        FLPVClientData.inventorySynced = true;
    }

    public static void handleOpenCaseResponse(String rolledItemName, String rarityName, String typeName, String patchId, String knifeId, int durationDays, String caseName) {

    }

    /**
     * Uses a case-insensitive substring match on the lowercased name; null returns false.
     */
    public static boolean isSecondaryWeapon(String name) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.ROOT);
        return n.contains("рпо") || n.contains("m72") || n.contains("рпг") || n.contains("law") || n.contains("шмель");
    }

    public static void handlePurchaseResult(int caseIdx, boolean success) { }

    private static final class SmokeParticle {
        float x, y, vx, vy, size, alpha;
        int life, maxLife;
        SmokeParticle(float x, float y) { respawn(x, y); }
        /**
         * Each particle drifts sideways by up to 0.15 and always rises 0.1 to 0.5 per update. Its
         * size is 60 to 140, base alpha 0.015 to 0.045, and life 150 to 349 updates.
         */
        void respawn(float x, float y) {
            this.x = x; this.y = y;
            this.vx = (float) (Math.random() * 0.3f - 0.15f);
            this.vy = (float) -(Math.random() * 0.4f + 0.1f);
            this.size = (float) (60 + Math.random() * 80);
            this.alpha = (float) (0.015f + Math.random() * 0.03f);
            this.maxLife = (int) (150 + Math.random() * 200);
            this.life = maxLife;
        }
        void update(int canvasW, int canvasH) {
            x += vx; y += vy; life--;
            // Particles that expire or rise above the top restart 50 units below the canvas at a
            // random x.
            if (life <= 0 || y < -size) respawn((float) (Math.random() * canvasW), canvasH + 50);
        }
        void render(GuiGraphics g) {
            float ratio = (float) life / maxLife;
            // Particles fade in over the first 20% of life and fade out over the last 20%. With
            // maxLife 200 and life 190, ratio is 0.95, so alpha is scaled by 0.05 / 0.2 = 0.25.
            float curAlpha = alpha * (ratio < 0.2f ? ratio / 0.2f : (1f - ratio < 0.2f ? (1f - ratio) / 0.2f : 1f));
            int a = (int) (curAlpha * 255);
            // The alpha byte is shifted into the top of a fixed dark colour. With these alphas, a
            // ranges from 0 to 11.
            int color = (a << 24) | 0x131110;
            g.m_280509_((int) (x - size / 2), (int) (y - size / 2), (int) (x + size / 2), (int) (y + size / 2), color);
        }
    }

    private final List<SmokeParticle> particles = new ArrayList<>();

    public FLPVTitleScreen() {
        super(Component.m_237113_("FrontPole Main Menu"), FLPVTopBar.NavTab.NONE);
        // Starting positions assume a 1920x1080 canvas; after their first respawn, particles
        // follow the real width and height.
        for (int i = 0; i < 30; i++) particles.add(new SmokeParticle((float) (Math.random() * 1920), (float)(Math.random() * 1080)));
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int w, int h, int rawMouseX, int rawMouseY, float partial) {

        FLPVMenusDesign.drawFullscreenBackground(graphics, FLPVMenusDesign.TEX_BACKGROUND, w, h);

        // Particles update once per render call, so their speed follows the frame rate.
        for (SmokeParticle p : particles) { p.update(w, h); p.render(graphics); }

    }

    @Override public boolean m_7043_() { return false; }

    @Override protected boolean shouldRenderSunRays() { return true; }

    @Override public boolean m_6913_() { return false; }
}
