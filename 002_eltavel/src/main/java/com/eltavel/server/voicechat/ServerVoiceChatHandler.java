package com.eltavel.server.voicechat;

import com.eltavel.FLPVSoundEvents;
import com.eltavel.WalkieTalkieUtil;
import com.eltavel.WalkieTalkieVoiceChatPlugin;
import com.eltavel.block.entity.SpeakerBlockEntity;
import com.eltavel.config.WalkieTalkieFrequencyManager;
import com.eltavel.item.WalkieTalkieItem;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVUpdateSenderDistancePacket;
import com.eltavel.server.FLPVTeams;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * Walkie-talkie transmission over Simple Voice Chat. A player talking with a switched-on
 * walkie-talkie in hand is heard by every player carrying a switched-on, unmuted walkie-talkie on
 * the same frequency within range. Players standing next to a receiver hear it through a
 * channel on the receiver. Switched-on speaker blocks on that frequency within range play it too.
 * Proximity voice is left as it is.
 * The end of a transmission (the "off" sound, flushing the channels) is handled by
 * FLPVServerEvents.onServerTick from LAST_MIC_PACKET.
 */
public final class ServerVoiceChatHandler {

    // Sender UUID -> time (ms) of their last walkie-talkie microphone packet
    public static final Map<UUID, Long> LAST_MIC_PACKET = new ConcurrentHashMap<>();
    // Sender UUID -> players hearing the current transmission
    public static final Map<UUID, Set<UUID>> ACTIVE_RECEIVERS = new ConcurrentHashMap<>();
    // Sender UUID -> speaker blocks playing the current transmission
    public static final Map<UUID, Set<GlobalPos>> ACTIVE_SPEAKERS = new ConcurrentHashMap<>();
    // (Sender UUID, receiver UUID) -> channel that players standing next to the receiver hear that
    // sender's transmission through
    public static final Map<List<UUID>, EntityAudioChannel> LEAK_CHANNELS = new ConcurrentHashMap<>();
    // Speaker position -> the channel it plays through
    private static final Map<GlobalPos, LocationalAudioChannel> SPEAKER_CHANNELS = new ConcurrentHashMap<>();

    /**
     * Frequencies have five decimals; the speaker menu truncates them, so a gap of up to one unit
     * of the fifth decimal still counts as the same frequency.
     */
    private static final double FREQUENCY_TOLERANCE = 0.000015;
    private static final float LEAK_DISTANCE = 8.0f;
    private static final float SPEAKER_DISTANCE = 32.0f;

    private ServerVoiceChatHandler() {
    }

    public static void registerEvents(EventRegistration registration, WalkieTalkieVoiceChatPlugin plugin) {
        registration.registerEvent(VoicechatServerStartedEvent.class, ServerVoiceChatHandler::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, ServerVoiceChatHandler::onMicrophone);
    }

    private static void onServerStarted(VoicechatServerStartedEvent event) {
        WalkieTalkieVoiceChatPlugin.api = event.getVoicechat();
    }

    /**
     * Runs on the voice chat thread: audio is relayed right away, while sounds and FLPV packets
     * for a starting transmission are handed to the server thread.
     */
    private static void onMicrophone(MicrophonePacketEvent event) {
        VoicechatServerApi api = WalkieTalkieVoiceChatPlugin.api;
        VoicechatConnection senderConnection = event.getSenderConnection();
        if (api == null || senderConnection == null || senderConnection.getPlayer() == null) return;
        if (!(senderConnection.getPlayer().getPlayer() instanceof ServerPlayer sender)) return;
        MinecraftServer server = sender.f_8924_;
        ItemStack walkieTalkie = WalkieTalkieUtil.getWalkieTalkieInHand(sender);
        // Only a player holding a switched-on walkie-talkie transmits.
        if (server == null || sender.m_5833_() || !isOn(walkieTalkie)) return;

        byte[] opusData = event.getPacket().getOpusEncodedData();
        if (opusData == null || opusData.length == 0) return;

        UUID senderId = sender.m_20148_();
        // The first packet after a pause starts a transmission: the sender hears the "on" sound.
        if (LAST_MIC_PACKET.put(senderId, System.currentTimeMillis()) == null) {
            server.execute(() -> WalkieTalkieUtil.playLocalWalkieTalkieSound(
                    sender.m_9236_(), sender.m_20185_(), sender.m_20186_(), sender.m_20189_(),
                    FLPVSoundEvents.ON_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.5f, 1.0f));
        }

        StaticSoundPacket staticPacket = event.getPacket().toStaticSoundPacket();
        Set<UUID> receivers = ACTIVE_RECEIVERS.computeIfAbsent(senderId, id -> ConcurrentHashMap.newKeySet());
        for (ServerPlayer receiver : server.m_6846_().m_11314_()) {
            if (!canReceive(sender, walkieTalkie, receiver)) continue;
            UUID receiverId = receiver.m_20148_();
            List<UUID> leakKey = List.of(senderId, receiverId);
            if (receivers.add(receiverId)) {
                // A new leak channel per reception keeps it bound to the receiver's current entity.
                EntityAudioChannel channel = api.createEntityAudioChannel(UUID.randomUUID(), api.fromEntity(receiver));
                if (channel != null) {
                    channel.setDistance(LEAK_DISTANCE);
                    channel.setFilter(player -> !receiverId.equals(player.getUuid()));
                    LEAK_CHANNELS.put(leakKey, channel);
                }
                server.execute(() -> startReception(sender, receiver, channel));
            }
            VoicechatConnection connection = api.getConnectionOf(receiverId);
            if (connection != null) {
                api.sendStaticSoundPacketTo(connection, staticPacket);
            }
            EntityAudioChannel leak = LEAK_CHANNELS.get(leakKey);
            if (leak != null && !leak.isClosed()) {
                leak.send(opusData);
            }
        }

        Level level = sender.m_9236_();
        double frequency = frequencyOf(sender, walkieTalkie);
        double range = rangeOf(walkieTalkie);
        Set<GlobalPos> speakers = ACTIVE_SPEAKERS.computeIfAbsent(senderId, id -> ConcurrentHashMap.newKeySet());
        for (SpeakerBlockEntity speaker : SpeakerBlockEntity.LOADED) {
            if (!speaker.isActivate() || speaker.m_58904_() != level
                    || Math.abs(speaker.getFrequency() - frequency) >= FREQUENCY_TOLERANCE) continue;
            BlockPos pos = speaker.m_58899_();
            double dx = pos.m_123341_() + 0.5 - sender.m_20185_();
            double dy = pos.m_123342_() + 0.5 - sender.m_20186_();
            double dz = pos.m_123343_() + 0.5 - sender.m_20189_();
            double distanceSq = dx * dx + dy * dy + dz * dz;
            if (distanceSq > range * range) continue;
            GlobalPos speakerPos = GlobalPos.m_122643_(level.m_46472_(), pos);
            LocationalAudioChannel channel = SPEAKER_CHANNELS.computeIfAbsent(speakerPos, key -> {
                LocationalAudioChannel created = api.createLocationalAudioChannel(UUID.randomUUID(),
                        api.fromServerLevel(level),
                        api.createPosition(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5));
                if (created != null) {
                    created.setCategory(WalkieTalkieVoiceChatPlugin.SPEAKER_CATEGORY);
                    created.setDistance(SPEAKER_DISTANCE);
                }
                return created;
            });
            if (channel == null) continue;
            if (speakers.add(speakerPos)) {
                server.execute(() -> startSpeaker(level, pos, channel, Math.sqrt(distanceSq)));
            }
            channel.send(opusData);
        }
    }

    /**
     * The receiver hears the "on" sound; the receiver and the players around them learn the
     * distance to the sender, which sets how much static their clients add.
     */
    private static void startReception(ServerPlayer sender, ServerPlayer receiver, EntityAudioChannel leak) {
        double distance = Math.sqrt(sender.m_20280_(receiver));
        WalkieTalkieUtil.playWalkieTalkieSoundToPlayer(receiver,
                FLPVSoundEvents.ON_SOUND_EVENT.get(), SoundSource.PLAYERS, 0.5f, 1.0f);
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> receiver),
                new FLPVUpdateSenderDistancePacket(sender.m_20148_(), distance));
        if (leak != null) {
            FLPVNetwork.CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                            receiver.m_20185_(), receiver.m_20186_(), receiver.m_20189_(), LEAK_DISTANCE,
                            receiver.m_9236_().m_46472_())),
                    new FLPVUpdateSenderDistancePacket(leak.getId(), distance));
        }
    }

    /**
     * The speaker plays the "on" sound and the players around it learn the distance to the sender.
     */
    private static void startSpeaker(Level level, BlockPos pos, LocationalAudioChannel channel, double distance) {
        WalkieTalkieUtil.playLocalWalkieTalkieSound(level,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                FLPVSoundEvents.ON_SOUND_EVENT.get(), SoundSource.RECORDS, 0.5f, 1.0f);
        FLPVNetwork.CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, SPEAKER_DISTANCE,
                        level.m_46472_())),
                new FLPVUpdateSenderDistancePacket(channel.getId(), distance));
    }

    /**
     * True when the sender holds a switched-on walkie-talkie and the receiver, another player in
     * the same level within walkie-talkie range, carries a switched-on, unmuted one on the same
     * frequency.
     */
    public static boolean canReceiveTransmission(ServerPlayer sender, ServerPlayer receiver) {
        if (sender == null || sender.m_5833_()) return false;
        ItemStack walkieTalkie = WalkieTalkieUtil.getWalkieTalkieInHand(sender);
        return isOn(walkieTalkie) && canReceive(sender, walkieTalkie, receiver);
    }

    private static boolean canReceive(ServerPlayer sender, ItemStack walkieTalkie, ServerPlayer receiver) {
        if (receiver == null || receiver == sender || receiver.m_5833_()) return false;
        if (sender.m_9236_() != receiver.m_9236_()) return false;
        double range = rangeOf(walkieTalkie);
        if (sender.m_20280_(receiver) > range * range) return false;
        double frequency = frequencyOf(sender, walkieTalkie);
        for (int i = 0; i < receiver.m_150109_().m_6643_(); i++) {
            ItemStack stack = receiver.m_150109_().m_8020_(i);
            if (isOn(stack) && !stack.m_41783_().m_128471_("walkietalkie.mute")
                    && Math.abs(frequencyOf(receiver, stack) - frequency) < FREQUENCY_TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOn(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof WalkieTalkieItem && stack.m_41782_()
                && stack.m_41783_().m_128471_("walkietalkie.activate");
    }

    private static double rangeOf(ItemStack stack) {
        return ((WalkieTalkieItem) stack.m_41720_()).getRange();
    }

    /**
     * A walkie-talkie with no stored frequency is on its owner's team frequency, as the
     * walkie-talkie screen shows it.
     */
    private static double frequencyOf(ServerPlayer owner, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        double frequency = tag.m_128459_("walkietalkie.frequency");
        return frequency > 0 ? frequency : WalkieTalkieFrequencyManager.getTeamFrequency(FLPVTeams.teamOf(owner));
    }
}
