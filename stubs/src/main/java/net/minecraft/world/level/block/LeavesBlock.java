// Stand-in for Minecraft's LeavesBlock: only the members this project uses.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}
