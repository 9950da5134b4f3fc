package com.eltavel.data;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One squad as listed to other players, with a joinability check and network encoding.
 */
public record FLPVSquadSummary(String leaderName, int members, int maxMembers, boolean closed, String customName) {

    /**
     * Joinable only when open and below capacity, so a squad with 9 of 9 members is not joinable.
     */
    public boolean joinable() {
        return !closed && members < maxMembers;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(leaderName == null ? "" : leaderName);
        buf.m_130130_(members);
        buf.m_130130_(maxMembers);
        buf.writeBoolean(closed);
        buf.m_130070_(customName == null ? "" : customName);
    }

    public static FLPVSquadSummary decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow encode's write order.
        return new FLPVSquadSummary(buf.m_130277_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.m_130277_());
    }
}
