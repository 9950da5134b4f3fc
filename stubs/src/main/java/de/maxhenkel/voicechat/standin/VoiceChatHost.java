// Stand-in for Simple Voice Chat's plugin host: loads plugins, holds their listeners, posts events and records what is sent.
package de.maxhenkel.voicechat.standin;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * One voice chat for the whole JVM: the server side and the client side share it. Like the voice chat mod, it
 * follows the game on the Forge bus: server started posts VoicechatServerStartedEvent, a player logging in
 * gets a connection, logging out drops it.
 */
public final class VoiceChatHost implements EventRegistration {
    public static final VoiceChatHost INSTANCE = new VoiceChatHost();

    public final ServerApi serverApi = new ServerApi();
    public final ClientApi clientApi = new ClientApi();
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    private record Listener<T extends Event>(Class<T> type, Consumer<T> onEvent, int priority) {
    }

    private VoiceChatHost() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStartedEvent.class,
                e -> post(new VoicechatServerStartedEvent(serverApi)));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class,
                e -> serverApi.connect(e.getEntity().m_20148_(), e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class,
                e -> serverApi.connections.remove(e.getEntity().m_20148_()));
    }

    /** Loads, through its no-argument constructor, each class that is marked @ForgeVoicechatPlugin. */
    public void loadPlugins(Iterable<Class<?>> candidates) {
        for (Class<?> c : candidates) {
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class) && VoicechatPlugin.class.isAssignableFrom(c)) {
                try {
                    load((VoicechatPlugin) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create voice chat plugin " + c.getName(), e);
                }
            }
        }
    }

    /** Initializes the plugin with the server and the client API, then lets it register its listeners. */
    public void load(VoicechatPlugin plugin) {
        plugin.initialize(serverApi);
        plugin.initialize(clientApi);
        plugin.registerEvents(this);
    }

    @Override
    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent, int priority) {
        listeners.add(new Listener<>(eventClass, onEvent, priority));
        listeners.sort(Comparator.comparingInt((Listener<?> l) -> l.priority()).reversed());
    }

    /** Gives the event to every listener of its type; returns false when a listener cancelled it. */
    @SuppressWarnings("unchecked")
    public boolean post(Event event) {
        for (Listener<?> listener : listeners) {
            if (listener.type().isInstance(event)) {
                ((Consumer<Event>) listener.onEvent()).accept(event);
            }
        }
        return !event.isCancelled();
    }

    /** A frame from the player's microphone reaches the server; false when a listener cancelled it. */
    public boolean microphone(UUID playerId, byte[] opusData) {
        return post(new MicrophonePacketEvent(serverApi, serverApi.getConnectionOf(playerId), new MicrophonePacket(playerId, opusData)));
    }

    public record SentPacket(VoicechatConnection receiver, StaticSoundPacket packet) {
    }

    public static final class ServerApi implements VoicechatServerApi {
        public final Map<UUID, VoicechatConnection> connections = new ConcurrentHashMap<>();
        public final List<SentPacket> sentStaticPackets = new CopyOnWriteArrayList<>();
        public final List<AudioChannel> channels = new CopyOnWriteArrayList<>();

        /** Gives the player a voice connection; player is the game's ServerPlayer. */
        public VoicechatConnection connect(UUID playerId, Object player) {
            VoicechatConnection connection = new VoicechatConnection(fromServerPlayer(player));
            connections.put(playerId, connection);
            return connection;
        }

        @Override
        public VoicechatConnection getConnectionOf(UUID playerId) {
            return connections.get(playerId);
        }

        @Override
        public void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet) {
            // Records the packet only; the voice chat mod sends it to the receiver.
            sentStaticPackets.add(new SentPacket(receiver, packet));
        }

        @Override
        public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
            EntityAudioChannel channel = new EntityAudioChannel(channelId, entity);
            channels.add(channel);
            return channel;
        }

        @Override
        public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position) {
            LocationalAudioChannel channel = new LocationalAudioChannel(channelId, level, position);
            channels.add(channel);
            return channel;
        }
    }

    public static final class ClientApi implements VoicechatClientApi {
    }
}
