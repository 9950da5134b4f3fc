// Stand-in for Minecraft's ChestMenu: only the members this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        int offset = (rows - 4) * 18;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    public static ChestMenu m_39237_(int containerId, Inventory playerInventory) {
        return new ChestMenu(MenuType.f_39959_, containerId, playerInventory, new SimpleContainer(27), 3);
    }

    public static ChestMenu m_39237_(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.f_39959_, containerId, playerInventory, container, 3);
    }

    /** A shift-click: a chest stack goes to the player's slots (from the hotbar's end), a player's stack into the chest. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), before = stack.m_41777_();
        int chest = containerRows * 9;
        boolean moved = index < chest ? this.m_38903_(stack, chest, this.f_38839_.size(), true) : this.m_38903_(stack, 0, chest, false);
        if (!moved) return ItemStack.f_41583_;
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return before;
    }

    /**
     * Always true here; the game asks the container whether the player may still use it.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }
}
