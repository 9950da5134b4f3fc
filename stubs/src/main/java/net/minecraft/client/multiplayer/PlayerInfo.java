// Stand-in for Minecraft's PlayerInfo: one tab-list entry (profile, latency, skin model).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private final String model;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
        this.model = DefaultPlayerSkin.m_118629_(profile.getId());
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public int m_105330_() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
