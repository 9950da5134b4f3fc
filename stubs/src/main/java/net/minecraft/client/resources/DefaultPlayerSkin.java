// Stand-in for Minecraft's DefaultPlayerSkin: Steve or Alex by UUID parity.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() {
        return STEVE;
    }

    private static boolean isSlim(UUID uuid) {
        return (uuid.hashCode() & 1) == 1;
    }

    /**
     * Only two skins here; Minecraft's has more.
     */
    public static ResourceLocation m_118627_(UUID uuid) {
        return isSlim(uuid) ? ALEX : STEVE;
    }

    public static String m_118629_(UUID uuid) {
        return isSlim(uuid) ? "slim" : "default";
    }
}
