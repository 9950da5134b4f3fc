/*
 * Declares the mod's items in a deferred register under the flpv namespace: the walkie-talkie, the
 * shovel, block items for the speaker and the main tent, and five plain case items. Each supplier
 * runs only when Forge fires registration. register(eventBus) must therefore be called during mod
 * setup, or none of these entries exists.
 */
package com.eltavel.item;

import com.eltavel.block.FLPVBlocks;
import com.eltavel.config.WalkieTalkieConfig;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class FLPVItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "flpv");

    /**
     * The range is read from WalkieTalkieConfig when this supplier runs, so the constructor
     * receives the value current at registration time.
     */
    public static final RegistryObject<Item> WALKIETALKIE = ITEMS.register("walkietalkie",
        () -> new WalkieTalkieItem(new Item.Properties().m_41487_(1), WalkieTalkieConfig.walkieTalkieRange));

    public static final RegistryObject<Item> SHOVEL = ITEMS.register("shovel",
        () -> new FLPVShovelItem(new Item.Properties().m_41503_(500)));

    /**
     * Calls FLPVBlocks.SPEAKER.get() inside the supplier, so the block must already be registered
     * when items register; Forge registers blocks before items.
     */
    public static final RegistryObject<Item> SPEAKER = ITEMS.register("speaker",
        () -> new BlockItem(FLPVBlocks.SPEAKER.get(), new Item.Properties()));

    public static final RegistryObject<Item> MAIN_TENT = ITEMS.register("main_tent",
        () -> new BlockItem(FLPVBlocks.MAIN_TENT.get(), new Item.Properties()));

    /**
     * The five case items are plain Item instances with no behaviour of their own; they differ
     * only in registry name.
     */
    public static final RegistryObject<Item> WEAPON_CASE = ITEMS.register("weapon_case",
        () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> KNIFE_CASE = ITEMS.register("knife_case",
        () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> ATTACHMENT_CASE = ITEMS.register("attachment_case",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> VEHICLE_ATTACHMENT_CASE = ITEMS.register("vehicle_attachment_case",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> SECONDARY_WEAPON_CASE = ITEMS.register("secondary_weapon_case",
            () -> new Item(new Item.Properties().m_41487_(64)));

    /**
     * Attaches the register to the mod event bus; call it once during setup.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
