// Part of the stand-in host: loads each mod's registered configs (common/client at loading, server at server start).
package standin.host;

import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

final class Configs {
    private Configs() {
    }

    static void load(ModLoadingContext context, Path gameDir, boolean serverStart) {
        for (ModConfig config : context.getConfigs()) {
            boolean server = config.getType() == ModConfig.Type.SERVER;
            if (server != serverStart) continue;
            Path dir = server ? gameDir.resolve("world").resolve("serverconfig") : gameDir.resolve("config");
            config.getSpec().load(dir.resolve(config.getFileName()));
        }
    }
}
