// Stand-in for Minecraft's Slot: only the members this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    private final Container container;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    /**
     * Skips the setChanged call the game makes.
     */
    public void m_5852_(ItemStack stack) { container.m_6836_(slot, stack); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public boolean m_6659_() { return true; }
}
