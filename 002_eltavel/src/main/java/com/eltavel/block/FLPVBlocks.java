/*
 * Creates the block registry for the "flpv" namespace and adds three blocks to it: a speaker, the
 * tent table and a structure collision block. Each block is built inside a supplier, so it is not
 * constructed until the registry event runs, and the RegistryObject fields cannot be read before
 * then.
 */
package com.eltavel.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class FLPVBlocks {

    /**
     * Every block below goes through this register, and none of them reaches the game until
     * register(modBus) attaches it to the mod event bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "flpv");

    public static final RegistryObject<Block> SPEAKER = BLOCKS.register(
            "speaker",
            () -> new SpeakerBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283825_)
                            .m_60918_(SoundType.f_56736_)
                            .m_60978_(0.8f)
            )
    );

    /**
     * MAIN_TENT and BUILD_COLLISION both pass -1.0f and 3,600,000.0f to m_60913_.
     */
    public static final RegistryObject<Block> MAIN_TENT = BLOCKS.register(
            "main_tent",
            () -> new MainTentBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283784_)
                            .m_60918_(SoundType.f_56745_)
                            .m_60955_()
                            .m_60913_(-1.0f, 3_600_000.0f)
            )
    );

    public static final RegistryObject<Block> BUILD_COLLISION = BLOCKS.register(
            "build_collision",
            () -> new StructureCollisionBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283808_)
                            .m_60955_()
                            .m_60913_(-1.0f, 3_600_000.0f)
            )
    );

    /**
     * Call this with the mod bus during mod construction, before registry events fire, or the
     * RegistryObjects above stay unbound.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
