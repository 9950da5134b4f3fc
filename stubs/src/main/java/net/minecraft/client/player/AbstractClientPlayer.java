// Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with skin lookups.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.m_104938_(m_36316_().getName());
    }

    public ResourceLocation m_108560_() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    /**
     * Always null; Minecraft gives the cape texture once one is loaded.
     */
    public ResourceLocation m_108561_() {
        return null;
    }

    public String m_108562_() {
        return m_108564_();
    }

    public String m_108564_() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : info.m_105336_();
    }
}
