// Stand-in for Minecraft's MultiPlayerGameMode: the client player's game type and reach.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType m_105295_() {
        return localPlayerMode;
    }

    public void m_105279_(GameType mode) {
        this.localPlayerMode = mode;
    }

    public float m_105286_() {
        return localPlayerMode == GameType.CREATIVE ? 5.0F : 4.5F;
    }
}
