// Stand-in for Forge's ModLoadingContext: the mod being loaded, its configs; set active by the stand-in host.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static ModLoadingContext active;

    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    protected ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        // Throws until setActive is called, but Forge's get() never throws.
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return active;
    }

    public static void setActive(ModLoadingContext context) {
        active = context;
    }

    public String getActiveNamespace() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
