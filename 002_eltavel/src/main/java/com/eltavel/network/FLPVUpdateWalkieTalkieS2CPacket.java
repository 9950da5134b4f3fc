package com.eltavel.network;

import com.eltavel.client.gui.screen.WalkieTalkieScreen;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: the walkie-talkie stack as the server now has it, after an update request.
 */
public record FLPVUpdateWalkieTalkieS2CPacket(ItemStack stack) {
    /**
     * The stack is the only field, so decode reads just this one value back.
     */
    public static void encode(FLPVUpdateWalkieTalkieS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130055_(pkt.stack);
    }

    public static FLPVUpdateWalkieTalkieS2CPacket decode(FriendlyByteBuf buf) {
        return new FLPVUpdateWalkieTalkieS2CPacket(buf.m_130267_());
    }

    /**
     * The open walkie-talkie screen takes the new tag and copies it into the held item as well.
     */
    public static void handle(FLPVUpdateWalkieTalkieS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> {
            WalkieTalkieScreen screen = WalkieTalkieScreen.getInstance();
            // With no walkie-talkie screen open, the update is dropped. Nothing else on the client
            // takes the stack from this packet.
            if (screen != null) screen.updateButtons(pkt.stack);
        }));
        ctx.get().setPacketHandled(true);
    }
}
