// Stand-in for Minecraft's BlockState: only the members this project uses.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_60795_() {
        return owner == Blocks.f_50016_;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return (T) v;
    }

    /**
     * Unlike the game, a value outside the property's allowed list is not rejected here.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.m_5940_(this, level, pos, ctx);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.m_5939_(this, level, pos, ctx);
    }

    /**
     * The face argument is ignored here.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return !m_60795_() && m_60812_(level, pos).m_83299_().contains(new AABB(0, 0, 0, 1, 1, 1));
    }

    /**
     * Always false here, unlike the game, which checks the block's tags.
     */
    public boolean m_204336_(TagKey<Block> tag) {
        return false;
    }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return owner.f_60439_.mapColor;
    }

    public SoundType m_60827_() {
        return owner.m_49962_(this);
    }

    public float getFriction(Level level, BlockPos pos, Entity entity) {
        return owner.m_49958_();
    }

    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
