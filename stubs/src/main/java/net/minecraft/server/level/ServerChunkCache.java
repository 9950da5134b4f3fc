// Stand-in for Minecraft's ServerChunkCache: chunks of a server level, all present at once.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * Completes at once and ignores status and load, unlike the game.
     */
    public CompletableFuture<Either<ChunkAccess, Object>> m_8431_(int x, int z, ChunkStatus status, boolean load) {
        return CompletableFuture.completedFuture(Either.left(new ChunkAccess(level, new ChunkPos(x, z))));
    }
}
