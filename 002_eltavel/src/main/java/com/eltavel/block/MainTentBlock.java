/*
 * Defines the tent table block, a block entity block that is rendered invisibly. Its collision and
 * selection shape is a table box wider than the cell, picked by tableShape from the axis of
 * FACING. In the branch of m_6227_ guarded by level.f_46443_, it reads a location key from its
 * MainTentBlockEntity and passes the key and the tent position to FLPVBuildMode.tryEnter, on the
 * client distribution only.
 */
package com.eltavel.block;

import com.eltavel.block.entity.MainTentBlockEntity;
import com.eltavel.client.FLPVBuildMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class MainTentBlock extends BaseEntityBlock {

    /** Direction the table faces */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // Table shape extending past the block: long along x, or long along z.
    private static final VoxelShape TABLE_X_SHAPE =
            Block.m_49796_(-9.5, 0, -1,  25.5, 25, 17);
    /**
     * Both boxes are centred on 8 in x and z. The long side runs -9.5 to 25.5, a span of 35, the
     * short side -1 to 17, a span of 18, and both rise to 25.
     */
    private static final VoxelShape TABLE_Z_SHAPE =
            Block.m_49796_(-1,   0, -9.5, 17,  25, 25.5);

    public MainTentBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MainTentBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return tableShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return tableShape(state);
    }

    /**
     * PushReaction.BLOCK makes pistons refuse to move the block, so it stays with its block
     * entity.
     */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    @SuppressWarnings("removal")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            // A missing block entity, or one of another type, gives an empty key rather than null,
            // so tryEnter always receives a string.
            String locationKey = be instanceof MainTentBlockEntity tent
                    ? tent.getLocationKey() : "";
            BlockPos tentPos = pos.m_7949_();

            // The nested supplier keeps FLPVBuildMode from loading unless this runs on the client
            // distribution. On a dedicated server the call is skipped.
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> FLPVBuildMode.tryEnter(tentPos, locationKey)
            );
        }
        // SUCCESS is returned on both sides, whether or not build mode was entered.
        return InteractionResult.SUCCESS;
    }

    /**
     * A Z-axis facing (north or south) selects the box that is long along x, and an X-axis facing
     * selects the one long along z, so the long side always lies across the facing direction.
     */
    private static VoxelShape tableShape(BlockState state) {
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z
                ? TABLE_X_SHAPE : TABLE_Z_SHAPE;
    }
}
