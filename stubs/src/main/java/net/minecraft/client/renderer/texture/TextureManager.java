// Stand-in for Minecraft's TextureManager: a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public void m_118495_(ResourceLocation path, AbstractTexture texture) {
        // Loads nothing first; Minecraft's loads the texture from resources.
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int id = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, id));
        m_118495_(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) {
            texture.close();
        }
    }
}
