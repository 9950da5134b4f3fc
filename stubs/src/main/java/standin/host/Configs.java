// Part of the stand-in host: loads each mod's registered configs (common and, on a client, client configs at
// loading; server configs at server start, from world/serverconfig).
package standin.host;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

final class Configs {
    private Configs() {
    }

    static void load(ModLoadingContext context, Path gameDir, boolean serverStart) {
        for (ModConfig config : context.getConfigs()) {
            boolean server = config.getType() == ModConfig.Type.SERVER;
            if (server != serverStart) continue;
            if (config.getType() == ModConfig.Type.CLIENT && FMLEnvironment.dist != Dist.CLIENT) continue;
            Path dir = server ? gameDir.resolve("world").resolve("serverconfig") : gameDir.resolve("config");
            config.getSpec().load(dir.resolve(config.getFileName()));
        }
    }
}
