// Stand-in for tacz_mechanics' MovementClientHandler: only the members this project uses.
package ru.liko.tacz_mechanics.movement.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import ru.liko.tacz_mechanics.movement.MovementStateManager;
import ru.liko.tacz_mechanics.movement.PlayerState;

public final class MovementClientHandler {
    public static float cameraProbeOffset;

    private MovementClientHandler() {
    }

    public static PlayerState getStateForPlayer(Player player) {
        return player == null ? null : MovementStateManager.get(player.m_20148_());
    }

    public static PlayerState getClientState() {
        return getStateForPlayer(Minecraft.m_91087_().f_91074_);
    }
}
