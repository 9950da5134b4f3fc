// Stand-in for tacz_mechanics' MovementStateManager: only the members this project uses.
package ru.liko.tacz_mechanics.movement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MovementStateManager {
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();

    private MovementStateManager() {
    }

    public static PlayerState get(UUID playerId) {
        return STATES.computeIfAbsent(playerId, id -> new PlayerState());
    }
}
