// Stand-in for Minecraft's ShovelItem: only the members this project uses.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties);
    }
}
