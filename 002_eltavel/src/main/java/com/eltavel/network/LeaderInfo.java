/*
 * Snapshot of one leader (UUID, name, x/z position, team and four status values) that travels over
 * the network as a record. decode reads the nine components in exactly the order encode writes
 * them, so adding or reordering a field means changing both methods together.
 */
package com.eltavel.network;

import com.eltavel.data.FLPVTeam;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Информация об одном лидере.
 */
public record LeaderInfo(
    UUID uuid,
    String name,
    double x,
    double z,
    FLPVTeam team,
    boolean inMenu,
    int combatCooldownSecs,
    boolean vehicleFull,
    boolean alive) {
    /**
     * Короткий конструктор: считает игрока живым и незанятым.
     */
    public LeaderInfo(UUID uuid, String name, double x, double z, FLPVTeam team) {
        // Defaults used here are inMenu false, combatCooldownSecs 0, vehicleFull false and alive
        // true.
        this(uuid, name, x, z, team, false, 0, false, true);
    }

    public static LeaderInfo decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        String name = buf.m_130277_();
        double x = buf.readDouble();
        double z = buf.readDouble();
        FLPVTeam team = FLPVTeam.byId(buf.readByte());
        boolean inMenu = buf.readBoolean();
        int combatCooldownSecs = buf.readInt();
        boolean vehicleFull = buf.readBoolean();
        boolean alive = buf.readBoolean();
        return new LeaderInfo(uuid, name, x, z, team, inMenu, combatCooldownSecs, vehicleFull, alive);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(uuid);
        buf.m_130070_(name);
        buf.writeDouble(x);
        buf.writeDouble(z);
        // The team travels as its enum ordinal in one byte, and decode turns it back with
        // FLPVTeam.byId, so reordering FLPVTeam's constants changes what a given byte means.
        buf.writeByte(team.ordinal());
        buf.writeBoolean(inMenu);
        buf.writeInt(combatCooldownSecs);
        buf.writeBoolean(vehicleFull);
        buf.writeBoolean(alive);
    }
}
