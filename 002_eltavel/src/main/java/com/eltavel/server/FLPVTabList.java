/*
 * Keeps each player in one of six scoreboard teams and sends all players a shared tab-list header
 * and footer. The team is chosen from the player's FLPVTeam and from m_20310_(2), which selects
 * the admin variant. applyTeam, removePlayer and resetTeams only set a pending-refresh flag. tick
 * turns that flag, or a periodic count, into sendToAll. sendToAll creates any missing teams,
 * re-applies every player's team via FLPVTeams.teamOf, then sends one packet to each player.
 */
package com.eltavel.server;

import com.eltavel.data.FLPVTeam;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Team-colored player names + Frontline tab-list header/footer.
 */
public final class FLPVTabList {

    /**
     * Number of tick calls between unrequested refreshes.
     */
    private static final int REFRESH_TICKS = 100;

    /**
     * All six names start with "0" and contain "_flpv", which is the pattern removePlayer checks
     * before removing a player from their team.
     */
    private static final String ADMIN_BLUE_TEAM = "00_flpva_b";
    private static final String ADMIN_RED_TEAM  = "00_flpva_r";
    private static final String ADMIN_NONE_TEAM = "00_flpva_n";
    private static final String BLUE_TEAM       = "01_flpv_b";
    private static final String RED_TEAM        = "02_flpv_r";
    private static final String NONE_TEAM       = "03_flpv_n";

    /**
     * Static state shared by all callers. It is reset by every send, whether or not that send was
     * requested.
     */
    private static int tickCounter = 0;
    private static boolean updateRequested = false;

    private FLPVTabList() {}

    /** Request a tab-list refresh on the next tick. */
    public static void requestUpdate() {
        updateRequested = true;
    }

    /** Apply team and colored name for a specific player. */
    public static void applyTeam(ServerPlayer player, FLPVTeam team) {
        Scoreboard sb = player.m_36329_();
        ensureTeams(sb);

        String scoreboardName = player.m_6302_();

        // Each side, including NONE, has a plain team and an admin team; m_20310_(2) picks between
        // them.
        String targetTeamName;
        if (team == FLPVTeam.BLUE) {
            targetTeamName = player.m_20310_(2) ? ADMIN_BLUE_TEAM : BLUE_TEAM;
        } else if (team == FLPVTeam.RED) {
            targetTeamName = player.m_20310_(2) ? ADMIN_RED_TEAM : RED_TEAM;
        } else {
            targetTeamName = player.m_20310_(2) ? ADMIN_NONE_TEAM : NONE_TEAM;
        }

        PlayerTeam targetTeam = sb.m_83489_(targetTeamName);
        // Moving the player and requesting a refresh only when the team actually changes stops
        // repeated calls from sendToAll from forcing a send on every tick.
        if (sb.m_83500_(scoreboardName) != targetTeam) {
            sb.m_6546_(scoreboardName, targetTeam);
            requestUpdate();
        }
    }

    /** Remove player from the FLPV scoreboard teams (e.g. on disconnect). */
    public static void removePlayer(ServerPlayer player) {
        Scoreboard sb = player.m_36329_();
        PlayerTeam currentTeam = sb.m_83500_(player.m_6302_());
        // Only teams matching this class's naming pattern are left. A player in another team keeps
        // it, but a refresh is still requested.
        if (currentTeam != null && currentTeam.m_5758_().startsWith("0") && currentTeam.m_5758_().contains("_flpv")) {
            sb.m_6519_(player.m_6302_(), currentTeam);
        }
        requestUpdate();
    }

    /** Call from server tick event to periodically refresh header/footer. */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        
        // When a refresh is pending, the increment is skipped by short-circuiting. Otherwise the
        // 100th consecutive call reaches REFRESH_TICKS and triggers a send. The flag is cleared
        // before sendToAll, so a team change made during that send sets it again and causes
        // another send on the next tick.
        if (updateRequested || ++tickCounter >= REFRESH_TICKS) {
            tickCounter = 0;
            updateRequested = false;
            sendToAll(server);
        }
    }

    /** Send tab-list header/footer to all players. */
    public static void sendToAll(MinecraftServer server) {
        ensureTeams(server.m_129896_());

        Component header = createHeader();
        Component footer = createFooter(server);
        // One packet is built and reused for every player, so all players see the same online
        // count.
        ClientboundTabListPacket pkt = new ClientboundTabListPacket(header, footer);
        
        // Each player's team is re-applied before the packet goes out, so team membership follows
        // the current value of FLPVTeams.teamOf.
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            applyTeam(sp, FLPVTeams.teamOf(sp));
            sp.f_8906_.m_9829_(pkt);
        }
    }

    /** Send to single player. */
    public static void sendTo(ServerPlayer player) {
        applyTeam(player, FLPVTeams.teamOf(player));
        player.f_8906_.m_9829_(new ClientboundTabListPacket(
            createHeader(),
            createFooter(player.f_8924_)
        ));
    }

    /**
     * Moves every online player to a NONE team; the admin variant is still chosen per player.
     */
    public static void resetTeams(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            applyTeam(sp, FLPVTeam.NONE);
        }
        requestUpdate();
    }

    /**
     * Called on every applyTeam and every send, so prefixes and colours are rewritten each time,
     * not only when a team is created.
     */
    private static void ensureTeams(Scoreboard sb) {
        ensureTeam(sb, ADMIN_BLUE_TEAM, adminPrefix().m_7220_(teamPrefix("\u0421\u0438\u043D\u0438\u0435", ChatFormatting.AQUA)), ChatFormatting.WHITE);
        ensureTeam(sb, ADMIN_RED_TEAM, adminPrefix().m_7220_(teamPrefix("\u041A\u0440\u0430\u0441\u043D\u044B\u0435", ChatFormatting.RED)), ChatFormatting.WHITE);
        ensureTeam(sb, ADMIN_NONE_TEAM, adminPrefix(), ChatFormatting.WHITE);
        
        ensureTeam(sb, BLUE_TEAM, teamPrefix("\u0421\u0438\u043D\u0438\u0435", ChatFormatting.AQUA), ChatFormatting.WHITE);
        ensureTeam(sb, RED_TEAM, teamPrefix("\u041A\u0440\u0430\u0441\u043D\u044B\u0435", ChatFormatting.RED), ChatFormatting.WHITE);
        // The plain NONE team gets an empty prefix and grey colour, unlike the other five, which
        // use white.
        ensureTeam(sb, NONE_TEAM, Component.m_237119_(), ChatFormatting.GRAY);
    }

    private static void ensureTeam(Scoreboard sb, String teamName, Component prefix, ChatFormatting color) {
        PlayerTeam team = sb.m_83489_(teamName);
        // A team is created only when lookup returns null; an existing team is reused, and its
        // settings are overwritten below.
        if (team == null) team = sb.m_83492_(teamName);
        team.m_83360_(prefix);
        team.m_83351_(color);
    }

    /**
     * Builds "[" + label + "] ", with dark-grey brackets and the label bold in the given colour.
     */
    private static MutableComponent teamPrefix(String label, ChatFormatting color) {
        MutableComponent c = Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY);
        c.m_7220_(Component.m_237113_(label).m_130944_(color, ChatFormatting.BOLD));
        c.m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        return c;
    }

    private static MutableComponent adminPrefix() {
        MutableComponent c = Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY);
        c.m_7220_(Component.m_237113_("Admin").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        c.m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY));
        return c;
    }

    private static Component createHeader() {
        MutableComponent h = Component.m_237113_("\n").m_7220_(line()).m_7220_(Component.m_237113_("\n"));
        h.m_7220_(Component.m_237113_("Frontline").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
        h.m_7220_(Component.m_237113_("MC").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        h.m_7220_(Component.m_237113_("\n")).m_7220_(line());
        return h;
    }

    private static Component createFooter(MinecraftServer server) {
        // Read when the footer is built, so the counts are only as current as the last send.
        int online = server.m_6846_().m_11309_();
        int max = server.m_6846_().m_11310_();
        
        // The footer repeats the header's layout: a blank line, a divider, the text lines, then a
        // closing divider.
        MutableComponent f = Component.m_237113_("\n").m_7220_(line());
        f.m_7220_(Component.m_237113_("\n\u041E\u043D\u043B\u0430\u0439\u043D: ").m_130940_(ChatFormatting.GRAY));
        f.m_7220_(Component.m_237113_(String.valueOf(online)).m_130940_(ChatFormatting.WHITE));
        f.m_7220_(Component.m_237113_("/").m_130940_(ChatFormatting.DARK_GRAY));
        f.m_7220_(Component.m_237113_(String.valueOf(max)).m_130940_(ChatFormatting.WHITE));
        f.m_7220_(Component.m_237113_("\n\u0421\u043F\u0430\u0441\u0438\u0431\u043E \u0437\u0430 \u0438\u0433\u0440\u0443!").m_130940_(ChatFormatting.DARK_RED));
        f.m_7220_(Component.m_237113_("\n")).m_7220_(line());
        return f;
    }

    private static MutableComponent line() {
        // Fresh component per call because the result is appended to other components.
        return Component.m_237113_("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501").m_130940_(ChatFormatting.DARK_GRAY);
    }
}
