// Stand-in for Minecraft's SimpleContainer: only the members this project uses.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public void m_6596_() {
    }

    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) list.add(stack.m_41739_(new CompoundTag()));
        }
        return list;
    }

    public void m_7797_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size() && i < items.size(); i++) {
            items.set(i, ItemStack.m_41712_(list.m_128728_(i)));
        }
    }

    @Override
    public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); }
}
