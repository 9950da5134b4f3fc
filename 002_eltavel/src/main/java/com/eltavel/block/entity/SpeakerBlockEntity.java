package com.eltavel.block.entity;

import com.eltavel.screen.SpeakerScreenHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the speaker's on/off flag and frequency. The menu's data slots read and write these
 * fields directly: slot 0 is the active flag, slots 1 and 2 the low and high 16 bits of the
 * frequency times 100000, as the game syncs each slot to the client as a short.
 */
public class SpeakerBlockEntity extends BlockEntity implements MenuProvider {
    /** Speakers loaded on the server; walkie-talkie transmissions play through the active ones. */
    public static final Set<SpeakerBlockEntity> LOADED = ConcurrentHashMap.newKeySet();

    private boolean activate;
    private double frequency;

    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            int scaled = (int) Math.round(frequency * 100000);
            return index == 0 ? (activate ? 1 : 0) : index == 1 ? scaled & 0xFFFF : scaled >>> 16;
        }

        @Override
        public void m_8050_(int index, int value) {
            int scaled = (int) Math.round(frequency * 100000);
            if (index == 0) {
                activate = value > 0;
            } else if (index == 1) {
                frequency = ((scaled & 0xFFFF0000) | (value & 0xFFFF)) / 100000.0;
            } else {
                frequency = ((value << 16) | (scaled & 0xFFFF)) / 100000.0;
            }
            m_6596_();
        }

        @Override
        public int m_6499_() {
            return 3;
        }
    };

    public SpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(FLPVBlockEntities.SPEAKER.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) LOADED.add(this);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        LOADED.remove(this);
    }

    public boolean isActivate() {
        return activate;
    }

    public double getFrequency() {
        return frequency;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.flpv.speaker");
    }

    @Override
    public AbstractContainerMenu m_7208_(int syncId, Inventory playerInventory, Player player) {
        return new SpeakerScreenHandler(syncId, playerInventory, data, ContainerLevelAccess.m_39289_(f_58857_, f_58858_));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("speaker.activate", activate);
        tag.m_128347_("speaker.frequency", frequency);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key loads as off and 0.
        activate = tag.m_128471_("speaker.activate");
        frequency = tag.m_128459_("speaker.frequency");
    }
}
