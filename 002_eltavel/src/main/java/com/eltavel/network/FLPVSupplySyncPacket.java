package com.eltavel.network;

import com.eltavel.client.FLPVClientData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: every supply pool ("P_<letter>", "BASE_RED", "BASE_BLUE") as {current, max}.
 */
public record FLPVSupplySyncPacket(Map<String, int[]> pools) {
    /**
     * A varint count, then per pool its key and the two ints current and max.
     */
    public static void encode(FLPVSupplySyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.pools.size());
        for (Map.Entry<String, int[]> entry : packet.pools.entrySet()) {
            buf.m_130070_(entry.getKey());
            // Each value array must hold at least two ints, current then max. A shorter array
            // throws here and leaves the buffer half written.
            buf.writeInt(entry.getValue()[0]);
            buf.writeInt(entry.getValue()[1]);
        }
    }

    /**
     * The map is sized from the count that was sent. A count of 0 decodes to an empty map, which
     * still reaches syncSupply.
     */
    public static FLPVSupplySyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<String, int[]> pools = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = buf.m_130277_();
            pools.put(key, new int[]{buf.readInt(), buf.readInt()});
        }
        return new FLPVSupplySyncPacket(pools);
    }

    public static void handle(FLPVSupplySyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVClientData.syncSupply(packet.pools)));
        context.get().setPacketHandled(true);
    }
}
