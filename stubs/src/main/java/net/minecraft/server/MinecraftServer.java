// Stand-in for Minecraft's MinecraftServer: levels, players and commands of the server run by the stand-in host.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    private final boolean dedicated;
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final List<Component> log = new ArrayList<>();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    /** Durations of the last 100 ticks in nanoseconds. */
    public final long[] f_129748_ = new long[100];
    private int tickCount;
    private boolean running = true;
    private final Thread serverThread = Thread.currentThread();
    private final java.util.Queue<Runnable> pendingTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public MinecraftServer(boolean dedicated, Path serverDirectory) {
        this.dedicated = dedicated;
        this.serverDirectory = serverDirectory;
        this.playerList = new PlayerList(this);
        this.commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public net.minecraft.world.level.GameRules m_129900_() {
        return gameRules;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public Commands m_129892_() {
        return commands;
    }

    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        // Always at the origin; Minecraft places the server source at the overworld's spawn.
        return new CommandSourceStack(this, Vec3.f_82478_, overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    public int m_129921_() {
        return tickCount;
    }

    /** One server tick: levels (and their entities); the host posts the tick events around it. */
    public void tickServer() {
        long start = System.nanoTime();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick();
        // Stored before the count advances, so tick n fills slot n % 100; Minecraft increments
        // first.
        f_129748_[tickCount % 100] = System.nanoTime() - start;
        tickCount++;
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public boolean m_6982_() {
        return dedicated;
    }

    public boolean m_129918_() {
        return running;
    }

    public void m_7570_(boolean waitForShutdown) {
        // The levels' saved data is written as the world is saved on the way out.
        if (running) for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
        running = false;
    }

    public File m_129971_(String name) {
        return serverDirectory.resolve(name).toFile();
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    /** Runs a task on the server thread: now when called on it, else (another thread) at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else pendingTasks.add(task);
    }

    public List<Component> getLog() {
        return log;
    }

    @Override
    public void m_213846_(Component message) {
        // Kept in memory for getLog; Minecraft writes these to the server log.
        log.add(message);
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return false;
    }
}
