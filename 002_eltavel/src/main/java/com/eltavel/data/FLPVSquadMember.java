package com.eltavel.data;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One squad member's name, leader flag and local flag, written and read in the same fixed order.
 */
public record FLPVSquadMember(String name, boolean leader, boolean local) {

    public void encode(FriendlyByteBuf buf) {
        // Null names are replaced by an empty string before writing.
        buf.m_130070_(name == null ? "" : name);
        buf.writeBoolean(leader);
        buf.writeBoolean(local);
    }

    public static FLPVSquadMember decode(FriendlyByteBuf buf) {
        return new FLPVSquadMember(buf.m_130277_(), buf.readBoolean(), buf.readBoolean());
    }
}
