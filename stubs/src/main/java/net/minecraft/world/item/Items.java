// Stand-in for Minecraft's Items: only the constants this project uses, each the item registry's vanilla item.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = vanilla("air");
    public static final Item f_42409_ = vanilla("water_bucket");
    public static final Item f_42613_ = vanilla("lava_bucket");
    public static final Item f_42749_ = vanilla("iron_nugget");

    private static Item vanilla(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", name));
    }
}
