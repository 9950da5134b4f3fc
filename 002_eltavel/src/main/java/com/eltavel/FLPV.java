/*
 * Mod entry point whose constructor runs once at load. On the client it first rewrites the MTS
 * client config and preloads a renderer class. On both sides it then registers the creative-tab
 * listener and each deferred registry on the mod event bus, loads the walkie-talkie config,
 * rewrites the voice chat property files, registers the server config spec and network packets,
 * and finally tries to start server logic by reflection. The two enforce methods read files under
 * the Forge config directory, patch specific keys in place, and create the file with defaults when
 * it is absent. They catch and log every exception, so an I/O or parse error is logged rather than
 * aborting construction.
 */
package com.eltavel;

import com.eltavel.block.FLPVBlocks;
import com.eltavel.block.entity.FLPVBlockEntities;
import com.eltavel.config.FLPVConfig;
import com.eltavel.config.WalkieTalkieConfig;
import com.eltavel.item.FLPVItems;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.particle.FLPVParticles;
import com.eltavel.screen.FLPVMenus;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(FLPV.MOD_ID)
public class FLPV {
    /**
     * Namespace used for the sound ids, the server config's owner and the voice chat plugin id;
     * changing it changes every id built from it.
     */
    public static final String MOD_ID = "flpv";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Steps run in a fixed order: server init is attempted last, after registries, config spec and
     * packets are registered, so it can rely on all of them.
     */
    public FLPV(FMLJavaModLoadingContext context) {
        // Only perform client-side initialization on the client
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Disable AWT headless mode
            System.setProperty("java.awt.headless", "false");

            // Enforce MTS arcade mode on client startup
            enforceMtsArcadeMode();

            // Load RenderStateShard early on the main thread
            try {
                // Class.forName with one argument also initializes the class on the constructing
                // thread; catching Throwable means even linkage errors are swallowed here.
                Class.forName("net.minecraft.client.renderer.RenderStateShard");

            } catch (Throwable ignored) {
                // Silent failure
            }
        }

        // Deferred registers must be attached to this bus during construction, which is why every
        // register call sits in the constructor.
        IEventBus modEventBus = context.getModEventBus();

        modEventBus.addListener(this::addCreative);
        FLPVSoundEvents.register(modEventBus);
        FLPVBlocks.register(modEventBus);
        FLPVBlockEntities.register(modEventBus);
        FLPVMenus.register(modEventBus);
        FLPVItems.register(modEventBus);
        FLPVParticles.register(modEventBus);

        // Load walkie-talkie config
        WalkieTalkieConfig walkieTalkieConfig = new WalkieTalkieConfig(FMLPaths.CONFIGDIR.get());
        // The instance is local, so only the side effect of loading is used here.
        walkieTalkieConfig.loadModConfig();

        // Enforce voice chat settings in the server and client config files
        enforceVoiceChatConfigs();

        // Register server config
        context.registerConfig(net.minecraftforge.fml.config.ModConfig.Type.SERVER, FLPVConfig.SPEC, "flpv-server.toml");

        // Register network packets
        FLPVNetwork.register();

        // Initialize server-side logic if present
        try {
            // Looked up by name so the mod still loads in builds without the server package; init
            // must be public and static, since it is found with getMethod and invoked with a null
            // receiver.
            Class<?> serverInit = Class.forName("com.eltavel.server.ServerInit");
            serverInit.getMethod("init").invoke(null);
        } catch (ClassNotFoundException e) {
            // A missing class is the expected client-only case and is logged at info, while any
            // other reflection or init failure falls to the error branch.
            LOGGER.info("Server classes not found. Running in CLIENT-ONLY mode.");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize server logic", e);
        }
    }

    /**
     * Creates config/voicechat if needed, then for each of the two property files either patches
     * existing lines or writes a new file holding only the enforced keys.
     */
    private void enforceVoiceChatConfigs() {
        java.nio.file.Path configDir = FMLPaths.CONFIGDIR.get();
        java.nio.file.Path voicechatDir = configDir.resolve("voicechat");
        
        try {
            if (!java.nio.file.Files.exists(voicechatDir)) {
                java.nio.file.Files.createDirectories(voicechatDir);
            }

            // 1. Enforce Server Config (voicechat-server.properties)
            java.nio.file.Path serverConfig = voicechatDir.resolve("voicechat-server.properties");
            if (java.nio.file.Files.exists(serverConfig)) {
                java.util.List<String> lines = java.nio.file.Files.readAllLines(serverConfig, java.nio.charset.StandardCharsets.UTF_8);
                boolean modified = false;
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i).trim();
                    // Lines are trimmed before matching, so "  enable_groups=true" becomes
                    // "enable_groups=false" and loses its indentation; a line already set to false
                    // is left alone, and every matching line is rewritten, not just the first.
                    if (line.startsWith("enable_groups=") && !line.equals("enable_groups=false")) {
                        lines.set(i, "enable_groups=false");
                        modified = true;
                    }
                }
                // The file is written only when a line changed, so a file that already complies is
                // left untouched.
                if (modified) {
                    java.nio.file.Files.write(serverConfig, lines, java.nio.charset.StandardCharsets.UTF_8);
                    LOGGER.info("Enforced enable_groups=false in voicechat-server.properties");
                }
            } else {
                // A newly created server file holds just this single key.
                java.nio.file.Files.writeString(serverConfig, "enable_groups=false\n", java.nio.charset.StandardCharsets.UTF_8);
            }

            // 2. Enforce Client Config (voicechat-client.properties)
            java.nio.file.Path clientConfig = voicechatDir.resolve("voicechat-client.properties");
            if (java.nio.file.Files.exists(clientConfig)) {
                java.util.List<String> lines = java.nio.file.Files.readAllLines(clientConfig, java.nio.charset.StandardCharsets.UTF_8);
                boolean modified = false;
                
                java.util.Map<String, String> targetSettings = new java.util.HashMap<>();
                targetSettings.put("hide_icons", "true");
                targetSettings.put("show_nametag_icons", "false");
                targetSettings.put("show_group_hud", "false");

                java.util.Set<String> foundKeys = new java.util.HashSet<>();

                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i).trim();
                    // Comment lines containing '=' are parsed too: for "#hide_icons=false" the key
                    // is "#hide_icons", which is not a target, so the line stays unchanged.
                    if (line.contains("=")) {
                        int eqIndex = line.indexOf('=');
                        String key = line.substring(0, eqIndex).trim();
                        if (targetSettings.containsKey(key)) {
                            foundKeys.add(key);
                            String targetVal = targetSettings.get(key);
                            // Values are compared after trimming, so "hide_icons = true" counts as
                            // matching and is kept, while "show_group_hud=true" is replaced by
                            // "show_group_hud=false".
                            if (!line.substring(eqIndex + 1).trim().equals(targetVal)) {
                                lines.set(i, key + "=" + targetVal);
                                modified = true;
                            }
                        }
                    }
                }

                // Add missing settings if any
                for (java.util.Map.Entry<String, String> entry : targetSettings.entrySet()) {
                    // Keys never seen are appended at the end in HashMap iteration order, which
                    // need not match the order they were put into the map.
                    if (!foundKeys.contains(entry.getKey())) {
                        lines.add(entry.getKey() + "=" + entry.getValue());
                        modified = true;
                    }
                }

                if (modified) {
                    java.nio.file.Files.write(clientConfig, lines, java.nio.charset.StandardCharsets.UTF_8);
                    LOGGER.info("Enforced client icons settings in voicechat-client.properties");
                }
            } else {
                // These three values mirror the target map above; keep both in step when changing
                // either.
                String defaults = "hide_icons=true\nshow_nametag_icons=false\nshow_group_hud=false\n";
                java.nio.file.Files.writeString(clientConfig, defaults, java.nio.charset.StandardCharsets.UTF_8);
            }

        } catch (Exception e) {
            LOGGER.error("Failed to enforce voicechat configs", e);
        }
    }

    /**
     * Adds the walkie-talkie, shovel and speaker, in that order, only when the event's tab key
     * equals the compared constant; every other tab is left unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(FLPVItems.WALKIETALKIE.get());
            event.m_246326_(FLPVItems.SHOVEL.get());
            event.m_246326_(FLPVItems.SPEAKER.get());
        }
    }

    /**
     * Ensures arcadeMode.value is true in the MTS client JSON, rewriting the file only when the
     * value is false and creating a minimal file when none exists.
     */
    private void enforceMtsArcadeMode() {
        java.nio.file.Path configDir = FMLPaths.CONFIGDIR.get();
        java.nio.file.Path mtsConfig = configDir.resolve("mtsconfigclient.json");
        
        try {
            if (java.nio.file.Files.exists(mtsConfig)) {
                String content = java.nio.file.Files.readString(mtsConfig, java.nio.charset.StandardCharsets.UTF_8);
                
                // Parse the JSON with Gson
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
                // Gson returns null for empty content, which the null check below handles;
                // malformed JSON throws and ends in the catch.
                com.google.gson.JsonObject rootObj = gson.fromJson(content, com.google.gson.JsonObject.class);
                
                if (rootObj != null && rootObj.has("arcadeMode")) {
                    com.google.gson.JsonObject arcadeObj = rootObj.getAsJsonObject("arcadeMode");
                    if (arcadeObj != null && arcadeObj.has("value")) {
                        // A value that is not a JSON primitive makes getAsBoolean throw, which is
                        // logged; a missing arcadeMode or value key leaves the file untouched.
                        boolean currentVal = arcadeObj.get("value").getAsBoolean();
                        if (!currentVal) {
                            arcadeObj.addProperty("value", true);
                            
                            // Write back the updated JSON
                            String newContent = gson.toJson(rootObj);
                            java.nio.file.Files.writeString(mtsConfig, newContent, java.nio.charset.StandardCharsets.UTF_8);
                            LOGGER.info("Enforced arcadeMode=true in mtsconfigclient.json");
                        }
                    }
                }
            } else {
                // If it doesn't exist yet, create it with default and arcadeMode=true
                String defaultJson = "{\n" +
                    "  \"arcadeMode\": {\n" +
                    "    \"value\": true,\n" +
                    "    \"comment\": \"If true, arcade-style flight and aiming will be enabled. This allows the mouse cursor to control aircraft/helicopter steering systems and enables the gun aiming crosshair.\"\n" +
                    "  }\n" +
                    "}\n";
                // The new file contains only the arcadeMode entry with its value and descriptive
                // comment.
                java.nio.file.Files.writeString(mtsConfig, defaultJson, java.nio.charset.StandardCharsets.UTF_8);
                LOGGER.info("Created default mtsconfigclient.json with arcadeMode=true");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to enforce MTS arcadeMode config", e);
        }
    }
}
