package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the full list of team bases, replacing the client's copy.
 */
public record BasesSyncPacket(List<MapBase> bases) {
    public static void encode(BasesSyncPacket packet, FriendlyByteBuf buf) {
        // The count goes first, then each base in list order. Decode reads the same sequence, so
        // both must change together.
        buf.m_130130_(packet.bases.size());
        for (MapBase base : packet.bases) base.encode(buf);
    }

    public static BasesSyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // The count read from the buffer sizes the list. A count of zero gives an empty list,
        // which still replaces the client's copy.
        List<MapBase> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(MapBase.decode(buf));
        return new BasesSyncPacket(list);
    }

    public static void handle(BasesSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        // Runs on the main thread and only on the client, where FLPVClientData exists.
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.syncBases(packet.bases)));
        context.get().setPacketHandled(true);
    }
}
