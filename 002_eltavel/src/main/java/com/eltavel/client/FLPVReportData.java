/*
 * Holds the client's copy of report state and replaces it wholesale on each sync packet, opening
 * the admin or player report screen when the packet asks. The scalar fields are volatile for
 * readers on other threads. The lists are cleared and refilled under the class lock, so a
 * consistent read of them also needs that lock.
 */
package com.eltavel.client;

import com.eltavel.FLPV;
import com.eltavel.data.ReportData;
import com.eltavel.network.ReportSyncS2CPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side report state, updated from report sync packets.
 */
public final class FLPVReportData {
    private FLPVReportData() {}

    public static volatile boolean admin = false;
    public static volatile int activeTicket = -1;
    public static volatile int activeStatus = -1;
    public static volatile long cooldownEnd = 0;

    public static final List<ReportData.Ticket> tickets = new ArrayList<>();
    public static final List<ReportData.Msg> chat = new ArrayList<>();

    public static synchronized void handleSync(ReportSyncS2CPacket pkt) {
        try {
            admin = pkt.admin();
            activeTicket = pkt.activeTicket();
            activeStatus = pkt.activeStatus();
            cooldownEnd = pkt.cooldownEnd();

            tickets.clear();
            tickets.addAll(pkt.tickets());

            chat.clear();
            chat.addAll(pkt.chat());

            Minecraft mc = Minecraft.m_91087_();
            // The choice of screen uses the admin flag just set from this same packet.
            if (pkt.open()) {
                mc.m_91152_(admin ? new FLPVAdminReportScreen() : new FLPVPlayerReportScreen());
            }
        } catch (Throwable t) {
            FLPV.LOGGER.error("FrontPole: failed to handle report sync / open report screen", t);
        }
    }
}
