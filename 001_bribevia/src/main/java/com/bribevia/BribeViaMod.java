/*
 * Mod entry point: on construction it takes the mod event bus from the loading context and hands
 * it to the entity and menu registries so that their entries register during loading.
 */
package com.bribevia;

import com.bribevia.registry.ModEntities;
import com.bribevia.registry.ModMenuTypes;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(BribeViaMod.MOD_ID)
public class BribeViaMod {
    public static final String MOD_ID = "bribevia";

    public BribeViaMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
    }
}
