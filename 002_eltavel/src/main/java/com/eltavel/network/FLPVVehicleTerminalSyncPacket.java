package com.eltavel.network;

import com.eltavel.client.FLPVVehicleSpawnMode;
import com.eltavel.server.FLPVVehicleTerminalManager.StockState;
import com.eltavel.server.FLPVVehicleTerminalManager.VehicleConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: one maintenance terminal's vehicle list for a category, its stock and the spawn
 * point with yaw.
 */
public record FLPVVehicleTerminalSyncPacket(long terminalId, String category, List<VehicleConfig> configs,
        List<StockState> stocks, double spawnX, double spawnY, double spawnZ, float spawnYaw) {

    /**
     * The write order here is the wire format and must match decode field for field. Adding a
     * config or stock field means changing encode, decode and the constructor argument order
     * together.
     */
    public static void encode(FLPVVehicleTerminalSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.terminalId);
        buf.m_130070_(text(pkt.category));
        buf.m_130130_(pkt.configs.size());
        for (VehicleConfig cfg : pkt.configs) {
            // The id is a varint, and every string passes through text(), so null fields arrive as
            // "".
            buf.m_130130_(cfg.id);
            buf.m_130070_(text(cfg.side));
            buf.m_130070_(text(cfg.registryName));
            buf.m_130070_(text(cfg.subName));
            buf.m_130070_(text(cfg.displayName));
            buf.m_130070_(text(cfg.minRank));
            buf.writeInt(cfg.spawnCostMS);
            buf.writeInt(cfg.cooldownTicks);
            buf.writeBoolean(cfg.available);
            buf.m_130070_(text(cfg.category));
            buf.writeInt(cfg.maxStock);
        }
        buf.m_130130_(pkt.stocks.size());
        for (StockState stock : pkt.stocks) {
            buf.m_130070_(text(stock.registryName));
            buf.m_130070_(text(stock.subName));
            buf.writeInt(stock.currentStock);
            buf.writeInt(stock.cooldownTicks);
        }
        buf.writeDouble(pkt.spawnX);
        buf.writeDouble(pkt.spawnY);
        buf.writeDouble(pkt.spawnZ);
        buf.writeFloat(pkt.spawnYaw);
    }

    /**
     * Reads in the order encode writes: header, configs, stocks, then the spawn point.
     */
    public static FLPVVehicleTerminalSyncPacket decode(FriendlyByteBuf buf) {
        long terminalId = buf.readLong();
        String category = buf.m_130277_();
        int n = buf.m_130242_();
        List<VehicleConfig> configs = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow the order
            // encode writes. Reordering VehicleConfig's parameters changes the wire format.
            configs.add(new VehicleConfig(buf.m_130242_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                    buf.m_130277_(), buf.readInt()));
        }
        int m = buf.m_130242_();
        List<StockState> stocks = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            stocks.add(new StockState(buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.readInt()));
        }
        // The spawn point and yaw come last, after both lists, just as encode writes them.
        return new FLPVVehicleTerminalSyncPacket(terminalId, category, configs, stocks,
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(FLPVVehicleTerminalSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) () -> FLPVVehicleSpawnMode.handleTerminalSync(pkt)));
        ctx.get().setPacketHandled(true);
    }

    /** A null string is sent as empty, so it decodes as "". */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
