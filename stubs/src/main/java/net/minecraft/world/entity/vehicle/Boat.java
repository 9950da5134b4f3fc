// Stand-in for Minecraft's Boat: only the members this project uses.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Writes nothing here, unlike the game's boat, which saves its type.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
