package com.eltavel.screen;

import com.eltavel.block.FLPVBlocks;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class SpeakerScreenHandler extends AbstractContainerMenu {

    private final ContainerData propertyDelegate;
    private final ContainerLevelAccess context;

    public SpeakerScreenHandler(int windowId, Inventory playerInventory) {
        // Client-side constructor: three local data slots and a level access placeholder, filled by
        // server sync.
        this(windowId, playerInventory, new SimpleContainerData(3), ContainerLevelAccess.f_39287_);
    }

    public SpeakerScreenHandler(int syncId, Inventory playerInventory, ContainerData delegate, ContainerLevelAccess context) {
        super(FLPVMenus.SPEAKER.get(), syncId);
        this.propertyDelegate = delegate;
        this.context = context;

        // Slot 0 holds the active flag, slots 1 and 2 the low and high 16 bits of the frequency
        // scaled by 100000; all are synced to the client, each as a short.
        this.m_38886_(delegate, 3);
        this.m_38884_(delegate);
    }

    public boolean isActivate() {
        return this.propertyDelegate.m_6413_(0) > 0;
    }

    public double getFrequency() {
        // Example: stored 10150000 gives 101.5.
        return (double) ((this.propertyDelegate.m_6413_(2) << 16) | (this.propertyDelegate.m_6413_(1) & 0xFFFF)) / 100000.0;
    }

    public void setPropertyDelegate(boolean activate, double frequency) {
        this.propertyDelegate.m_8050_(0, activate ? 1 : 0);
        // The frequency is truncated to five decimal places and must fit in an int once scaled;
        // it is split over two slots, since each slot reaches the client as a short.
        int scaled = (int)(frequency * 100000);
        this.propertyDelegate.m_8050_(1, scaled & 0xFFFF);
        this.propertyDelegate.m_8050_(2, scaled >>> 16);
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // No slots exist, so shift-click always moves nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(this.context, pPlayer, FLPVBlocks.SPEAKER.get());
    }
}
