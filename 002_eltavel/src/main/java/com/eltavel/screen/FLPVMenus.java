/*
 * Registers the speaker menu type under the flpv namespace; register must attach MENU_TYPES to an
 * event bus before SPEAKER.get() works, which SpeakerScreenHandler's constructor calls.
 */
package com.eltavel.screen;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class FLPVMenus {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "flpv");

    public static final RegistryObject<MenuType<SpeakerScreenHandler>> SPEAKER =
            MENU_TYPES.register("speaker", () -> IForgeMenuType.create(
                    (syncId, inv, buf) -> new SpeakerScreenHandler(syncId, inv)));

    public static void register(IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
