// Stand-in for Minecraft's ServerLevel: a server-side level whose entities the host ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve("world").resolve("data"));
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities());
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    /** Particles are only seen by clients; the count of players that would see them is returned. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Counts every player in the level at any distance; the game counts only players within
        // range.
        return m_6907_().size();
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    /** A player that joined this level (the host calls this on login). */
    public void addPlayer(ServerPlayer player) {
        m_7967_(player);
    }

    public void removePlayer(ServerPlayer player) {
        entities.remove(player);
    }

    /** One tick: game time and every entity but the players (the host ticks players itself). */
    public void tick() {
        tickTime();
        for (Entity e : new ArrayList<>(entities())) {
            if (!(e instanceof Player) && !e.m_213877_()) e.m_8119_();
        }
        entities();
    }
}
