// Stand-in for Minecraft Transport Simulator's BuilderEntityExisting (the game entity that carries an MTS entity): only the members this project uses.
package mcinterface1201;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BuilderEntityExisting extends Entity {
    static final Set<BuilderEntityExisting> BUILDERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public AEntityB_Existing entity;

    public BuilderEntityExisting(EntityType<? extends BuilderEntityExisting> type, Level level) {
        super(type, level);
        BUILDERS.add(this);
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }
}
