// Stand-in for Minecraft Transport Simulator's BuilderEntityLinkedSeat (the game entity a seat's rider sits on): only the members this project uses.
package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BuilderEntityLinkedSeat extends Entity {
    public AEntityB_Existing entity;

    public BuilderEntityLinkedSeat(EntityType<? extends BuilderEntityLinkedSeat> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }
}
