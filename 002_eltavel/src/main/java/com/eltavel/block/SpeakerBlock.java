package com.eltavel.block;

import com.eltavel.block.entity.SpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Radio speaker; right-clicking it opens the speaker menu on its block entity.
 */
public class SpeakerBlock extends BaseEntityBlock {

    public SpeakerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each speaker block gets its own entity, which holds its flag and frequency.
        return new SpeakerBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Entity blocks default to invisible; the speaker is drawn from its block model.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu is opened on the server, which sends it to the client.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof SpeakerBlockEntity speaker) {
            player.m_5893_(speaker);
        }
        // The click counts as handled on both sides, so the held item's own use does not also run.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
