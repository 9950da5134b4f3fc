/*
 * Server-to-client reply describing the item a case roll produced: names, rarity, type, optional
 * patch and knife IDs, a duration in days and the case name. On the client the fields go to
 * FLPVTitleScreen.handleOpenCaseResponse, guarded so that this call only happens on the client
 * dist.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVTitleScreen;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: reply with the dropped item information.
 */
@SuppressWarnings("null")
public record OpenCaseResponsePacket(String rolledItemName, String rarityName, String typeName, String patchId,
        String knifeId, int durationDays, String caseName) {
    public static void encode(OpenCaseResponsePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.rolledItemName());
        buf.m_130070_(packet.rarityName());
        buf.m_130070_(packet.typeName());
        // Null patch and knife IDs are written as empty strings, and decode turns empty strings
        // back into null, so an empty ID and a missing one arrive the same way.
        buf.m_130070_(packet.patchId() != null ? packet.patchId() : "");
        buf.m_130070_(packet.knifeId() != null ? packet.knifeId() : "");
        buf.writeInt(packet.durationDays);
        buf.m_130070_(packet.caseName);
    }

    public static OpenCaseResponsePacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130277_();
        String rarity = buf.m_130277_();
        String type = buf.m_130277_();
        String patch = buf.m_130277_();
        if (patch.isEmpty())
            patch = null;
        String knife = buf.m_130277_();
        if (knife.isEmpty())
            knife = null;
        int duration = buf.readInt();
        String caseName = buf.m_130277_();
        return new OpenCaseResponsePacket(name, rarity, type, patch, knife, duration, caseName);
    }

    public static void handle(OpenCaseResponsePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // safeRunWhenOn(Dist.CLIENT) keeps the client-only screen class from being reached on a
        // dedicated server. The lambda is cast to SafeRunnable & Serializable, the form that
        // DistExecutor's safe methods take.
        ctx.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVTitleScreen.handleOpenCaseResponse(
                        packet.rolledItemName, packet.rarityName, packet.typeName, packet.patchId, packet.knifeId,
                        packet.durationDays, packet.caseName)));
        ctx.setPacketHandled(true);
    }
}
