/*
 * Declares a deferred sound-event registry in the mod's namespace with six sound entries, each
 * registered under an id equal to the path of its resource location. The constructor calls
 * register to attach the registry to the mod event bus, and the entries are created when Forge
 * fires the registry event.
 */
package com.eltavel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class FLPVSoundEvents {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, FLPV.MOD_ID);

    /**
     * Each supplier builds its event from the same name passed as the registry id, so the id and
     * sound location stay aligned; changing one without the other would point the id at a
     * different sound.
     */
    public static final RegistryObject<SoundEvent> ON_SOUND_EVENT = SOUND_EVENTS.register("walkietalkie_on",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "walkietalkie_on")));
    public static final RegistryObject<SoundEvent> OFF_SOUND_EVENT = SOUND_EVENTS.register("walkietalkie_off",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "walkietalkie_off")));
    public static final RegistryObject<SoundEvent> EQUIP_SOUND_EVENT = SOUND_EVENTS.register("equip",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "equip")));
    public static final RegistryObject<SoundEvent> CLOTH4_SOUND_EVENT = SOUND_EVENTS.register("cloth4",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "cloth4")));
    public static final RegistryObject<SoundEvent> CLICK_SOUND_EVENT = SOUND_EVENTS.register("click",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "click")));
    public static final RegistryObject<SoundEvent> MENU_MUSIC = SOUND_EVENTS.register("menu_music",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(FLPV.MOD_ID, "menu_music")));

    /**
     * Must be called during mod construction, as the constructor does, before any of the registry
     * objects above are resolved.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
