package com.eltavel.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.eltavel.FLPV;
import com.eltavel.block.entity.FLPVBlockEntities;
import com.eltavel.client.FLPVKeyMappings;
import com.eltavel.client.gui.screen.SpeakerScreen;
import com.eltavel.config.FLPVConfig;
import com.eltavel.config.WalkieTalkieConfig;
import com.eltavel.explosives.Explosives;
import com.eltavel.item.FLPVItems;
import com.eltavel.particle.FLPVParticles;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.tree.CommandNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.ClientEvents;
import standin.host.StandInHost;

/** On the client dist: FLPV and Explosives start over config files holding wrong values. */
class ClientStartTest {
    /**
     * The path is absolute because every config path is resolved against it.
     */
    static final Path DIR = Paths.get("start-client").toAbsolutePath();
    static StandInHost host;
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // Every file is written before the host starts, so the mods find these values at start.
        write("config/mtsconfigclient.json", "{\"arcadeMode\": {\"value\": false, \"comment\": \"c\"}, \"seatView\": {\"value\": 3}}");
        write("config/voicechat/voicechat-server.properties", "port=24454\nenable_groups=true\n");
        // The spaces around show_group_hud must be accepted. The file comes back without them.
        write("config/voicechat/voicechat-client.properties", "hide_icons=false\n  show_group_hud = true\nvolume=0.5\n");
        // 64 is a valid range and must be kept as it is.
        write("config/walkietalkie.properties", "walkie_talkie_range=64\n");
        write("world/serverconfig/flpv-server.toml", "grid_size = 250\n");
        host = StandInHost.create(Dist.CLIENT, DIR).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        player = host.join("Alex", true);
    }

    static void write(String file, String text) throws Exception {
        Files.createDirectories(DIR.resolve(file).getParent());
        Files.writeString(DIR.resolve(file), text);
    }

    static String read(String file) throws Exception {
        return Files.readString(DIR.resolve(file));
    }

    @Test
    void configFilesWithWrongValuesAreRewritten() throws Exception {
        JsonObject mts = JsonParser.parseString(read("config/mtsconfigclient.json")).getAsJsonObject();
        // arcadeMode turns from false to true, while seatView keeps 3.
        assertTrue(mts.getAsJsonObject("arcadeMode").get("value").getAsBoolean());
        assertEquals("c", mts.getAsJsonObject("arcadeMode").get("comment").getAsString());
        assertEquals(3, mts.getAsJsonObject("seatView").get("value").getAsInt());

        // The port line is kept, enable_groups is forced to false, and the line order stays.
        assertEquals(List.of("port=24454", "enable_groups=false"), Files.readAllLines(DIR.resolve("config/voicechat/voicechat-server.properties")));
        List<String> client = Files.readAllLines(DIR.resolve("config/voicechat/voicechat-client.properties"));
        // show_nametag_icons was missing, so it is appended last.
        assertEquals(List.of("hide_icons=true", "show_group_hud=false", "volume=0.5", "show_nametag_icons=false"), client);

        assertEquals(64, WalkieTalkieConfig.walkieTalkieRange);
        assertEquals(250, FLPVConfig.GRID_SIZE.get());
        // The bounds command writes map_min_x into the server toml, next to the grid_size that was
        // kept.
        assertEquals(1, host.type(player, "/flpv bounds a 10 20"));
        assertTrue(read("world/serverconfig/flpv-server.toml").contains("map_min_x = 10.0"));
        assertTrue(read("world/serverconfig/flpv-server.toml").contains("grid_size = 250"));
    }

    @Test
    void creativeTabsHoldTheirItemsAndOnlyTheNamedOneGetsWalkieTalkieShovelAndSpeaker() {
        ClientEvents events = host.client().events();
        // This is a list comparison, so the order of the three items counts.
        assertEquals(List.of(FLPVItems.WALKIETALKIE.get(), FLPVItems.SHOVEL.get(), FLPVItems.SPEAKER.get()),
                events.creativeTab(CreativeModeTabs.f_256869_));
        ResourceKey<CreativeModeTab> explosivesTab =
                ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("explosives", "explosives_tab"));
        assertEquals(List.of(Explosives.RGD_5.get(), Explosives.RGO.get(), Explosives.RGN.get(), Explosives.M67.get(), Explosives.L109A2.get(),
                Explosives.DM51A3.get(), Explosives.F_1.get(), Explosives.TM_62M.get(), Explosives.LEPESTOK.get(), Explosives.PMN_1.get()),
                events.creativeTab(explosivesTab));
    }

    @Test
    void clientSetupRegistersKeysRenderersParticleAndSpeakerScreen() {
        ClientEvents events = host.client().events();
        // The key mappings must come in this order.
        assertEquals(List.of(FLPVKeyMappings.OPEN_MAP, FLPVKeyMappings.OPEN_MENU, FLPVKeyMappings.QUICK_ACCESS,
                FLPVKeyMappings.SQUAD_RADIO, FLPVKeyMappings.COMMANDER_RADIO, FLPVKeyMappings.PLACE_PING), events.keyMappings());
        assertTrue(events.blockEntityRenderers().containsKey(FLPVBlockEntities.MAIN_TENT.get()));
        assertTrue(events.particleProviders().containsKey(FLPVParticles.BULLET_SMOKE.get()));
        assertTrue(events.entityRenderers().keySet().containsAll(List.of(Explosives.GRENADE_ENTITY.get(), Explosives.SHRAPNEL_ENTITY.get(),
                Explosives.TM_62M_ENTITY.get(), Explosives.LEPESTOK_ENTITY.get(), Explosives.PMN_1_ENTITY.get())));

        // A speaker placed from the hand, then right-clicked, opens its menu on the server and the speaker screen on the client.
        ServerLevel level = player.m_284548_();
        BlockPos pos = new BlockPos(3, 64, 3);
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(FLPVItems.SPEAKER.get()));
        // The first click, on the block below, places the speaker at pos. The second click, on
        // pos, opens it.
        host.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos.m_7495_()), Direction.UP, pos.m_7495_(), false));
        host.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        assertInstanceOf(SpeakerScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void serverRegistersTheFiveCommandsAndTypedOnesReachThem() {
        Set<String> roots = host.server().m_129892_().m_82094_().getRoot().getChildren().stream()
                .map(CommandNode::getName).collect(Collectors.toSet());
        // containsAll lets other commands exist beside these five.
        assertTrue(roots.containsAll(Set.of("flpv", "report", "tps", "mspt", "wbdebug")), roots.toString());

        // Earlier messages are skipped, so the TPS line must be the first new one.
        int before = player.sentMessages.size();
        assertEquals(1, host.type(player, "/tps"));
        assertTrue(player.sentMessages.get(before).getString().contains("Server TPS"));
        // Debug mode is static, so the test checks that it flips from whatever it was.
        boolean debug = Explosives.debugMode;
        host.type(player, "/wbdebug");
        assertEquals(!debug, Explosives.debugMode);
        assertTrue(player.sentMessages.stream().map(Component::getString).anyMatch(s -> s.startsWith("Explosives Debug Mode")));
    }
}
