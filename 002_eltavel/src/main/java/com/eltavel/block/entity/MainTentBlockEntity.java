/*
 * Stores a location key and a non-negative structure id for the main tent block. Both are written
 * to NBT under loc and structureId, and the update tag repeats them. Each setter normalizes its
 * input, then calls m_6596_. When f_58857_ is set, it also calls m_7260_ with the current state
 * and flag 3.
 */
package com.eltavel.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MainTentBlockEntity extends BlockEntity {
    private String locationKey = "";
    private long structureId;

    public MainTentBlockEntity(BlockPos pos, BlockState state) {
        super(FLPVBlockEntities.MAIN_TENT.get(), pos, state);
    }

    public String getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(String locationKey) {
        // Null becomes the empty string, so getLocationKey never returns null.
        this.locationKey = locationKey == null ? "" : locationKey;
        m_6596_();
        // Skipped while f_58857_ is null, so an entity not yet tied to a level only changes its
        // fields.
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public long getStructureId() {
        return structureId;
    }

    public void setStructureId(long structureId) {
        // Negative ids clamp to zero: -5 is stored as 0, while 12 stays 12.
        this.structureId = Math.max(0L, structureId);
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("loc", locationKey);
        tag.m_128356_("structureId", structureId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Reads the same keys the save writes. There is no clamping here, so a stored negative
        // structureId loads as is.
        locationKey = tag.m_128461_("loc");
        structureId = tag.m_128454_("structureId");
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the saved keys so the data packet built below carries both fields.
        CompoundTag tag = super.m_5995_();
        tag.m_128359_("loc", locationKey);
        tag.m_128356_("structureId", structureId);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
