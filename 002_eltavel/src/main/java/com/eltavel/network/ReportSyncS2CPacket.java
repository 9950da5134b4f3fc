package com.eltavel.network;

import com.eltavel.client.FLPVReportData;
import com.eltavel.data.ReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ReportSyncS2CPacket(boolean admin, boolean open, int activeTicket, int activeStatus,
                                  long cooldownEnd, List<ReportData.Ticket> tickets, List<ReportData.Msg> chat) {

    /**
     * Field order here must match decode exactly, since nothing on the wire marks where one field
     * ends.
     */
    public static void encode(ReportSyncS2CPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.admin);
        buf.writeBoolean(packet.open);
        buf.writeInt(packet.activeTicket);
        buf.writeInt(packet.activeStatus);
        buf.writeLong(packet.cooldownEnd);
        // Counts go as var-ints, so decode must read them with the matching var-int read, not
        // readInt.
        buf.m_130130_(packet.tickets.size());
        for (ReportData.Ticket ticket : packet.tickets) {
            buf.writeInt(ticket.id());
            buf.m_130070_(ticket.sender());
            // Null optional text fields are sent as empty strings, so after a round trip the
            // client sees "" where the server had null.
            buf.m_130070_(ticket.violator() == null ? "" : ticket.violator());
            buf.m_130130_(ticket.status());
            buf.m_130070_(ticket.adminName() == null ? "" : ticket.adminName());
            buf.m_130070_(ticket.message() == null ? "" : ticket.message());
            buf.m_130070_(ticket.date() == null ? "" : ticket.date());
        }
        // Chat follows the full ticket list; adding a ticket field shifts every chat byte after
        // it.
        buf.m_130130_(packet.chat.size());
        for (ReportData.Msg msg : packet.chat) {
            buf.m_130070_(msg.sender());
            buf.m_130070_(msg.text());
            buf.writeBoolean(msg.fromAdmin());
        }
    }

    public static ReportSyncS2CPacket decode(FriendlyByteBuf buf) {
        boolean admin = buf.readBoolean();
        boolean open = buf.readBoolean();
        int activeTicket = buf.readInt();
        int activeStatus = buf.readInt();
        long cooldownEnd = buf.readLong();
        int ticketCount = buf.m_130242_();
        List<ReportData.Ticket> tickets = new ArrayList<>();
        for (int i = 0; i < ticketCount; i++) {
            tickets.add(new ReportData.Ticket(
                    buf.readInt(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.m_130242_(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.m_130277_()
            ));
        }
        int chatCount = buf.m_130242_();
        List<ReportData.Msg> chat = new ArrayList<>();
        for (int i = 0; i < chatCount; i++) {
            chat.add(new ReportData.Msg(buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
        }
        return new ReportSyncS2CPacket(admin, open, activeTicket, activeStatus, cooldownEnd, tickets, chat);
    }

    /**
     * The packet is marked handled at once; the client store update runs later on the main thread.
     */
    public static void handle(ReportSyncS2CPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> FLPVReportData.handleSync(packet));
        context.setPacketHandled(true);
    }
}
