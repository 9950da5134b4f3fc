/*
 * Tells a client which team the server confirmed, encoded as one ordinal byte. On receipt the work
 * is queued to the main thread and runs only on the client side, storing the team in
 * FLPVClientData before passing it to FLPVTeamSelectScreen.handleTeamSync.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVTeamSelectScreen;
import com.eltavel.data.FLPVTeam;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: confirms player's team. */
public record TeamSyncPacket(FLPVTeam team) {

    public static void encode(TeamSyncPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.team.ordinal());
    }

    public static TeamSyncPacket decode(FriendlyByteBuf buf) {
        return new TeamSyncPacket(FLPVTeam.byId(buf.readByte()));
    }

    @SuppressWarnings("removal")
    public static void handle(TeamSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> {
            FLPVClientData.syncTeam(packet.team);
            FLPVTeamSelectScreen.handleTeamSync(packet.team);
        }));
        // The packet is marked handled right away, even though the queued task runs later.
        ctx.get().setPacketHandled(true);
    }
}
