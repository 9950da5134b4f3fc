// Stand-in for Minecraft's User: the session's name and profile.
package net.minecraft.client;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String m_92546_() {
        return name;
    }

    public GameProfile m_92548_() {
        return new GameProfile(uuid, name);
    }
}
