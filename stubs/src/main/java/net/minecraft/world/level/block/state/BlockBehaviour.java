// Stand-in for Minecraft's BlockBehaviour: only the members this project uses.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean f_60443_;
    protected final SoundType f_60446_;
    protected final float f_60447_;
    protected final BlockBehaviour.Properties f_60439_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60446_ = properties.soundType;
        this.f_60447_ = properties.friction;
    }

    /** How much blast a block takes before an explosion removes it (from its properties). */
    public float explosionResistance() {
        return f_60439_.explosionResistance;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60443_ ? state.m_60651_(level, pos, ctx) : Shapes.m_83040_();
    }

    /**
     * Always false here, unlike the game, where a non-full-cube block holding no fluid lets
     * skylight through.
     */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    /**
     * Always 15 here. The game blocks full light only for solid-rendering states.
     */
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return 15;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
    }

    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        SoundType soundType = SoundType.f_56736_;
        boolean hasCollision = true;
        boolean canOcclude = true;
        float destroyTime;
        float explosionResistance;
        float friction = 0.6F;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }
    }
}
