// Stand-in for Minecraft's LocalPlayer: the client's own player, with its movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    /** Host side: what a respawn request from the death screen does. */
    public Runnable respawnRequest = () -> { };

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void m_7583_() {
        respawnRequest.run();
    }
}
