/*
 * Lets a player change the walkie-talkie in their hand. The packet can flip its activation flag,
 * flip its mute flag and set a new frequency, and all of these are stored in the item stack's tag.
 * On the server the stack is found with WalkieTalkieUtil.getWalkieTalkieInHand, and after the
 * edits the whole stack is sent back to the same player in an FLPVUpdateWalkieTalkieS2CPacket.
 */
package com.eltavel.network;

import com.eltavel.FLPVSoundEvents;
import com.eltavel.WalkieTalkieUtil;
import com.eltavel.item.WalkieTalkieItem;
import com.eltavel.server.FLPVAuthStorage;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → Server: Update walkie-talkie state (toggle activate/mute, set frequency).
 */
public record FLPVUpdateWalkieTalkiePacket(boolean toggleActivate, boolean toggleMute, double newFrequency) {
    public static void encode(FLPVUpdateWalkieTalkiePacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.toggleActivate);
        buf.writeBoolean(pkt.toggleMute);
        buf.writeDouble(pkt.newFrequency);
    }

    public static FLPVUpdateWalkieTalkiePacket decode(FriendlyByteBuf buf) {
        return new FLPVUpdateWalkieTalkiePacket(buf.readBoolean(), buf.readBoolean(), buf.readDouble());
    }

    public static void handle(FLPVUpdateWalkieTalkiePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                return;
            }

            ItemStack stack = WalkieTalkieUtil.getWalkieTalkieInHand(player);
            // The stack must exist, must hold a WalkieTalkieItem and must pass m_41782_ before its
            // tag is read; otherwise nothing changes and no reply is sent.
            if (stack == null || !(stack.m_41720_() instanceof WalkieTalkieItem) || !stack.m_41782_()) return;
            CompoundTag nbt = stack.m_41783_();
            boolean activate = nbt.m_128471_("walkietalkie.activate");
            boolean mute = nbt.m_128471_("walkietalkie.mute");

            // The two toggles are independent, so a packet can flip activation and mute together.
            if (pkt.toggleActivate) {
                activate = !activate;
                stack.m_41783_().m_128379_("walkietalkie.activate", activate);
                // The sound plays only when activation flips. It plays the on sound when the flag
                // is now true and the off sound otherwise, at the player's position with volume
                // 0.5 and pitch 1.0.
                WalkieTalkieUtil.playLocalWalkieTalkieSound(
                    player.m_9236_(),
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    activate ? FLPVSoundEvents.ON_SOUND_EVENT.get() : FLPVSoundEvents.OFF_SOUND_EVENT.get(),
                    SoundSource.PLAYERS,
                    0.5f,
                    1.0f
                );
            }
            if (pkt.toggleMute) {
                mute = !mute;
                stack.m_41783_().m_128379_("walkietalkie.mute", mute);
            }
            // An out-of-range or non-finite frequency is ignored, and the stored one stays.
            if (validFrequency(pkt.newFrequency)) {
                stack.m_41783_().m_128347_("walkietalkie.frequency", pkt.newFrequency);
            }
            // The reply is sent on every path past the stack check, even when the packet changed
            // nothing.
            FLPVNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new FLPVUpdateWalkieTalkieS2CPacket(stack)
            );
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean validFrequency(double frequency) {
        // The range check is the same as in FLPVUpdateSpeakerPacket: finite values from 400.0 to
        // 500.0, both ends included.
        return Double.isFinite(frequency) && frequency >= 400.0d && frequency <= 500.0d;
    }
}
