// Stand-in for Forge's SimpleChannel: each message is encoded into a FriendlyByteBuf, decoded and handed to
// its handler on the other side, in this JVM, through the stand-in host.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.host.StandInHost;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<M>(int id, Class<M> type, Optional<NetworkDirection> direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        add(new Message<>(id, type, Optional.empty(), encoder, decoder, consumer));
    }

    private void add(Message<?> m) {
        if (byId.containsKey(m.id)) {
            throw new IllegalArgumentException(name + ": discriminator " + m.id + " used twice");
        }
        byId.put(m.id, m);
        byType.put(m.type, m);
    }

    /** Client to server: the host names the sending player. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = StandInHost.current().clientSender();
        FriendlyByteBuf buf = encode(message);
        StandInHost.current().toServer(() -> receive(buf, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Server to client: every target player records the message; the host's client handles it if it is that player's. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            player.sentPackets.add(message);
            StandInHost.current().toClient(player, () -> receive(buf, NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    public <M> void reply(M message, NetworkEvent.Context context) {
        if (context.getSender() != null) {
            send(PacketDistributor.PLAYER.with(context::getSender), message);
        } else {
            sendToServer(message);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.id);
        m.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        // An unknown discriminator throws here; Forge logs it and drops the message.
        Message<M> m = (Message<M>) byId.get((int) buf.readUnsignedByte());
        if (m.direction.isPresent() && m.direction.get() != direction) {
            System.err.println("[" + name + "] dropped " + m.type.getSimpleName() + ": registered for " + m.direction.get() + ", received " + direction);
            return;
        }
        M message = m.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.consumer.accept(message, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> { };
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * Stored as is; Forge wraps it to enqueue the work and mark the packet handled, which
         * nothing here does.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs a decoder and a consumer");
            }
            channel.add(new Message<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
