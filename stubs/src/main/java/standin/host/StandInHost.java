// The stand-in host: does what Forge and Minecraft do around the mods (loading, registration, setup, a server,
// players, ticks, packets, menus), on the stand-ins, in one thread.
package standin.host;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class StandInHost {
    private static StandInHost current;
    private static LogicalSide side = LogicalSide.SERVER;

    /** A loaded mod: its id, instance, loading context and mod event bus. */
    public record LoadedMod(String modId, Object instance, FMLJavaModLoadingContext context, IEventBus bus) {
    }

    /** What the server sent a player when it opened a menu (kept in {@link ServerPlayer#sentPackets}). */
    public record OpenScreen(int containerId, MenuType<?> type, Component title) {
    }

    private final Dist dist;
    private final Path gameDir;
    private final Map<String, LoadedMod> mods = new LinkedHashMap<>();
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
    private final ClientSide client;
    private MinecraftServer server;
    private ServerPlayer clientPlayer;
    private ServerPlayer actingClient;
    private final List<ServerPlayer> kicked = new ArrayList<>();

    private StandInHost(Dist dist, Path gameDir) {
        this.dist = dist;
        this.gameDir = gameDir.toAbsolutePath();
        this.client = dist == Dist.CLIENT ? new ClientSide(this) : null;
    }

    /** Makes the host for a dist (CLIENT = integrated server with a client; DEDICATED_SERVER) in the game folder. */
    public static StandInHost create(Dist dist, Path gameDir) {
        StandInHost host = new StandInHost(dist, gameDir);
        try {
            java.nio.file.Files.createDirectories(host.gameDir.resolve("config"));
            java.nio.file.Files.createDirectories(host.gameDir.resolve("mods"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(host.gameDir);
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        if (present("minecrafttransportsimulator.mcinterface.InterfaceManager")) ModList.get().add("mts");
        current = host;
        return host;
    }

    public static StandInHost create(Dist dist) {
        return create(dist, Paths.get(""));
    }

    public static StandInHost current() {
        if (current == null) throw new IllegalStateException("No stand-in host is running");
        return current;
    }

    public static LogicalSide currentSide() {
        return side;
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, StandInHost.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public Dist dist() {
        return dist;
    }

    public Path gameDir() {
        return gameDir;
    }

    // ---------------------------------------------------------------- mod loading

    /** Loads the @Mod classes the way Forge does, through registration, setup and load-complete. */
    public StandInHost loadMods(List<Class<?>> modClasses) {
        for (Class<?> modClass : modClasses) construct(modClass);
        for (ForgeRegistry<?> registry : new ArrayList<>(ForgeRegistry.all())) {
            postToMods(() -> new RegisterEvent(registry));
        }
        postToMods(() -> new EntityAttributeCreationEvent(attributes));
        postToMods(FMLCommonSetupEvent::new);
        // The voice chat mod finds its plugins (@ForgeVoicechatPlugin) in the loaded mods.
        de.maxhenkel.voicechat.standin.VoiceChatHost.INSTANCE.loadPlugins(ModScanner.classes(modClasses));
        if (dist == Dist.CLIENT) {
            postToMods(FMLClientSetupEvent::new);
            client.fireClientRegistration();
        } else {
            postToMods(FMLDedicatedServerSetupEvent::new);
        }
        postToMods(FMLLoadCompleteEvent::new);
        ModLoadingContext.setActive(null);
        return this;
    }

    public StandInHost loadMods(Class<?>... modClasses) {
        return loadMods(List.of(modClasses));
    }

    private void construct(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        String modId = mod.value();
        IEventBus bus = new EventBus(modId);
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, bus);
        ModLoadingContext.setActive(context);
        ModList.get().add(modId);
        Object instance;
        try {
            Constructor<?> ctor = findConstructor(modClass);
            ctor.setAccessible(true);
            instance = ctor.getParameterCount() == 0 ? ctor.newInstance() : ctor.newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        }
        mods.put(modId, new LoadedMod(modId, instance, context, bus));
        for (Class<?> subscriber : ModScanner.subscribers(modClass, modId, dist)) {
            Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        Configs.load(context, gameDir, false);
    }

    private static Constructor<?> findConstructor(Class<?> modClass) throws NoSuchMethodException {
        for (Constructor<?> c : modClass.getDeclaredConstructors()) {
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isAssignableFrom(FMLJavaModLoadingContext.class)) return c;
        }
        return modClass.getDeclaredConstructor();
    }

    /** Posts a fresh event to every mod's bus with that mod active, then runs its queued work. */
    void postToMods(Supplier<? extends Event> factory) {
        postToMods(factory, e -> { });
    }

    void postToMods(Supplier<? extends Event> factory, Consumer<Event> after) {
        // Each mod gets the event in turn, in load order; Forge dispatches setup events to mods in
        // parallel.
        for (LoadedMod mod : mods.values()) {
            ModLoadingContext.setActive(mod.context());
            Event event = factory.get();
            mod.bus().post(event);
            if (event instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
            after.accept(event);
        }
    }

    public IEventBus modBus(String modId) {
        return mod(modId).bus();
    }

    public LoadedMod mod(String modId) {
        LoadedMod mod = mods.get(modId);
        if (mod == null) throw new IllegalArgumentException("Mod not loaded: " + modId);
        return mod;
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes() {
        return attributes;
    }

    // ---------------------------------------------------------------- server

    /** Starts the server: levels, server configs, starting, register-commands, started. */
    public MinecraftServer startServer() {
        if (server != null) throw new IllegalStateException("Server already running");
        server = new MinecraftServer(dist == Dist.DEDICATED_SERVER, gameDir);
        server.addLevel(new ServerLevel(server, Level.f_46428_));
        ServerLifecycleHooks.setCurrentServer(server);
        for (LoadedMod mod : mods.values()) Configs.load(mod.context(), gameDir, true);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_(), server.m_6982_()
                ? net.minecraft.commands.Commands.CommandSelection.DEDICATED : net.minecraft.commands.Commands.CommandSelection.INTEGRATED));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public MinecraftServer server() {
        if (server == null) throw new IllegalStateException("Server not started");
        return server;
    }

    /** True from {@link #startServer} until the server stops (by {@link #stopServer} or a halt). */
    public boolean serverRunning() {
        return server != null;
    }

    /** Logs a player in (an op when {@code op}); in the CLIENT dist the first player to join is this client's. */
    public ServerPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server(), server.m_129783_(), new GameProfile(id, name));
        server.m_6846_().setOp(id, op);
        server.m_129783_().addPlayer(player);
        server.m_6846_().addPlayer(player);
        if (dist == Dist.CLIENT && clientPlayer == null) {
            clientPlayer = player;
            client.joined(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public ServerPlayer join(String name) {
        return join(name, false);
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server().m_6846_().m_11286_(player);
        player.m_284548_().removePlayer(player);
        if (player == clientPlayer) {
            clientPlayer = null;
            client.left();
        }
    }

    /** A kicked player is logged out once the current tick or command is over, as the game does. */
    public void disconnect(ServerPlayer player) {
        if (!kicked.contains(player)) kicked.add(player);
    }

    private void logOutKicked() {
        List<ServerPlayer> now = new ArrayList<>(kicked);
        kicked.clear();
        for (ServerPlayer p : now) {
            if (server != null && server.m_6846_().m_11314_().contains(p)) leave(p);
        }
    }

    /** A line typed by a player: a command if it starts with '/', else chat. Returns the command result (chat: 1). */
    public int type(ServerPlayer player, String line) {
        try {
            if (line.startsWith("/")) {
                return server().m_129892_().m_230957_(player.m_20203_(), line);
            }
            Component message = Component.m_237113_("<" + player.m_36316_().getName() + "> " + line);
            ServerChatEvent event = new ServerChatEvent(player, line, message);
            if (MinecraftForge.EVENT_BUS.post(event)) return 0;
            server().m_6846_().m_240416_(event.getMessage(), false);
            return 1;
        } finally {
            logOutKicked();
        }
    }

    /** One game tick: the server (levels, entities, players) and, in the CLIENT dist, the client. */
    public void tick() {
        MinecraftServer s = server();
        side = LogicalSide.SERVER;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s));
        s.tickServer();
        for (ServerPlayer player : new ArrayList<>(s.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            // As the game's player tick: a menu that is no longer valid (its block or entity gone, too far) closes.
            if (player.f_36096_ != player.f_36095_ && !player.f_36096_.m_6875_(player)) closeContainer(player);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s));
        logOutKicked();
        // A halt asked for during the tick (MinecraftServer.halt) ends the server loop: the server stops now.
        if (!s.m_129918_()) stopServer();
        if (client != null) {
            onClient(() -> {
                client.sync();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                if (client.minecraft().f_91080_ != null) client.minecraft().f_91080_.m_86600_();
                client.tickPlayer();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            });
        }
    }

    /** Up to {@code ticks} ticks: fewer if the server stops on the way. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && server != null; i++) tick();
    }

    /** Logs everybody out and stops the server. */
    public void stopServer() {
        if (server == null) return;
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) leave(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.m_7570_(false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
    }

    // ---------------------------------------------------------------- network and menus

    /** The player whose client is sending right now: one set by {@link #asClient}, else this JVM's client player. */
    public ServerPlayer clientSender() {
        ServerPlayer sender = actingClient != null ? actingClient : clientPlayer;
        if (sender == null) throw new IllegalStateException("No client is connected to send from");
        return sender;
    }

    /** Runs client code as if it ran on {@code player}'s client: packets it sends to the server name that player. */
    public <T> T asClient(ServerPlayer player, Supplier<T> action) {
        ServerPlayer before = actingClient;
        actingClient = player;
        try {
            return onClient(action);
        } finally {
            actingClient = before;
        }
    }

    public void asClient(ServerPlayer player, Runnable action) {
        asClient(player, () -> {
            action.run();
            return null;
        });
    }

    /** Delivers to the server side (packets from a client). */
    public void toServer(Runnable delivery) {
        LogicalSide before = side;
        side = LogicalSide.SERVER;
        try {
            delivery.run();
        } finally {
            side = before;
        }
    }

    /** Delivers to {@code player}'s client, if that client runs in this JVM (the CLIENT dist's player). */
    public void toClient(ServerPlayer player, Runnable delivery) {
        if (client != null && player == clientPlayer) onClient(delivery);
    }

    public ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    public void onClient(Runnable action) {
        onClient(() -> {
            action.run();
            return null;
        });
    }

    public <T> T onClient(Supplier<T> action) {
        LogicalSide before = side;
        side = LogicalSide.CLIENT;
        try {
            return action.get();
        } finally {
            side = before;
        }
    }

    /** A player right-clicks an entity, as the server handles the client's interact packet. */
    public InteractionResult interact(ServerPlayer player, Entity target, InteractionHand hand) {
        // Only the entity's own interact runs; the game's interactOn then tries the held item on a
        // living target.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target))) return InteractionResult.PASS;
        return target.m_6096_(player, hand);
    }

    /**
     * A player right-clicks with an item in the air: on this JVM's client the item's use runs on the client's
     * player first, then the server handles the use-item packet (nothing while on cooldown).
     */
    public InteractionResultHolder<ItemStack> useItem(ServerPlayer player, InteractionHand hand) {
        if (client != null && player == clientPlayer) onClient(() -> {
            client.sync();
            useItem(client.minecraft().f_91074_, hand);
        });
        return useItem((Player) player, hand);
    }

    private static InteractionResultHolder<ItemStack> useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // No RightClickItem event is posted first, unlike Forge's server handling of item use.
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResultHolder.m_19098_(stack);
        return stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
    }

    /** A player lets go of the use key, as the server handles the release-use-item packet. */
    public void releaseUsingItem(ServerPlayer player) {
        if (client != null && player == clientPlayer) onClient(() -> client.minecraft().f_91074_.releaseUsingItem());
        player.releaseUsingItem();
    }

    /** A player hits an entity, as the server handles the attack packet: a player-attack hurt of 1. */
    public boolean attack(ServerPlayer player, Entity target) {
        // The hurt is always 1 and no AttackEntityEvent is posted; the game's attack takes its
        // damage from the player's attributes.
        return target.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
    }

    /** A player breaks a block, as the server handles the dig packet: BreakEvent first, then the block is removed. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) return false;
        // The block is only removed: no drops and no destroy hooks on the block or tool, unlike
        // the game's block breaking.
        return level.m_7471_(pos, false);
    }

    /**
     * A player right-clicks a block face: RightClickBlock first, then the block's use, then the held item's useOn;
     * on this JVM's client these run on the client's player and level first, then on the server.
     */
    public InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (client != null && player == clientPlayer) onClient(() -> {
            client.sync();
            useItemOn(client.minecraft().f_91074_, hand, hit);
        });
        return useItemOn((Player) player, hand, hit);
    }

    private InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return InteractionResult.PASS;
        Level level = player.m_9236_();
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        // No onItemUseFirst and no sneak bypass of the block's use here, unlike Forge's use-on
        // path.
        if (event.getUseBlock() != Event.Result.DENY) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result != InteractionResult.PASS) return result;
        }
        ItemStack stack = player.m_21120_(hand);
        if (event.getUseItem() != Event.Result.DENY && !stack.m_41619_()) {
            return stack.m_41720_().m_6225_(new UseOnContext(level, player, hand, stack, hit));
        }
        return InteractionResult.PASS;
    }

    /** A dead player comes back: full health and the respawn event. */
    public void respawn(ServerPlayer player) {
        // The same player object is healed in place; the game makes a new player and posts
        // PlayerEvent.Clone.
        player.m_21153_(player.m_21233_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** Closes the player's open menu on the server (the stack on the mouse goes back) and its screen on the player's client. */
    public void closeContainer(ServerPlayer player) {
        if (client != null) client.sync.returnCarried(player.f_36096_, player);
        player.f_36096_ = player.f_36095_;
        toClient(player, () -> {
            Minecraft mc = client.minecraft();
            if (mc.f_91074_ != null) mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
            mc.m_91152_(null);
        });
    }

    /** Opens a menu on the server and, on the player's client, its menu and screen from the extra data. */
    public OptionalInt openMenu(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        // An already open menu is replaced without being closed, unlike the game's openMenu, which
        // closes it first.
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return OptionalInt.empty();
        player.f_36096_ = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        Component title = provider.m_5446_();
        player.sentPackets.add(new OpenScreen(id, menu.m_6772_(), title));
        toClient(player, () -> client.openScreen(menu, id, title, buf));
        return OptionalInt.of(id);
    }

    /** The client side (CLIENT dist only). */
    public ClientSide client() {
        if (client == null) throw new IllegalStateException("No client in the " + dist + " dist");
        return client;
    }

    /** Client-side part of the host: menu screens, client registration events, HUD overlays. */
    public static final class ClientSide {
        private final StandInHost host;
        private final ClientEvents events = new ClientEvents();
        private final ClientSync sync = new ClientSync();

        ClientSide(StandInHost host) {
            this.host = host;
        }

        public Minecraft minecraft() {
            return Minecraft.m_91087_();
        }

        void fireClientRegistration() {
            events.fire(host);
        }

        /** The client joins: its own level and player, as the login packets would set them up. */
        void joined(ServerPlayer player) {
            Minecraft mc = minecraft();
            ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
            LocalPlayer local = new LocalPlayer(level, player.m_36316_());
            local.m_20234_(player.m_19879_());
            local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            local.permissionLevel = player.m_20310_(4) ? 4 : 0;
            level.m_7967_(local);
            mc.f_91073_ = level;
            mc.f_91074_ = local;
            mc.setUser(new net.minecraft.client.User(player.m_36316_().getName(), player.m_20148_()));
            sync.reset();
            sync();
            events.buildCreativeTabs(host);
        }

        /** What the server has sent this client since the last time (see {@link ClientSync}). */
        void sync() {
            if (host.clientPlayer != null) host.onClient(() -> sync.sync(host.clientPlayer, minecraft()));
        }

        /**
         * A click on a slot of the open container screen, sent as the container-click packet: the server's menu
         * handles it (a shift-click moves the stack), then the slots sync back to the client's menu.
         */
        public void clickSlot(int index, int button, boolean quickMove) {
            ServerPlayer player = host.clientPlayer;
            LocalPlayer local = minecraft().f_91074_;
            if (player == null || local == null || player.f_36096_.f_38840_ != local.f_36096_.f_38840_) return;
            host.toServer(() -> sync.click(player.f_36096_, player, index, button, quickMove));
            sync();
        }

        /** The client's player follows its server player (the server is the only mover here) and ticks. */
        void tickPlayer() {
            LocalPlayer local = minecraft().f_91074_;
            ServerPlayer player = host.clientPlayer;
            if (local == null || player == null) return;
            // The open menu's data slots reach the client's copy of it, as the game syncs them each tick.
            if (player.f_36096_ != player.f_36095_ && local.f_36096_.f_38840_ == player.f_36096_.f_38840_) {
                player.f_36096_.syncDataTo(local.f_36096_);
            }
            local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            local.m_146922_(player.m_146908_());
            local.m_146926_(player.m_146909_());
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, local));
            local.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, local));
        }

        void left() {
            Minecraft mc = minecraft();
            mc.f_91080_ = null;
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            mc.f_91072_ = null;
        }

        Inventory inventory() {
            Minecraft mc = minecraft();
            return mc.f_91074_.m_150109_();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void openScreen(AbstractContainerMenu serverMenu, int id, Component title, FriendlyByteBuf buf) {
            MenuType type = serverMenu.m_6772_();
            Inventory inv = inventory();
            AbstractContainerMenu menu = (AbstractContainerMenu) type.create(id, inv, buf);
            serverMenu.syncDataTo(menu);
            // The game then sends the slot contents; here they are copied across.
            for (int i = 0; i < Math.min(menu.f_38839_.size(), serverMenu.f_38839_.size()); i++) {
                menu.m_38853_(i).m_5852_(serverMenu.m_38853_(i).m_7993_().m_41777_());
            }
            minecraft().f_91074_.f_36096_ = menu;
            if (!MenuScreens.open(type, menu, inv, title)) {
                System.err.println("[host] no screen registered for menu type " + type);
            }
        }

        /**
         * Draws an item in the hand as the game's item renderer does for an item with a custom renderer: Forge takes the
         * item's client extensions (made once per item) and calls their renderer. Returns the renderer used.
         */
        public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer renderItem(ItemStack stack) {
            net.minecraftforge.client.extensions.common.IClientItemExtensions ext = itemExtensions.computeIfAbsent(stack.m_41720_(), item -> {
                List<net.minecraftforge.client.extensions.common.IClientItemExtensions> made = new ArrayList<>();
                item.initializeClient(made::add);
                return made.isEmpty() ? new net.minecraftforge.client.extensions.common.IClientItemExtensions() { } : made.get(0);
            });
            net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer renderer = ext.getCustomRenderer();
            renderer.m_108829_(stack, net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new com.mojang.blaze3d.vertex.PoseStack(), null, 0xF000F0, 0);
            return renderer;
        }

        private final Map<net.minecraft.world.item.Item, net.minecraftforge.client.extensions.common.IClientItemExtensions> itemExtensions = new java.util.HashMap<>();

        /** Puts the crosshair on an entity (its client-side copy once synced), as the game's pick does each frame. */
        public void aimAt(Entity entity) {
            Entity seen = minecraft().f_91073_.m_6815_(entity.m_19879_());
            if (seen != null) entity = seen;
            minecraft().f_91077_ = new EntityHitResult(entity);
            minecraft().f_91076_ = entity;
        }

        /** The overlays registered through RegisterGuiOverlaysEvent, in order. */
        public ClientEvents events() {
            return events;
        }
    }
}
