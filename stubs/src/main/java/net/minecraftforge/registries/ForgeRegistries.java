// Stand-in for Forge's ForgeRegistries: the registries this project registers into or looks up.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.named("block");
    /**
     * Unknown minecraft ids make a new item here; Forge gives its default.
     */
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.named("item", () -> new Item(new Item.Properties()));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.named("entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.named("menu");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.named("sound_event");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.named("block_entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.named("particle_type");
}
