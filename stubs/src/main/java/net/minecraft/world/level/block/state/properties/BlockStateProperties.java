// Stand-in for Minecraft's BlockStateProperties: only the members this project uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final EnumProperty<Direction.Axis> f_61364_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156003_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
}
