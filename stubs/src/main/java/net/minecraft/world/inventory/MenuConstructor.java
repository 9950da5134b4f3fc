// Stand-in for Minecraft's MenuConstructor: only the members this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu m_39953_(int containerId, Inventory playerInventory, Player player);
}
