package com.bribevia.menu;

import com.bribevia.entity.CorpseEntity;
import com.bribevia.registry.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class CorpseMenu extends AbstractContainerMenu {
    /**
     * There is one slot per player inventory slot: the test finds main slot 0 at 0, the third
     * armour item at 38 and the offhand at 40.
     */
    public static final int CORPSE_SLOTS = 41;
    private static final int ROWS = 5;

    /** Null on a client that does not know the corpse; its slots then hold what the server sends. */
    private final CorpseEntity corpse;

    public CorpseMenu(int containerId, Inventory playerInventory, CorpseEntity corpse) {
        // Without a corpse an empty handler of the same size stands in, so slot indices match the
        // server's menu.
        this(containerId, playerInventory, corpse, corpse != null ? corpse.getInventory() : new ItemStackHandler(CORPSE_SLOTS));
    }

    /** Client side: the server wrote the corpse's entity id after opening. */
    public CorpseMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, findCorpse(playerInventory.f_35978_, extraData.readInt()));
    }

    private CorpseMenu(int containerId, Inventory playerInventory, CorpseEntity corpse, IItemHandler corpseInventory) {
        super(ModMenuTypes.CORPSE_MENU.get(), containerId);
        this.corpse = corpse;

        // 41 corpse slots in the 5 chest rows of 9 (the last row holds 5), as CorpseScreen draws them.
        for (int i = 0; i < CORPSE_SLOTS; i++) {
            // For slot 40 this gives x = 8 + 4 * 18 = 80 and y = 18 + 4 * 18 = 90, the fifth slot
            // of the last row.
            this.m_38897_(new SlotItemHandler(corpseInventory, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }

        // Player inventory and hotbar below, shifted down one row from the 4-row chest layout.
        int offset = (ROWS - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory slots 9 to 35 are the three main rows; 0 to 8 are the hotbar,
                // added below.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    private static CorpseEntity findCorpse(Player player, int entityId) {
        Entity entity = player.m_9236_().m_6815_(entityId);
        return entity instanceof CorpseEntity corpse ? corpse : null;
    }

    public CorpseEntity getCorpse() {
        return corpse;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Shift-click moves corpse items into the player's inventory and player items into the corpse.
        boolean moved = index < CORPSE_SLOTS
                ? this.m_38903_(stack, CORPSE_SLOTS, this.f_38839_.size(), true)
                : this.m_38903_(stack, 0, CORPSE_SLOTS, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        // Once the whole stack has moved, the slot is set to empty rather than left holding a
        // zero-count stack.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes once the corpse is gone or the player walks more than 8 blocks away.
        return corpse == null || (corpse.m_6084_() && player.m_20280_(corpse) <= 64.0);
    }
}
