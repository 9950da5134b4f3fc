/*
 * Server-to-client message carrying the whole marker and line state at once. It is written as two
 * count-prefixed lists, markers first and lines second. The client receives both lists together in
 * a single FLPVClientData.syncMarkersAndLines call on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Сервер → клиент: полное состояние всех маркеров и линий миникарты.
 */
public record MarkersSyncPacket(List<MapMarker> markers, List<MapLine> lines) {

    public static void encode(MarkersSyncPacket pkt, FriendlyByteBuf buf) {
        // Each list is preceded by its size, so the reader knows where markers end and lines
        // begin; an empty list is sent as a zero count and decodes to an empty list.
        buf.m_130130_(pkt.markers.size());
        for (MapMarker m : pkt.markers) m.encode(buf);
        buf.m_130130_(pkt.lines.size());
        for (MapLine l : pkt.lines) l.encode(buf);
    }

    public static MarkersSyncPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<MapMarker> markers = new ArrayList<>(n);
        for (int i = 0; i < n; i++) markers.add(MapMarker.decode(buf));
        int m = buf.m_130242_();
        List<MapLine> lines = new ArrayList<>(m);
        for (int i = 0; i < m; i++) lines.add(MapLine.decode(buf));
        return new MarkersSyncPacket(markers, lines);
    }

    public static void handle(MarkersSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> FLPVClientData.syncMarkersAndLines(pkt.markers, pkt.lines));
        ctx.get().setPacketHandled(true);
    }
}
