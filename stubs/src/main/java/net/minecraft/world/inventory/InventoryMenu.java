// Stand-in for Minecraft's InventoryMenu: only the members this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    /**
     * Adds none of the game's slots.
     */
    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
