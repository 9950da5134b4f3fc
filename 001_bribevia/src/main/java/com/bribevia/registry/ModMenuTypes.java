package com.bribevia.registry;

import com.bribevia.BribeViaMod;
import com.bribevia.menu.CorpseMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, BribeViaMod.MOD_ID);

    // The client builds its menu from the corpse entity id that CorpseEntity writes when it opens the screen.
    public static final RegistryObject<MenuType<CorpseMenu>> CORPSE_MENU = MENU_TYPES.register("corpse_menu",
            () -> IForgeMenuType.create(CorpseMenu::new));

    /**
     * Call this with the mod event bus, while the mod is loading.
     */
    public static void register(IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
