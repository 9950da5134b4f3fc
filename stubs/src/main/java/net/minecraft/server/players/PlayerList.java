// Stand-in for Minecraft's PlayerList: the players on the server, ops, and broadcast.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer m_7873_() {
        return server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public int m_11309_() {
        return players.size();
    }

    /**
     * Fixed at 20; the game reads the server's max-players setting.
     */
    public int m_11310_() {
        return 20;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        for (ServerPlayer p : players) p.m_240418_(message, overlay);
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    public void setOp(UUID id, boolean op) {
        if (op) ops.add(id); else ops.remove(id);
    }

    /** Adds a player that has joined; the host posts the logged-in event. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void m_11286_(ServerPlayer player) {
        players.remove(player);
    }
}
