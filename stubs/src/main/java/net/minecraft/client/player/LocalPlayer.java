// Stand-in for Minecraft's LocalPlayer: the client's own player, with its movement input.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    /** Host side: what a respawn request from the death screen does. */
    public Runnable respawnRequest = () -> { };

    /** The permission level the server sent this client (4 for an op). */
    public int permissionLevel;

    /** What the client showed in its local chat (read by tests). */
    public final List<Component> chat = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Creative when the client's game mode (as the server's game-mode packet sets it) is creative. */
    @Override
    public boolean m_7500_() {
        MultiPlayerGameMode mode = Minecraft.m_91087_().f_91072_;
        return mode != null && mode.m_105295_() == GameType.CREATIVE;
    }

    /** As the game's movement step: the sprint key with forward held starts a sprint; letting go of forward ends it. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Options options = Minecraft.m_91087_().f_91066_;
        if (!options.f_92085_.m_90857_()) m_6858_(false);
        else if (options.f_92091_.m_90857_()) m_6858_(true);
    }

    @Override
    public void m_213846_(Component message) {
        chat.add(message);
    }

    public void m_7583_() {
        respawnRequest.run();
    }
}
