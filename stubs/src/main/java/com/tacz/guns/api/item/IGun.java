// Stand-in for TaCZ's IGun (the gun item interface): only the members this project uses.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    ResourceLocation getGunId(ItemStack gun);

    boolean useInventoryAmmo(ItemStack gun);

    boolean hasBulletInBarrel(ItemStack gun);

    int getCurrentAmmoCount(ItemStack gun);
}
