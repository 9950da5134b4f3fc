/*
 * Sends a player's whole profile to the client: coins, the five stats, the elite flag, the
 * equipped item names and the inventory entries. encode writes the scalars first, then each list
 * as an int count followed by its entries. decode reads them back in the same order and turns
 * empty patch and knife ids back into null. On the client's main thread, handle stores the scalars
 * in FLPVClientData and passes both lists to FLPVTitleScreen.syncInventoryFromServer.
 */
package com.eltavel.network;

import com.eltavel.client.FLPVClientData;
import com.eltavel.client.FLPVTitleScreen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: syncs the player's coins, stats, equipped items and full inventory list.
 */
public record FLPVSyncUserDataPacket(
        int coins,
        int level,
        int kills,
        int deaths,
        int wins,
        int playtimeSeconds,
        boolean elite,
        List<String> equippedItems,
        List<ItemData> inventory
) {
    /** Simple serialisable inventory entry. */
    public record ItemData(String name, String rarity, String type, String patchId, String knifeId, int count, int durationDays) {}

    // ── Encoding ──────────────────────────────────────────────────────────

    public static void encode(FLPVSyncUserDataPacket msg, FriendlyByteBuf buf) {
        // The scalar order (coins, level, kills, deaths, wins, playtime, elite) has to match the
        // reads at the top of decode.
        buf.writeInt(msg.coins());
        buf.writeInt(msg.level());
        buf.writeInt(msg.kills());
        buf.writeInt(msg.deaths());
        buf.writeInt(msg.wins());
        buf.writeInt(msg.playtimeSeconds());
        buf.writeBoolean(msg.elite());

        // equipped
        buf.writeInt(msg.equippedItems().size());
        // A null equipped entry is written as "". decode keeps that "" as it is and does not turn
        // it back into null.
        for (String eq : msg.equippedItems()) buf.m_130070_(eq == null ? "" : eq);

        // inventory
        buf.writeInt(msg.inventory().size());
        // Each entry is written as five strings and then two ints. Null name and type become "",
        // while a null rarity becomes "COMMON".
        for (ItemData item : msg.inventory()) {
            buf.m_130070_(item.name()   == null ? "" : item.name());
            buf.m_130070_(item.rarity() == null ? "COMMON" : item.rarity());
            buf.m_130070_(item.type()   == null ? "" : item.type());
            // An empty id and a null id are both written as "". For example, patchId null and
            // patchId "" both arrive as null after decode.
            buf.m_130070_(item.patchId() == null ? "" : item.patchId());
            buf.m_130070_(item.knifeId() == null ? "" : item.knifeId());
            buf.writeInt(item.count());
            buf.writeInt(item.durationDays());
        }
    }

    // ── Decoding ──────────────────────────────────────────────────────────

    public static FLPVSyncUserDataPacket decode(FriendlyByteBuf buf) {
        int coins   = buf.readInt();
        int level   = buf.readInt();
        int kills   = buf.readInt();
        int deaths  = buf.readInt();
        int wins    = buf.readInt();
        int playtimeSeconds = buf.readInt();
        boolean elite = buf.readBoolean();

        // The count is read as a plain int with no upper bound, and it decides how many strings
        // the loop below reads.
        int eqSize = buf.readInt();
        List<String> equippedItems = new ArrayList<>();
        for (int i = 0; i < eqSize; i++) equippedItems.add(buf.m_130277_());

        int invSize = buf.readInt();
        List<ItemData> inventory = new ArrayList<>();
        for (int i = 0; i < invSize; i++) {
            String name   = buf.m_130277_();
            String rarity = buf.m_130277_();
            String type   = buf.m_130277_();
            String patch  = buf.m_130277_();
            String knife  = buf.m_130277_();
            // Only the patch and knife ids get this "" to null step. A name or type that was null
            // comes back as "".
            if (patch.isEmpty()) patch = null;
            if (knife.isEmpty()) knife = null;
            int count     = buf.readInt();
            int duration  = buf.readInt();
            inventory.add(new ItemData(name, rarity, type, patch, knife, count, duration));
        }

        return new FLPVSyncUserDataPacket(coins, level, kills, deaths, wins, playtimeSeconds, elite, equippedItems, inventory);
    }

    // ── Client handler ────────────────────────────────────────────────────

    public static void handle(FLPVSyncUserDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Setting the scalars before the inventory call means the title screen sees the new coins
        // and elite flag while it rebuilds the inventory.
        context.enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> {
            FLPVClientData.coins = msg.coins();
            FLPVClientData.clientLevel = msg.level();
            FLPVClientData.clientKills = msg.kills();
            FLPVClientData.clientDeaths = msg.deaths();
            FLPVClientData.clientWins = msg.wins();
            FLPVClientData.clientPlaytimeSeconds = msg.playtimeSeconds();
            FLPVClientData.hasElite = msg.elite();
            FLPVTitleScreen.syncInventoryFromServer(msg.equippedItems(), msg.inventory());
        }));
        context.setPacketHandled(true);
    }
}
