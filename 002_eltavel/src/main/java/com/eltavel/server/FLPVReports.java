/*
 * Keeps support tickets in memory: players open them and admins answer, claim, close and act on
 * them. Players go through openForPlayer and playerSubmit. Admins go through the admin* methods,
 * and each of those returns early unless isAdmin passes. After a change, the player's client is
 * refreshed through sendPlayer and every online admin's client through broadcastAdmins, each with
 * a ReportSyncS2CPacket built from copies of the ticket messages. Ticket status moves from 0
 * (pending) to 1 (active) to 2 (closed), and tick must run regularly so that closed tickets are
 * removed once their deleteAtMs passes.
 */
package com.eltavel.server;

import com.eltavel.data.ReportData;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.ReportSyncS2CPacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FLPVReports {
    /**
     * Per-player gap between creating new tickets, measured from LAST_REPORT; it is checked only
     * when the player has no open ticket.
     */
    public static final long COOLDOWN_MS = 60_000L;
    /**
     * One hour (3,600,000 ms), matching the hour stated in the mute chat messages.
     */
    public static final long MUTE_MS = 60L * 60L * 1000L;
    // закрытый тикет удаляется через 5 минут (5*60*1000)
    public static final long CLOSE_DELETE_MS = 5L * 60L * 1000L;

    private FLPVReports() {}

    /**
     * Mutable state of one ticket; messages collects both the player's and the admins' lines in
     * arrival order, and adminUuid and adminName are filled in when an admin claims it.
     */
    public static final class Report {
        public final int id;
        public final UUID playerUuid;
        public final String playerName;
        /**
         * Set only when the ticket is created; later submits to the same ticket do not change it.
         */
        public String violatorNick = "";
        public final List<ReportData.Msg> messages = new ArrayList<>();
        // 0 pending, 1 active, 2 closed
        public int status = 0;
        public UUID adminUuid = null;
        public String adminName = "";
        /**
         * Shown to admins through formatDate in the ticket list.
         */
        public final long createdMs = System.currentTimeMillis();
        // когда удалить (>0 только после закрытия)
        public long deleteAtMs = 0;
        Report(int id, UUID playerUuid, String playerName) {
            this.id = id; this.playerUuid = playerUuid; this.playerName = playerName;
        }
    }

    /**
     * Keyed by ticket id; a player has at most one non-closed ticket here, because playerSubmit
     * creates one only when openReportOf finds none.
     */
    private static final Map<Integer, Report> REPORTS = new ConcurrentHashMap<>();
    /**
     * The first ticket is #1000, and ids are not reused after closed tickets are deleted.
     */
    private static int nextId = 1000;
    /**
     * Time each player last created a ticket, used for the cooldown check and for the cooldown end
     * sent to the client.
     */
    private static final Map<UUID, Long> LAST_REPORT = new ConcurrentHashMap<>();
    /**
     * Mute expiry times; entries are never removed here, and an expired one just compares as
     * earlier than now.
     */
    private static final Map<UUID, Long> MUTED_UNTIL = new ConcurrentHashMap<>();
    /**
     * Ticket id each admin last picked; it can still point to a ticket that tick has since
     * removed.
     */
    private static final Map<UUID, Integer> ADMIN_SELECTED = new ConcurrentHashMap<>();
    /**
     * Game type an admin had before adminSurveil switched them to spectator.
     */
    private static final Map<UUID, Integer> SURVEIL_PREV_GM = new ConcurrentHashMap<>();

    /**
     * False for null; otherwise the result of m_20310_(2).
     */
    public static boolean isAdmin(ServerPlayer p) { return p != null && p.m_20310_(2); }

    /**
     * Linear scan that returns the player's first non-closed ticket, or null when they have none.
     */
    private static Report openReportOf(UUID uuid) {
        for (Report r : REPORTS.values()) if (r.playerUuid.equals(uuid) && r.status != 2) return r;
        return null;
    }

    /**
     * A muted player gets only a chat message, with the remaining time rounded up: 90 s left gives
     * 90000/60000 + 1 = 2 min. Otherwise the UI opens with their open ticket, or with none, which
     * makes sendPlayer include a cooldown end.
     */
    public static void openForPlayer(ServerPlayer player) {
        Long m = MUTED_UNTIL.get(player.m_20148_());
        if (m != null && m > System.currentTimeMillis()) {
            long min = (m - System.currentTimeMillis()) / 60000L + 1;
            player.m_213846_(Component.m_237113_("§cВаши обращения заглушены ещё на " + min + " мин."));
            return;
        }
        Report r = openReportOf(player.m_20148_());
        sendPlayer(player, r, true);
    }

    public static void openForAdmin(ServerPlayer admin) { sendAdmin(admin, true); }

    public static void playerSubmit(ServerPlayer player, String description, String violator) {
        description = sanitize(description);
        violator = sanitize(violator);
        // Text that is empty after sanitizing is dropped with no feedback to the player.
        if (description.isEmpty()) return;
        Long m = MUTED_UNTIL.get(player.m_20148_());
        if (m != null && m > System.currentTimeMillis()) {
            long min = (m - System.currentTimeMillis()) / 60000L + 1;
            player.m_213846_(Component.m_237113_("§cВаши обращения заглушены ещё на " + min + " мин."));
            return;
        }
        Report r = openReportOf(player.m_20148_());
        // The cooldown applies only when a new ticket would be created; with 20 s since the last
        // one, the wait shown is (60000 - 20000)/1000 + 1 = 41 sec.
        if (r == null) {
            long last = LAST_REPORT.getOrDefault(player.m_20148_(), 0L);
            if (System.currentTimeMillis() - last < COOLDOWN_MS) {
                long sec = (COOLDOWN_MS - (System.currentTimeMillis() - last)) / 1000L + 1;
                player.m_213846_(Component.m_237113_("§cНовое обращение можно создать через " + sec + " сек."));
                return;
            }
            r = new Report(nextId++, player.m_20148_(), player.m_36316_().getName());
            r.violatorNick = violator;
            REPORTS.put(r.id, r);
            LAST_REPORT.put(player.m_20148_(), System.currentTimeMillis());
        }
        // The description goes to the existing open ticket or to the one just created, marked as a
        // player message (false).
        r.messages.add(new ReportData.Msg(r.playerName, description, false));
        player.m_213846_(Component.m_237113_("§aОбращение #" + r.id + " отправлено. Ответ администрации придёт в чат."));
        broadcastAdmins();
    }

    /**
     * Only records the choice and refreshes this admin's own view.
     */
    public static void adminSelect(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        ADMIN_SELECTED.put(admin.m_20148_(), ticketId);
        sendAdmin(admin, false);
    }

    public static void adminMessage(ServerPlayer admin, int ticketId, String text) {
        if (!isAdmin(admin)) return;
        Report r = REPORTS.get(ticketId);
        if (r == null || r.status == 2) return;
        text = sanitize(text);
        if (text.isEmpty()) return;
        // The first reply to a pending ticket claims it for the replying admin and tells the
        // player.
        if (r.status == 0) {
            r.adminUuid = admin.m_20148_();
            r.adminName = admin.m_36316_().getName();
            r.status = 1;
            notifyPlayerChat(admin.f_8924_, r, "§aВаше обращение #" + r.id + " взято на обработку администратором " + r.adminName + ".");
        }
        r.messages.add(new ReportData.Msg(admin.m_36316_().getName(), text, true));
        notifyPlayerChat(admin.f_8924_, r, "§e[Обращение #" + r.id + "] §f" + admin.m_36316_().getName() + ": §7" + text);
        // Refreshes the player's ticket UI if they are online, after the chat notice above.
        pushReport(admin.f_8924_, r);
        broadcastAdmins();
    }

    /**
     * Claims the ticket even if another admin already holds it, and also makes it this admin's
     * selection.
     */
    public static void adminTake(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        Report r = REPORTS.get(ticketId);
        if (r == null || r.status == 2) return;
        r.adminUuid = admin.m_20148_();
        r.adminName = admin.m_36316_().getName();
        r.status = 1;
        ADMIN_SELECTED.put(admin.m_20148_(), ticketId);
        notifyPlayerChat(admin.f_8924_, r, "§aВаше обращение #" + r.id + " взято на обработку администратором " + r.adminName + ".");
        broadcastAdmins();
    }

    public static void adminClose(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        Report r = REPORTS.get(ticketId);
        if (r == null) return;
        // After status 2, openReportOf no longer returns this ticket, so the player's next submit
        // starts a new ticket and is subject to the cooldown.
        r.status = 2;
        // помечаем на удаление через CLOSE_DELETE_MS
        r.deleteAtMs = System.currentTimeMillis() + CLOSE_DELETE_MS;
        // Marker message; sendAdmin skips it when it picks the preview text.
        r.messages.add(new ReportData.Msg(admin.m_36316_().getName(), "__closed__", true));
        notifyPlayerChat(admin.f_8924_, r, "§7Администратор " + admin.m_36316_().getName() + " закрыл ваше обращение #" + r.id + ".");
        pushReport(admin.f_8924_, r);
        broadcastAdmins();
    }

    /**
     * The mute targets the ticket author and does not check or change the ticket status.
     */
    public static void adminMute(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        Report r = REPORTS.get(ticketId);
        if (r == null) return;
        MUTED_UNTIL.put(r.playerUuid, System.currentTimeMillis() + MUTE_MS);
        admin.m_213846_(Component.m_237113_("§eИгрок " + r.playerName + " заглушён в обращениях на 1 час."));
        ServerPlayer target = admin.f_8924_.m_6846_().m_11259_(r.playerUuid);
        if (target != null) target.m_213846_(Component.m_237113_("§cВаши обращения заглушены на 1 час за спам."));
    }

    public static void adminTpTo(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        ServerPlayer target = targetOf(admin, ticketId);
        if (target == null) return;
        // Moves the admin to the target's level, position and rotation; adminTpFrom below does the
        // reverse.
        admin.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
    }

    public static void adminTpFrom(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        ServerPlayer target = targetOf(admin, ticketId);
        if (target == null) return;
        target.m_8999_(admin.m_284548_(), admin.m_20185_(), admin.m_20186_(), admin.m_20189_(), admin.m_146908_(), admin.m_146909_());
    }

    public static void adminSurveil(ServerPlayer admin, int ticketId) {
        if (!isAdmin(admin)) return;
        ServerPlayer target = targetOf(admin, ticketId);
        if (target == null) return;
        // The game type is saved before the switch to spectator.
        SURVEIL_PREV_GM.put(admin.m_20148_(), admin.f_8941_.m_9290_().m_46392_());
        admin.m_143403_(GameType.SPECTATOR);
        admin.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
        admin.m_9213_(target);
        admin.m_213846_(Component.m_237113_("§eСлежка за " + target.m_36316_().getName() + ". Смените режим игры, чтобы выйти."));
    }

    /**
     * Resolves the ticket author among online players; an offline author yields null and a chat
     * notice to the admin.
     */
    private static ServerPlayer targetOf(ServerPlayer admin, int ticketId) {
        Report r = REPORTS.get(ticketId);
        if (r == null) return null;
        ServerPlayer p = admin.f_8924_.m_6846_().m_11259_(r.playerUuid);
        if (p == null) admin.m_213846_(Component.m_237113_("§cАвтор обращения '" + r.playerName + "' сейчас не в сети."));
        return p;
    }

    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        boolean changed = false;
        // удаляем закрытые тикеты, у которых deleteAtMs наступил
        for (Report r : new ArrayList<>(REPORTS.values())) {
            if (r.status == 2 && r.deleteAtMs > 0 && now >= r.deleteAtMs) {
                REPORTS.remove(r.id);
                changed = true;
            }
        }
        // Admins are refreshed only when at least one ticket was removed.
        if (changed) broadcastAdmins();
    }

    private static void notifyPlayerChat(MinecraftServer server, Report r, String msg) {
        ServerPlayer p = server.m_6846_().m_11259_(r.playerUuid);
        if (p != null) p.m_213846_(Component.m_237113_(msg));
    }

    private static void pushReport(MinecraftServer server, Report r) {
        ServerPlayer p = server.m_6846_().m_11259_(r.playerUuid);
        if (p != null) sendPlayer(p, r, false);
    }

    public static void broadcastAdmins() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server there is nobody to send to.
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (isAdmin(p)) sendAdmin(p, false);
        }
    }

    private static void sendPlayer(ServerPlayer player, Report r, boolean open) {
        // The packet gets a copy of the message list, and an empty list when there is no ticket.
        List<ReportData.Msg> chat = r == null ? List.of() : new ArrayList<>(r.messages);
        long last = LAST_REPORT.getOrDefault(player.m_20148_(), 0L);
        // A cooldown end is sent only when there is no ticket; for a player who never reported,
        // last is 0, so cdEnd is 60000, far in the past.
        long cdEnd = r == null ? last + COOLDOWN_MS : 0;
        int status = r == null ? -1 : r.status;
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ReportSyncS2CPacket(false, open, r == null ? -1 : r.id, status, cdEnd, List.of(), chat));
    }

    /**
     * Builds the full ticket list for one admin, adds the chat of the selected ticket, and sends
     * both.
     */
    private static void sendAdmin(ServerPlayer admin, boolean open) {
        List<ReportData.Ticket> tickets = new ArrayList<>();
        for (Report r : REPORTS.values()) {
            // первое сообщение для превью
            String firstMsg = "";
            for (ReportData.Msg m : r.messages) { if (!m.text().equals("__closed__")) { firstMsg = m.text(); break; } }
            tickets.add(new ReportData.Ticket(r.id, r.playerName, r.violatorNick, r.status, r.adminName, firstMsg, formatDate(r.createdMs)));
        }
        // Sorted by id, which is also creation order because ids only increase.
        tickets.sort((a, b) -> Integer.compare(a.id(), b.id()));
        // With no stored selection, the lowest id is used; a stored id for a removed ticket gives
        // an empty chat and status -1.
        int sel = ADMIN_SELECTED.getOrDefault(admin.m_20148_(), tickets.isEmpty() ? -1 : tickets.get(0).id());
        Report selR = REPORTS.get(sel);
        List<ReportData.Msg> chat = selR == null ? List.of() : new ArrayList<>(selR.messages);
        int selStatus = selR == null ? -1 : selR.status;
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> admin),
            new ReportSyncS2CPacket(true, open, sel, selStatus, 0, tickets, chat));
    }

    private static String formatDate(long ms) {
        // Day.month.year and 24-hour time in the server's default time zone.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(ms));
    }

    /**
     * Null becomes empty; section signs are removed before trimming, and the result is cut to 1000
     * characters.
     */
    private static String sanitize(String s) {
        if (s == null) return "";
        s = s.replace("§", "").trim();
        if (s.length() > 1000) s = s.substring(0, 1000);
        return s;
    }
}
