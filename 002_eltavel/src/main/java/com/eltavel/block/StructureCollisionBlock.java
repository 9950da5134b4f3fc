/*
 * Defines an invisible block that supplies collision and selection boxes. Both shape methods first
 * ask StructureCollisionShapeIndex for a shape stored for this level and position, and they return
 * it when m_83281_ is false for it. Otherwise the block state decides: MODEL yields
 * Shapes.m_83040_(), and every other size gets one box built in shapeFor from AXIS, SIZE, SEGMENT
 * and CROSS_SEGMENT. In m_5939_, projectiles and explosives-package entities get the trace box
 * instead of the collision box.
 */
package com.eltavel.block;

import com.eltavel.data.StructureCollisionShapeIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StructureCollisionBlock extends Block {

    /**
     * Chooses the box profile: its height, how far START and END segments are cut back along the
     * length, and its depth across. MODEL skips the box table.
     */
    public enum Size implements StringRepresentable {
        LOW("low"),
        WALL("wall"),
        TALL("tall"),
        AMMO("ammo"),
        MODEL("model");

        private final String name;

        Size(String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }
    }

    /**
     * Gives a block's place in a run: START and END blocks are cut short on one side, and MIDDLE
     * fills the span. SEGMENT applies along the axis and CROSS_SEGMENT across it, but only AMMO
     * reads CROSS_SEGMENT.
     */
    public enum Segment implements StringRepresentable {
        START("start"),
        MIDDLE("middle"),
        END("end");

        private final String name;

        Segment(String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }
    }

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;
    public static final EnumProperty<Size> SIZE = EnumProperty.m_61587_("size", Size.class);
    public static final EnumProperty<Segment> SEGMENT = EnumProperty.m_61587_("segment", Segment.class);
    public static final EnumProperty<Segment> CROSS_SEGMENT =
            EnumProperty.m_61587_("cross_segment", Segment.class);

    public StructureCollisionBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is a full-length WALL piece along x: x 0 to 16, z 4.5 to 11.5, height
        // 21.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(AXIS, Direction.Axis.X)
                .m_61124_(SIZE, Size.WALL)
                .m_61124_(SEGMENT, Segment.MIDDLE)
                .m_61124_(CROSS_SEGMENT, Segment.MIDDLE));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape exactShape = StructureCollisionShapeIndex.shapeFor(level, pos);
        // The indexed shape takes priority over every state property, MODEL included.
        if (!exactShape.m_83281_()) return exactShape;

        if (state.m_61143_(SIZE) == Size.MODEL) return Shapes.m_83040_();
        return traceShapeFor(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape exactShape = StructureCollisionShapeIndex.shapeFor(level, pos);
        if (!exactShape.m_83281_()) return exactShape;

        if (state.m_61143_(SIZE) == Size.MODEL) return Shapes.m_83040_();
        // Projectiles and explosives entities get the trace shape.
        if (isThrownProjectile(ctx)) return traceShapeFor(state);
        return collisionShapeFor(state);
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS, SIZE, SEGMENT, CROSS_SEGMENT);
    }

    private static VoxelShape traceShapeFor(BlockState state) {
        return shapeFor(state, false);
    }

    private static VoxelShape collisionShapeFor(BlockState state) {
        return shapeFor(state, true);
    }

    /**
     * Example: WALL with SEGMENT START, CROSS_SEGMENT MIDDLE and AXIS X gives length 12 to 16,
     * depth 4.5 to 11.5 and height 21, so the box is x 12–16, z 4.5–11.5. With AXIS Z the box
     * becomes x 4.5–11.5, z 12–16.
     */
    private static VoxelShape shapeFor(BlockState state, boolean collision) {
        Size size = state.m_61143_(SIZE);
        if (size == Size.MODEL) return Block.m_49796_(0, 0, 0, 16, 16, 16);

        Segment segment = state.m_61143_(SEGMENT);
        Segment crossSegment = state.m_61143_(CROSS_SEGMENT);
        boolean zAxis = state.m_61143_(AXIS) == Direction.Axis.Z;

        double minLength = lengthMin(size, segment);
        double maxLength = lengthMax(size, segment);
        double minDepth = depthMin(size, crossSegment);
        double maxDepth = depthMax(size, crossSegment);
        double height = height(size, collision);

        // With the Z axis, depth goes in the x slots and length in the z slots; otherwise length
        // takes x.
        if (zAxis) return Block.m_49796_(minDepth, 0, minLength, maxDepth, height, maxLength);
        return Block.m_49796_(minLength, 0, minDepth, maxLength, height, maxDepth);
    }

    private static double lengthMin(Size size, Segment segment) {
        return segment == Segment.START ? lengthStartMin(size) : 0;
    }

    /**
     * Only an END block is cut at the high end. A LOW run therefore covers 10–16 in its START
     * block and 0–6 in its END block.
     */
    private static double lengthMax(Size size, Segment segment) {
        return segment == Segment.END ? lengthEndMax(size) : 16;
    }

    private static double lengthStartMin(Size size) {
        return switch (size) {
            case LOW -> 10.0;
            case TALL -> 15.0;
            case AMMO -> 6.0;
            default -> 12.0;
        };
    }

    /**
     * Each size's start and end values sum to 16, so the END stub is as long as the START stub
     * (LOW 6, TALL 1, AMMO 10, WALL 4).
     */
    private static double lengthEndMax(Size size) {
        return switch (size) {
            case LOW -> 6.0;
            case TALL -> 1.0;
            case AMMO -> 10.0;
            default -> 4.0;
        };
    }

    /**
     * For AMMO, depth depends on CROSS_SEGMENT: START gives 5.5–16, END gives 0–10.5 and MIDDLE
     * gives 0–16. TALL spans 0–16, while LOW and WALL get the centred 4.5–11.5, which is 7 wide.
     */
    private static double depthMin(Size size, Segment segment) {
        if (size == Size.AMMO) {
            return segment == Segment.START ? 5.5 : 0;
        }
        return size == Size.TALL ? 0 : 4.5;
    }

    private static double depthMax(Size size, Segment segment) {
        if (size == Size.AMMO) {
            return segment == Segment.END ? 10.5 : 16;
        }
        return size == Size.TALL ? 16 : 11.5;
    }

    /**
     * Height depends on size alone: TALL reaches 32, AMMO 49 and the rest 21.
     */
    private static double height(Size size, boolean collision) {
        return switch (size) {
            case TALL -> 32.0;
            case AMMO -> 49.0;
            // LOW and WALL use the same height.
            default -> 21.0;
        };
    }

    /**
     * Besides vanilla projectiles, any entity whose class sits in the com.eltavel.explosives.entity
     * package counts, matched by name so that package is not needed at compile time. Contexts
     * without an entity never match.
     */
    private static boolean isThrownProjectile(CollisionContext ctx) {
        // The null check only guards getClass(), because instanceof is already false for null.
        if (ctx instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity instanceof Projectile ||
                    entity != null && entity.getClass().getName().startsWith("com.eltavel.explosives.entity.");
        }
        return false;
    }

    @SuppressWarnings("unused")
    private static boolean isTaczBullet(CollisionContext ctx) {
        if (ctx instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity != null && entity.getClass().getName().equals("com.tacz.guns.entity.EntityKineticBullet");
        }
        return false;
    }
}
