// Stand-in for Minecraft's ReloadableResourceManager: resources are the assets/<namespace>/<path> files on the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = ReloadableResourceManager.class.getClassLoader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
