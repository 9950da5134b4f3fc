// Stand-in for TaCZ's GunHudOverlay: only the members this project uses (a mixin target).
package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** The gun HUD; drawing does nothing here. */
public class GunHudOverlay {
    private static int cacheMaxAmmoCount;
    private static int cacheInventoryAmmoCount;

    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
    }

    /**
     * Empty, so caches stay 0, unlike TaCZ.
     */
    private static void handleCacheCount(LocalPlayer player, ItemStack stack, GunData gunData, IGun iGun, boolean useInventoryAmmo) {
    }
}
