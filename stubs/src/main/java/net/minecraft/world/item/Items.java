// Stand-in for Minecraft's Items: only the constants this project uses.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = vanilla("air");
    public static final Item f_42409_ = vanilla("water_bucket");
    public static final Item f_42613_ = vanilla("lava_bucket");
    public static final Item f_42749_ = vanilla("iron_nugget");

    private static Item vanilla(String name) {
        Item item = new Item(new Item.Properties());
        item.descriptionId = "item.minecraft." + name;
        return item;
    }
}
