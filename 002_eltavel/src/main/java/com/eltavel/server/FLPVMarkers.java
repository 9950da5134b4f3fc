/*
 * Holds map markers and lines in memory under random UUIDs, in insertion order, and hands out
 * copies of the collections. Expiry is fixed at creation from MarkerTtl, and pruneExpired removes
 * lapsed elements and returns their ids. A separate set of banned usernames and per-user placement
 * times lives in concurrent collections outside the class lock, with names lowercased.
 * removeElementsOf both deletes a user's elements and sends removal packets to all clients,
 * whereas removeMarker, removeLine, pruneExpired and clear send nothing.
 */
package com.eltavel.server;

import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapLinePoint;
import com.eltavel.data.MapMarker;
import com.eltavel.data.MapMarkerType;
import com.eltavel.data.MarkerTtl;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.LineRemovePacket;
import com.eltavel.network.MarkerRemovePacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-authoritative store of map markers and lines.
 */
public final class FLPVMarkers {
  /**
   * LinkedHashMap is not thread-safe, so every method touching these maps is synchronized on the
   * class.
   */
  private static final Map<UUID, MapMarker> MARKERS = new LinkedHashMap<>();
  private static final Map<UUID, MapLine> LINES = new LinkedHashMap<>();

  private FLPVMarkers() {}

  public static synchronized List<MapMarker> markers() {
    return new ArrayList<>(MARKERS.values());
  }

  public static synchronized List<MapLine> lines() {
    return new ArrayList<>(LINES.values());
  }

  public static synchronized MapMarker addMarker(
      MapMarkerType type, double x, double z, String name, String owner, FLPVTeam team, MarkerTtl ttl) {
    long now = System.currentTimeMillis();
    UUID id = UUID.randomUUID();
    // A null name or owner becomes an empty string, so the owner comparisons in the count and
    // removal methods never meet null. The expiry time is absolute, taken from ttl.expiresAt at
    // the current millisecond.
    MapMarker m = new MapMarker(id, x, z, type, name == null ? "" : name, owner == null ? "" : owner, team, ttl.expiresAt(now));
    MARKERS.put(id, m);
    return m;
  }

  public static synchronized MapLine addLine(
      List<MapLinePoint> points, String name, String owner, FLPVTeam team, MarkerTtl ttl) {
    long now = System.currentTimeMillis();
    UUID id = UUID.randomUUID();
    // List.copyOf keeps a snapshot of the points and throws if the list or any point is null.
    MapLine l = new MapLine(id, List.copyOf(points), name == null ? "" : name, owner == null ? "" : owner, team, ttl.expiresAt(now));
    LINES.put(id, l);
    return l;
  }

  public static synchronized boolean removeMarker(UUID id) {
    return MARKERS.remove(id) != null;
  }

  public static synchronized boolean removeLine(UUID id) {
    return LINES.remove(id) != null;
  }

  /** Drop expired elements; returns ids removed. */
  public static synchronized List<UUID> pruneExpired() {
    // A single timestamp is used for both maps. The returned ids list markers first, then lines.
    long now = System.currentTimeMillis();
    List<UUID> removed = new ArrayList<>();
    MARKERS.values().removeIf(m -> {
      if (m.isExpired(now)) {
        removed.add(m.id());
        return true;
      }
      return false;
    });
    LINES.values().removeIf(l -> {
      if (l.isExpired(now)) {
        removed.add(l.id());
        return true;
      }
      return false;
    });
    return removed;
  }

  public static synchronized void clear() {
    MARKERS.clear();
    LINES.clear();
  }

  /**
   * These are concurrent collections, and the methods using them take no class lock.
   */
  private static final Set<String> BANNED_PLAYERS = ConcurrentHashMap.newKeySet();
  private static final Map<String, Long> LAST_PLACEMENT_TIME = new ConcurrentHashMap<>();

  public static void banPlayer(String username) {
    // Lowercasing uses the default locale.
    BANNED_PLAYERS.add(username.toLowerCase());
  }

  public static void unbanPlayer(String username) {
    BANNED_PLAYERS.remove(username.toLowerCase());
  }

  public static boolean isBanned(String username) {
    return BANNED_PLAYERS.contains(username.toLowerCase());
  }

  /**
   * The window is 1500 ms: a previous placement at 10000 and a call at 11200 differ by 1200, so
   * the call is refused and the stored time is left alone, meaning a refusal does not extend the
   * wait. A first call compares against 0 and passes.
   */
  public static boolean checkRateLimit(String username) {
    long now = System.currentTimeMillis();
    long last = LAST_PLACEMENT_TIME.getOrDefault(username.toLowerCase(), 0L);
    if (now - last < 1500) {
      return false;
    }
    LAST_PLACEMENT_TIME.put(username.toLowerCase(), now);
    return true;
  }

  public static synchronized int getMarkerCount(String username) {
    // Owner matching ignores case, consistent with the lowercased ban and rate-limit keys.
    return (int) MARKERS.values().stream().filter(m -> m.owner().equalsIgnoreCase(username)).count();
  }

  public static synchronized int getLineCount(String username) {
    return (int) LINES.values().stream().filter(l -> l.owner().equalsIgnoreCase(username)).count();
  }

  public static synchronized void removeElementsOf(String username, MinecraftServer server) {
    String lower = username.toLowerCase();
    // Ids are collected first and removed afterward, because removing from a LinkedHashMap inside
    // forEach throws ConcurrentModificationException.
    List<UUID> toRemoveMarkers = new ArrayList<>();
    MARKERS.forEach((id, m) -> {
      if (m.owner().equalsIgnoreCase(lower)) {
        toRemoveMarkers.add(id);
      }
    });
    for (UUID id : toRemoveMarkers) {
      MARKERS.remove(id);
      // One removal packet goes to every client for each id.
      FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkerRemovePacket(id));
    }

    List<UUID> toRemoveLines = new ArrayList<>();
    LINES.forEach((id, l) -> {
      if (l.owner().equalsIgnoreCase(lower)) {
        toRemoveLines.add(id);
      }
    });
    for (UUID id : toRemoveLines) {
      LINES.remove(id);
      FLPVNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new LineRemovePacket(id));
    }
  }
}
