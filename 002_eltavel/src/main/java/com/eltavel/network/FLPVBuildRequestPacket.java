/*
 * Sends a build request from the client: location key, structure ordinal, an optional world
 * position and rotation, and an optional tent block position. Missing parts are shown by marker
 * values: NaN coordinates mean no position, and a tent Y of NO_TENT_Y means no tent. encode always
 * writes every field, while decode accepts shorter payloads and fills the gaps with those markers
 * through the shorter constructors. The server handler checks auth and ordinal, requires a tent,
 * then either places at the given point and replies with FLPVBuildResultPacket, or buys through
 * the tent with no reply sent from here.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVStructures;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVBuild;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record FLPVBuildRequestPacket(String locationKey, int structureOrdinal,
        double x, double y, double z, float rotation,
        int tentX, int tentY, int tentZ) {
    private static final int MAX_LOCATION_KEY_LENGTH = 24;
    /**
     * Marks a missing tent position; a real tent at this Y could not be told apart from no tent.
     */
    private static final int NO_TENT_Y = Integer.MIN_VALUE;

    /** Конструктор без координат и позиции палатки (старый формат). */
    public FLPVBuildRequestPacket(String locationKey, int structureOrdinal) {
        // NaN coordinates send handle down the tent-purchase branch, but the NO_TENT_Y marker
        // means handle first rejects this form with a "tent not found" result.
        this(locationKey, structureOrdinal, Double.NaN, Double.NaN, Double.NaN, 0f,
                0, NO_TENT_Y, 0);
    }

    /** Конструктор без позиции палатки. */
    public FLPVBuildRequestPacket(String locationKey, int structureOrdinal,
            double x, double y, double z, float rotation) {
        this(locationKey, structureOrdinal, x, y, z, rotation, 0, NO_TENT_Y, 0);
    }

    public boolean hasTentPos() {
        return tentY != NO_TENT_Y;
    }

    public static void encode(FLPVBuildRequestPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.locationKey, MAX_LOCATION_KEY_LENGTH);
        buffer.m_130130_(packet.structureOrdinal);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.rotation);
        buffer.writeInt(packet.tentX);
        buffer.writeInt(packet.tentY);
        buffer.writeInt(packet.tentZ);
    }

    public static FLPVBuildRequestPacket decode(FriendlyByteBuf buffer) {
        String locationKey = buffer.m_130136_(MAX_LOCATION_KEY_LENGTH);
        int structureOrdinal = buffer.m_130242_();
        // Старый формат: без координат и поворота
        if (buffer.readableBytes() < 8 * 3 + 4) {
            return new FLPVBuildRequestPacket(locationKey, structureOrdinal);
        }

        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        float rotation = buffer.readFloat();

        // Формат без позиции палатки
        if (buffer.readableBytes() < 4 * 3) {
            return new FLPVBuildRequestPacket(locationKey, structureOrdinal,
                    x, y, z, rotation);
        }

        return new FLPVBuildRequestPacket(locationKey, structureOrdinal,
                x, y, z, rotation,
                buffer.readInt(), buffer.readInt(), buffer.readInt());
    }

    public static void handle(FLPVBuildRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !FLPVAuthStorage.isAuthenticated(player.m_20148_())) return;
            FLPVStructures[] structures = FLPVStructures.values();
            // The ordinal comes from the client, so it is bounds-checked against FLPVStructures
            // before indexing, and a bad value is dropped silently.
            if (packet.structureOrdinal < 0 || packet.structureOrdinal >= structures.length) return;
            FLPVStructures structure = structures[packet.structureOrdinal];
            // Each build path below needs the tent, so a request without one gets an immediate
            // failure reply.
            if (!packet.hasTentPos()) {
                sendResult(player, new FLPVBuildResultPacket(false, packet.structureOrdinal,
                        "Палатка строительства не найдена."));
                return;
            }
            BlockPos tentPos = new BlockPos(packet.tentX, packet.tentY, packet.tentZ);
            // С конечными координатами — размещение в указанной точке, иначе покупка через палатку
            if (Double.isFinite(packet.x) && Double.isFinite(packet.y) && Double.isFinite(packet.z)) {
                FLPVBuild.PlacementResult result = FLPVBuild.purchaseAndPlace(player, packet.locationKey,
                        structure, packet.x, packet.y, packet.z, packet.rotation, tentPos);
                sendResult(player, new FLPVBuildResultPacket(result.success(), packet.structureOrdinal, result.message()));
            } else {
                FLPVBuild.purchaseFromTent(player, packet.locationKey, structure, tentPos);
            }
        });
        ctx.setPacketHandled(true);
    }

    private static void sendResult(ServerPlayer player, FLPVBuildResultPacket result) {
        // The result goes only to the requesting player.
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), result);
    }
}
