/*
 * Sets up the explosives mod under Forge. It declares deferred registers and fills them with five
 * entity types, ten items, one creative tab and eight sound events. The constructor attaches these
 * registers to the mod event bus and queues network channel setup for the common setup phase. It
 * also subscribes this instance to the Forge bus so that the debug command is added whenever
 * commands are registered. On the client only, the nested class pairs each of the five entity
 * types with its renderer.
 */
package com.eltavel.explosives;

import com.eltavel.explosives.client.render.GrenadeRenderer;
import com.eltavel.explosives.client.render.LepestokRenderer;
import com.eltavel.explosives.client.render.Pmn1Renderer;
import com.eltavel.explosives.client.render.ShrapnelRenderer;
import com.eltavel.explosives.client.render.Tm62MRenderer;
import com.eltavel.explosives.command.DebugCommand;
import com.eltavel.explosives.entity.GrenadeEntity;
import com.eltavel.explosives.entity.LepestokEntity;
import com.eltavel.explosives.entity.Pmn1Entity;
import com.eltavel.explosives.entity.ShrapnelEntity;
import com.eltavel.explosives.entity.Tm62MEntity;
import com.eltavel.explosives.item.GrenadeItem;
import com.eltavel.explosives.item.LepestokItem;
import com.eltavel.explosives.item.Pmn1Item;
import com.eltavel.explosives.item.Tm62MItem;
import com.eltavel.explosives.network.ExplosivesChannel;
import com.mojang.logging.LogUtils;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod(Explosives.MODID)
public class Explosives {
    public static final String MODID = "explosives";
    /**
     * Mutable static flag shared by the whole mod that starts out false. It is not final, so any
     * code that reads it sees the latest value written.
     */
    public static boolean debugMode = false;

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each register only collects suppliers here. The actual objects are built once the register
     * has been attached to the mod event bus in the constructor and the matching registry event
     * fires.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * Entity type suppliers run lazily during registration, so GrenadeEntity::new is not called
     * when this class loads. The registry name "grenade" is also the string passed to the last
     * builder call, and the four types below follow the same pattern.
     */
    public static final RegistryObject<EntityType<GrenadeEntity>> GRENADE_ENTITY = ENTITY_TYPES.register("grenade",
            () -> EntityType.Builder.<GrenadeEntity>m_20704_(GrenadeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(512)
                    .m_20717_(1)
                    .m_20712_("grenade"));

    public static final RegistryObject<EntityType<ShrapnelEntity>> SHRAPNEL_ENTITY = ENTITY_TYPES.register("shrapnel",
            () -> EntityType.Builder.<ShrapnelEntity>m_20704_(ShrapnelEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20702_(160)
                    .m_20717_(1)
                    .m_20712_("shrapnel"));

    public static final RegistryObject<EntityType<Tm62MEntity>> TM_62M_ENTITY = ENTITY_TYPES.register("tm_62m",
            () -> EntityType.Builder.<Tm62MEntity>m_20704_(Tm62MEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.2F)
                    .m_20702_(512)
                    .m_20717_(1)
                    .m_20712_("tm_62m"));

    public static final RegistryObject<EntityType<LepestokEntity>> LEPESTOK_ENTITY = ENTITY_TYPES.register("lepestok",
            () -> EntityType.Builder.<LepestokEntity>m_20704_(LepestokEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.1F)
                    .m_20702_(512)
                    .m_20717_(1)
                    .m_20712_("lepestok"));

    public static final RegistryObject<EntityType<Pmn1Entity>> PMN_1_ENTITY = ENTITY_TYPES.register("pmn_1",
            () -> EntityType.Builder.<Pmn1Entity>m_20704_(Pmn1Entity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.2F)
                    .m_20702_(512)
                    .m_20717_(1)
                    .m_20712_("pmn_1"));

    /**
     * The seven grenades share GrenadeItem and differ only in their numeric and boolean arguments,
     * whose meaning is defined in GrenadeItem. For example, RGO and RGN pass true as the boolean,
     * while the other five pass false.
     */
    public static final RegistryObject<Item> RGD_5 = ITEMS.register("rgd_5",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 74, false, 150, 12.0f, 25.0, 3f, 10f, 3.5f));
    public static final RegistryObject<Item> RGO = ITEMS.register("rgo",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 74, true, 450, 16.0f, 100.0, 6f, 30f, 4.5f));
    public static final RegistryObject<Item> RGN = ITEMS.register("rgn",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 74, true, 180, 18.0f, 25.0, 4f, 12f, 4.2f));
    public static final RegistryObject<Item> M67 = ITEMS.register("m67",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 90, false, 180, 12.0f, 15.0, 5f, 15f, 8.0f));
    public static final RegistryObject<Item> L109A2 = ITEMS.register("l109a2",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 70, false, 250, 15.0f, 200.0, 10f, 50f, 3.8f));
    public static final RegistryObject<Item> DM51A3 = ITEMS.register("dm51a3",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 90, false, 200, 16.0f, 2.0, 10f, 15f, 1.5f));
    public static final RegistryObject<Item> F_1 = ITEMS.register("f_1",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 74, false, 350, 14.0f, 200.0, 30f, 60f, 3.8f));

    /**
     * TM_62M passes 1 to m_41487_, while every other item here passes 16.
     */
    public static final RegistryObject<Item> TM_62M = ITEMS.register("tm_62m",
            () -> new Tm62MItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> LEPESTOK = ITEMS.register("lepestok",
            () -> new LepestokItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> PMN_1 = ITEMS.register("pmn_1",
            () -> new Pmn1Item(new Item.Properties().m_41487_(16)));

    /**
     * Both the icon and the contents are given as lambdas, so each RegistryObject.get() is only
     * called when the tab asks for them, after the items exist. Calling get() while this static
     * field is being built would fail, because nothing is registered at that point.
     */
    public static final RegistryObject<CreativeModeTab> EXPLOSIVES_TAB = CREATIVE_MODE_TABS.register("explosives_tab",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> Explosives.RGD_5.get().m_7968_())
                    .m_257941_(Component.m_237115_("creativetab.explosives_tab"))
                    .m_257501_((parameters, output) -> {
                        // The lambda hands all ten items to the output in declaration order. A new
                        // item needs its own line here to be included in this tab.
                        output.m_246326_(Explosives.RGD_5.get());
                        output.m_246326_(Explosives.RGO.get());
                        output.m_246326_(Explosives.RGN.get());
                        output.m_246326_(Explosives.M67.get());
                        output.m_246326_(Explosives.L109A2.get());
                        output.m_246326_(Explosives.DM51A3.get());
                        output.m_246326_(Explosives.F_1.get());
                        output.m_246326_(Explosives.TM_62M.get());
                        output.m_246326_(Explosives.LEPESTOK.get());
                        output.m_246326_(Explosives.PMN_1.get());
                    })
                    .m_257652_());

    /**
     * Each sound's location uses MODID as the namespace and the same path as its registry name.
     * For example, "explosion_close" becomes "explosives:explosion_close", which keeps the
     * registry entry and the event's id in step.
     */
    public static final RegistryObject<SoundEvent> EXPLOSION_CLOSE = SOUND_EVENTS.register("explosion_close", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "explosion_close")));
    public static final RegistryObject<SoundEvent> EXPLOSION_MEDIUM = SOUND_EVENTS.register("explosion_medium", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "explosion_medium")));
    public static final RegistryObject<SoundEvent> EXPLOSION_FAR = SOUND_EVENTS.register("explosion_far", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "explosion_far")));
    public static final RegistryObject<SoundEvent> EXPLOSION_VERYFAR = SOUND_EVENTS.register("explosion_veryfar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "explosion_veryfar")));
    public static final RegistryObject<SoundEvent> PINPULL = SOUND_EVENTS.register("pinpull", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "pinpull")));
    public static final RegistryObject<SoundEvent> THROW_OVERHAND = SOUND_EVENTS.register("throw_overhand", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "throw_overhand")));
    public static final RegistryObject<SoundEvent> THROW_POP = SOUND_EVENTS.register("throw_pop", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "throw_pop")));
    public static final RegistryObject<SoundEvent> SHRAPNEL_HIT = SOUND_EVENTS.register("shrapnel_hit", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "shrapnel_hit")));

    /**
     * Forge calls this constructor with the loading context while the mod is being constructed.
     * The registers have to be attached now, because entries added to a register after its
     * registry event has fired would never be registered.
     */
    public Explosives(FMLJavaModLoadingContext context) {
        // GeckoLib is initialized before any register is attached, ahead of the entity and item
        // registration that follows.
        GeckoLib.initialize();
        IEventBus modEventBus = context.getModEventBus();

        // Only commonSetup is hooked onto the mod bus here. The renderer hooks are subscribed
        // separately through the nested class's annotation.
        modEventBus.addListener(this::commonSetup);

        // BLOCKS is not attached here, unlike these five registers.
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);

        // Registering the instance subscribes its non-static @SubscribeEvent methods, which here
        // means onRegisterCommands, to Forge's game event bus rather than the mod bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Setup events for different mods can run in parallel. enqueueWork defers
     * ExplosivesChannel::register until that parallel phase is over, so the channel is registered
     * on the main thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(ExplosivesChannel::register);
    }

    /**
     * RegisterCommandsEvent fires each time the command tree is rebuilt, and each time the debug
     * command is registered again on the dispatcher provided for that round.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        DebugCommand.register(event.getDispatcher());
    }

    /**
     * The annotation subscribes the static methods of this class to the mod bus, and the value
     * field limits it to Dist.CLIENT. This keeps the client-only renderer classes from being
     * loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
        }
        /**
         * By the time this event fires, entity registration has finished, so each get() returns a
         * registered type. Any entity type declared above without a matching line here is left
         * without a renderer on the client.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(GRENADE_ENTITY.get(), GrenadeRenderer::new);
            event.registerEntityRenderer(SHRAPNEL_ENTITY.get(), ShrapnelRenderer::new);
            event.registerEntityRenderer(TM_62M_ENTITY.get(), Tm62MRenderer::new);
            event.registerEntityRenderer(LEPESTOK_ENTITY.get(), LepestokRenderer::new);
            event.registerEntityRenderer(PMN_1_ENTITY.get(), Pmn1Renderer::new);
        }
    }
}
