/*
 * Sends the full list of capture points to the client as a count followed by each point's own
 * encoding. On receipt, only a client-side run passes the rebuilt list to
 * FLPVClientData.acceptPoints on the main thread.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.data.CapturePoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FLPVPointsPacket(List<CapturePoint> points) {
    public static void encode(FLPVPointsPacket packet, FriendlyByteBuf buffer) {
        // Each CapturePoint writes itself, so its decode must read back exactly what its encode
        // wrote, or every later point in the list is misread.
        buffer.m_130130_(packet.points.size());
        for (CapturePoint point : packet.points) {
            point.encode(buffer);
        }
    }

    public static FLPVPointsPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<CapturePoint> list = new ArrayList<>(size);
        // Points are added in the order they were sent, so the client's list matches the server's
        // order.
        for (int i = 0; i < size; i++) list.add(CapturePoint.decode(buffer));
        return new FLPVPointsPacket(list);
    }

    public static void handle(FLPVPointsPacket packet, Supplier<NetworkEvent.Context> context) {
        // The client-only runnable keeps FLPVClientData from being touched on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.acceptPoints(packet.points)));
        context.get().setPacketHandled(true);
    }
}
