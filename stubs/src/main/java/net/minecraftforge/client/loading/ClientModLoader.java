// Stand-in for Forge's ClientModLoader: mod loading is done by the stand-in host, so begin does nothing.
package net.minecraftforge.client.loading;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public class ClientModLoader {
    public static void begin(Minecraft minecraft, PackRepository defaultResourcePacks, ReloadableResourceManager mcResourceManager) {
    }
}
