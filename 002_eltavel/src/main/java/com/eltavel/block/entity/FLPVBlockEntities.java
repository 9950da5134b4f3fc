/*
 * Registers two block entity types, speaker and main tent, under the flpv namespace through a
 * deferred register. Each type's supplier looks up its block from FLPVBlocks only when
 * registration runs. register must be handed the event bus before either RegistryObject can be
 * resolved.
 */
package com.eltavel.block.entity;

import com.eltavel.block.FLPVBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class FLPVBlockEntities {

	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "flpv");

	/**
	 * The lambda delays FLPVBlocks.SPEAKER.get() until registration time. Calling it while this
	 * class loads would come before the block exists.
	 */
	public static final RegistryObject<BlockEntityType<SpeakerBlockEntity>> SPEAKER =
			BLOCK_ENTITIES.register("speaker", () ->
					BlockEntityType.Builder.m_155273_(SpeakerBlockEntity::new, FLPVBlocks.SPEAKER.get())
							.m_58966_(null)
			);

	public static final RegistryObject<BlockEntityType<MainTentBlockEntity>> MAIN_TENT =
			BLOCK_ENTITIES.register("main_tent", () ->
					BlockEntityType.Builder.m_155273_(MainTentBlockEntity::new, FLPVBlocks.MAIN_TENT.get())
							.m_58966_(null)
			);

	public static void register(IEventBus bus) {
		BLOCK_ENTITIES.register(bus);
	}
}
