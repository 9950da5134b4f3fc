package com.eltavel.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;

import com.eltavel.FLPV;
import com.eltavel.config.WalkieTalkieConfig;
import com.eltavel.explosives.Explosives;
import com.mojang.brigadier.tree.CommandNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** The start on a dedicated server with no config files yet (and a walkie-talkie range that is not a number). */
class ServerStartTest {
    static final Path DIR = Paths.get("start-server").toAbsolutePath();
    static StandInHost host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(DIR.resolve("config"));
        // A range that is not a number falls back to 128, as the test checks.
        Files.writeString(DIR.resolve("config/walkietalkie.properties"), "walkie_talkie_range=far\n");
        host = StandInHost.create(Dist.DEDICATED_SERVER, DIR).loadMods(FLPV.class, Explosives.class);
        host.startServer();
    }

    @Test
    void absentVoiceChatFilesAreCreatedAndNoClientFileIsWritten() throws Exception {
        // A created file holds only the forced keys.
        assertEquals("enable_groups=false\n", Files.readString(DIR.resolve("config/voicechat/voicechat-server.properties")));
        assertEquals("hide_icons=true\nshow_nametag_icons=false\nshow_group_hud=false\n",
                Files.readString(DIR.resolve("config/voicechat/voicechat-client.properties")));
        // The client-only mts file is never written on a dedicated server.
        assertFalse(Files.exists(DIR.resolve("config/mtsconfigclient.json")));
        assertEquals(128, WalkieTalkieConfig.walkieTalkieRange);
        assertTrue(Files.exists(DIR.resolve("world/serverconfig/flpv-server.toml")));
    }

    @Test
    void dedicatedServerRegistersTheFiveCommands() {
        Set<String> roots = host.server().m_129892_().m_82094_().getRoot().getChildren().stream()
                .map(CommandNode::getName).collect(Collectors.toSet());
        assertTrue(roots.containsAll(Set.of("flpv", "report", "tps", "mspt", "wbdebug")), roots.toString());
    }
}
