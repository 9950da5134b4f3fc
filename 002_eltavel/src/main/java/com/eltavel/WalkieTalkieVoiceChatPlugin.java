package com.eltavel;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

/**
 * Main entry point for the Voice Chat mod integration.
 * 
 * Event registration is delegated by reflection to separate classes:
 * - Client: com.eltavel.client.voicechat.ClientVoiceChatHandler
 * - Server: com.eltavel.server.voicechat.ServerVoiceChatHandler
 */
public class WalkieTalkieVoiceChatPlugin implements VoicechatPlugin {
    public static final String SPEAKER_CATEGORY = "speakers";

    /**
     * Null until a server handler sets it; readers have to check for null, especially on
     * client-only setups.
     */
    @Nullable
    public static VoicechatServerApi api;

    @Override
    public String getPluginId() {
        return FLPV.MOD_ID;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // Client-side event registration - only load on client
        if (FMLEnvironment.dist.isClient()) {
            try {
                // A missing or failing client handler is only logged; server registration below
                // still runs.
                Class<?> clientHandler = Class.forName("com.eltavel.client.voicechat.ClientVoiceChatHandler");
                clientHandler.getMethod("registerEvents", EventRegistration.class).invoke(null, registration);
            } catch (Exception e) {
                FLPV.LOGGER.error("Failed to register client voicechat events", e);
            }
        }

        // Server-side event registration - only if the server handler class is present
        try {
            Class<?> serverHandler = Class.forName("com.eltavel.server.voicechat.ServerVoiceChatHandler");
            // The handler must expose a public static registerEvents(EventRegistration,
            // WalkieTalkieVoiceChatPlugin); this instance is passed so it can set api.
            serverHandler.getMethod("registerEvents", EventRegistration.class, WalkieTalkieVoiceChatPlugin.class)
                    .invoke(null, registration, this);
        } catch (ClassNotFoundException e) {
            // A missing class is the expected client-only case and is logged at info, not as an
            // error.
            FLPV.LOGGER.info("Server voicechat handler not found. Running in CLIENT-ONLY voicechat mode.");
        } catch (Exception e) {
            FLPV.LOGGER.error("Failed to register server voicechat events", e);
        }
    }
}
