package com.eltavel.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Carries a player's own squad state plus summaries of other squads for network transfer. The
 * compact constructor copies both lists and replaces nulls, so the query methods and encode
 * iterate without null checks. encode writes each list as a count followed by its entries, and
 * decode reads them back in that order. Each member and summary encodes itself.
 */
public record FLPVSquadSnapshot(List<FLPVSquadMember> members, int maxMembers, boolean closed,
                                List<FLPVSquadSummary> availableSquads, String customName) {

    public FLPVSquadSnapshot {
        members = members == null ? List.of() : List.copyOf(members);
        availableSquads = availableSquads == null ? List.of() : List.copyOf(availableSquads);
        customName = customName == null ? "" : customName;
    }

    public static FLPVSquadSnapshot empty() {
        // 9 is the member cap an empty snapshot reports.
        return new FLPVSquadSnapshot(List.of(), 9, false, List.of(), "");
    }

    public boolean hasSquad() {
        return !members.isEmpty();
    }

    /**
     * Returns the leader flag of the first member marked local, or false when no member is local.
     */
    public boolean localLeader() {
        for (FLPVSquadMember member : members) {
            if (member.local()) {
                return member.leader();
            }
        }
        return false;
    }

    /**
     * Name of the first member flagged leader, or an empty string when there is none.
     */
    public String leaderName() {
        for (FLPVSquadMember member : members) {
            if (member.leader()) {
                return member.name();
            }
        }
        return "";
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(members.size());
        for (FLPVSquadMember member : members) {
            member.encode(buf);
        }
        buf.m_130130_(maxMembers);
        buf.writeBoolean(closed);
        buf.m_130130_(availableSquads.size());
        for (FLPVSquadSummary summary : availableSquads) {
            summary.encode(buf);
        }
        buf.m_130070_(customName);
    }

    public static FLPVSquadSnapshot decode(FriendlyByteBuf buf) {
        // Each count is read before its entries, mirroring encode; changing the order on either
        // side breaks the other.
        int count = buf.m_130242_();
        List<FLPVSquadMember> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            members.add(FLPVSquadMember.decode(buf));
        }
        int maxMembers = buf.m_130242_();
        boolean closed = buf.readBoolean();
        int availableCount = buf.m_130242_();
        List<FLPVSquadSummary> available = new ArrayList<>(availableCount);
        for (int i = 0; i < availableCount; i++) {
            available.add(FLPVSquadSummary.decode(buf));
        }
        String customName = buf.m_130277_();
        return new FLPVSquadSnapshot(members, maxMembers, closed, available, customName);
    }

    /**
     * A custom name is trimmed, upper-cased and cut to 14 characters: 3 and " alpha " give ОТРЯД 3
     * (ALPHA), while a blank name gives just ОТРЯД 3.
     */
    public static String formatSquadName(int squadNum, String customName) {
        if (customName == null || customName.trim().isEmpty()) {
            return "ОТРЯД " + squadNum;
        }
        String clean = customName.trim().toUpperCase();
        if (clean.length() > 14) clean = clean.substring(0, 14);
        return "ОТРЯД " + squadNum + " (" + clean + ")";
    }
}
