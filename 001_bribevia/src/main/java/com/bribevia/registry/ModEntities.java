package com.bribevia.registry;

import com.bribevia.BribeViaMod;
import com.bribevia.entity.CorpseEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, BribeViaMod.MOD_ID);

    // Sized as a body lying on the ground rather than a standing player.
    public static final RegistryObject<EntityType<CorpseEntity>> CORPSE = ENTITY_TYPES.register("corpse",
            () -> EntityType.Builder.<CorpseEntity>m_20704_(CorpseEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 0.333F)
                    .m_20702_(10)
                    .m_20712_(BribeViaMod.MOD_ID + ":corpse"));

    /**
     * This takes the mod event bus. Both the entity type and the attribute listener hang off it.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
        // A living entity type without attributes cannot be spawned, so they are handed over here.
        eventBus.addListener(ModEntities::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // This event fires after registration, so CORPSE.get() already resolves here.
        event.put(CORPSE.get(), CorpseEntity.createAttributes().m_22265_());
    }
}
