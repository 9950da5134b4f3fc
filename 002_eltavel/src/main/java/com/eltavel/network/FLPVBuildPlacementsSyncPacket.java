package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a batch of placed structures; with replace set the client first drops every
 * structure it holds. Each entry uses the layout of FLPVBuildPlacedPacket.
 */
public record FLPVBuildPlacementsSyncPacket(boolean replace, List<FLPVBuildPlacedPacket> placements) {
    public static void encode(FLPVBuildPlacementsSyncPacket packet, FriendlyByteBuf buffer) {
        // Layout is the replace flag, then the entry count, then each entry in
        // FLPVBuildPlacedPacket's layout. Decode reads them in this order.
        buffer.writeBoolean(packet.replace);
        buffer.m_130130_(packet.placements.size());
        for (FLPVBuildPlacedPacket placed : packet.placements) FLPVBuildPlacedPacket.encode(placed, buffer);
    }

    public static FLPVBuildPlacementsSyncPacket decode(FriendlyByteBuf buffer) {
        boolean replace = buffer.readBoolean();
        int size = buffer.m_130242_();
        // With replace set and no entries, the client ends up holding no structures.
        List<FLPVBuildPlacedPacket> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(FLPVBuildPlacedPacket.decode(buffer));
        return new FLPVBuildPlacementsSyncPacket(replace, list);
    }

    public static void handle(FLPVBuildPlacementsSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The conversion runs inside the queued work, on the main thread, and the whole batch is
        // handed over at once.
        ctx.enqueueWork(() -> {
            // Converted the same way FLPVBuildPlacedPacket converts its single entry.
            List<FLPVClientData.PlacedStructure> structures = new ArrayList<>(packet.placements.size());
            for (FLPVBuildPlacedPacket p : packet.placements) {
                structures.add(new FLPVClientData.PlacedStructure(p.id(), p.structureOrdinal(), p.x(), p.y(), p.z(),
                        p.rotationQuarter(), p.constructionProgress()));
            }
            // One call for the whole batch, so the replace flag is applied once, before any of
            // these entries are added.
            FLPVClientData.syncPlacedStructures(packet.replace, structures);
        });
        ctx.setPacketHandled(true);
    }
}
