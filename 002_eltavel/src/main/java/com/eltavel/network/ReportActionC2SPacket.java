package com.eltavel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Клиент → сервер: действие над тикетом репорта.
 */
@SuppressWarnings("null")
public record ReportActionC2SPacket(int action, int ticketId, String text, String extra) {

    /**
     * Text may be up to 1000 characters, as the report form allows, and extra up to 64, and both
     * caps are applied when writing and reading.
     */
    private static final int MAX_TEXT_LENGTH = 1000;
    private static final int MAX_EXTRA_LENGTH = 64;

    public static void encode(ReportActionC2SPacket p, FriendlyByteBuf buf) {
        // The action and ticket id are written in that order, and decode reads them back in that
        // same order.
        buf.m_130130_(p.action);
        buf.m_130130_(p.ticketId);
        // A null text or extra is sent as an empty string, so on the server null arrives as "".
        buf.m_130072_(p.text == null ? "" : p.text, MAX_TEXT_LENGTH);
        buf.m_130072_(p.extra == null ? "" : p.extra, MAX_EXTRA_LENGTH);
    }

    public static ReportActionC2SPacket decode(FriendlyByteBuf buf) {
        return new ReportActionC2SPacket(
            buf.m_130242_(), buf.m_130242_(),
            buf.m_130136_(MAX_TEXT_LENGTH), buf.m_130136_(MAX_EXTRA_LENGTH)
        );
    }

    public static void handle(ReportActionC2SPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The meaning of the action code is decided in FLPVNetwork.handleServerPacket.
        c.enqueueWork(() -> FLPVNetwork.handleServerPacket(p, c));
        c.setPacketHandled(true);
    }
}
