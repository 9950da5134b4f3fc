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
        // Client-side constructor: two local data slots and a level access placeholder, filled by
        // server sync.
        this(windowId, playerInventory, new SimpleContainerData(2), ContainerLevelAccess.f_39287_);
    }

    public SpeakerScreenHandler(int syncId, Inventory playerInventory, ContainerData delegate, ContainerLevelAccess context) {
        super(FLPVMenus.SPEAKER.get(), syncId);
        this.propertyDelegate = delegate;
        this.context = context;

        // Slot 0 holds the active flag and slot 1 the frequency scaled by 100000; both are synced
        // to the client.
        this.m_38886_(delegate, 2);
        this.m_38884_(delegate);
    }

    public boolean isActivate() {
        return this.propertyDelegate.m_6413_(0) > 0;
    }

    public double getFrequency() {
        // Example: stored 10150000 gives 101.5.
        return (double) this.propertyDelegate.m_6413_(1) / 100000.0;
    }

    public void setPropertyDelegate(boolean activate, double frequency) {
        this.propertyDelegate.m_8050_(0, activate ? 1 : 0);
        // The frequency is truncated to five decimal places and must fit in an int once scaled;
        // slot values synced to the client may be narrower than an int.
        this.propertyDelegate.m_8050_(1, (int)(frequency * 100000));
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
