// Stand-in for Minecraft's Blocks: only the members this project uses (plain blocks with the game's map colours; air has no shape).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return Shapes.m_83040_();
        }
    };
    public static final Block f_152549_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DIRT)); // rooted dirt
    public static final Block f_152550_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DEEPSLATE)); // deepslate
    public static final Block f_220864_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.TERRACOTTA_CYAN)); // mud
    /**
     * A plain Block here; Minecraft's water is a liquid block with a fluid state.
     */
    public static final Block f_49990_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.WATER)); // water
    /**
     * Sand, red sand and gravel are plain Blocks here and do not fall, unlike Minecraft.
     */
    public static final Block f_49992_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.SAND)); // sand
    public static final Block f_49993_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.COLOR_ORANGE)); // red sand
    public static final Block f_49994_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.STONE)); // gravel
    /**
     * Grass, fern, tall grass and large fern are plain Blocks here, not BushBlock subclasses as in
     * Minecraft.
     */
    public static final Block f_50034_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // grass
    public static final Block f_50035_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // fern
    public static final Block f_50041_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.SNOW)); // white wool
    public static final Block f_50062_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.SAND)); // sandstone
    public static final Block f_50069_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.STONE)); // stone
    public static final Block f_50075_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)); // iron block
    public static final Block f_50122_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DIRT)); // granite
    public static final Block f_50129_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.CLAY)); // clay
    public static final Block f_50191_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // vine
    public static final Block f_50228_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.QUARTZ)); // diorite
    public static final Block f_50334_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.STONE)); // andesite
    public static final Block f_50359_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // tall grass
    public static final Block f_50360_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // large fern
    public static final Block f_50375_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50394_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.COLOR_ORANGE)); // red sandstone
    public static final Block f_50440_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.GRASS)); // grass block
    public static final Block f_50493_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DIRT)); // dirt
    public static final Block f_50546_ = new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DIRT)); // coarse dirt
    public static final Block f_50050_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_50051_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_50052_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_50053_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_50054_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_50055_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_220838_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_152470_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
    public static final Block f_152471_ = new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT)); // leaves
}
