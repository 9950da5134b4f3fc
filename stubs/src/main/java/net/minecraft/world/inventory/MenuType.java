// Stand-in for Minecraft's MenuType: only the members this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> implements net.minecraftforge.common.extensions.IForgeMenuType<T> {
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>(ChestMenu::m_39237_);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T m_39985_(int containerId, Inventory playerInventory) {
        return constructor.m_39994_(containerId, playerInventory);
    }

    @Override
    public T create(int windowId, Inventory playerInv, net.minecraft.network.FriendlyByteBuf extraData) {
        return constructor instanceof net.minecraftforge.network.IContainerFactory<T> factory
                ? factory.create(windowId, playerInv, extraData) : m_39985_(windowId, playerInv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int containerId, Inventory playerInventory);
    }
}
