// Stand-in for Minecraft's ChunkStatus: only the members this project uses.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
