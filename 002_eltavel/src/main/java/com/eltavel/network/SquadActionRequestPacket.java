package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Action is sent by ordinal, so reordering or inserting constants changes the meaning of existing
 * ids.
 */
public record SquadActionRequestPacket(Action action, String targetName) {
    private static final int MAX_TARGET_NAME_LENGTH = 32;

    public enum Action {
        CREATE,
        JOIN,
        LEAVE,
        CLOSE,
        KICK,
        TRANSFER,
        RENAME;

        /**
         * Any out-of-range id maps to CREATE instead of failing.
         */
        public static Action byId(int id) {
            Action[] values = values();
            return id >= 0 && id < values.length ? values[id] : CREATE;
        }
    }

    public static void encode(SquadActionRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeByte(packet.action.ordinal());
        // A null target is sent as an empty string; names over 32 chars fail to encode.
        buf.m_130072_(packet.targetName == null ? "" : packet.targetName, MAX_TARGET_NAME_LENGTH);
    }

    public static SquadActionRequestPacket decode(FriendlyByteBuf buf) {
        return new SquadActionRequestPacket(Action.byId(buf.readByte()), buf.m_130136_(MAX_TARGET_NAME_LENGTH));
    }

    public static void handle(SquadActionRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> FLPVNetwork.handleServerPacket(packet, ctx));
        ctx.setPacketHandled(true);
    }
}
