package com.eltavel.explosives.entity;

import net.minecraft.world.item.ItemStack;

/**
 * Implemented by mines that can be defused.
 */
public interface IDefusableMine {
    void defuse();
    boolean canBeDefused();
    int getDefuseProgress();
    ItemStack getDefusedItem();
    
    // Default support for mines that do not bury themselves
    default boolean isBuried() { return false; }
    default void setBuried(boolean buried) {}
}
