/*
 * Server-side purchase of a case, elite status or a patch, paid in coins from the player's stored
 * user data. For an authenticated sender it looks up the price for caseType and deducts it if the
 * player can afford it. It then grants the item or status, saves and resyncs the user data, and
 * replies with an FLPVPurchaseResultPacket marking success or failure. An absent or
 * unauthenticated sender gets no reply.
 */
package com.eltavel.network;

import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVUserDataManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> Server: player requests purchase of a case/patch.
 */
@SuppressWarnings("null")
public record PurchaseCasePacket(int caseType) {
    public static void encode(PurchaseCasePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.caseType);
    }

    public static PurchaseCasePacket decode(FriendlyByteBuf buf) {
        return new PurchaseCasePacket(buf.readInt());
    }

    public static void handle(PurchaseCasePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null && FLPVAuthStorage.isAuthenticated(player.m_20148_())) {
                int cType = packet.caseType;
                // Price table: 0→50, 1→70, 2→15, 3→25, 4→40, 5→500, 6→100, and any other number
                // costs 999999. For example, caseType 9 fails unless the player holds at least
                // 999999 coins.
                int price = cType == 0 ? 50 : cType == 1 ? 70 : cType == 2 ? 15 : cType == 3 ? 25
                        : cType == 4 ? 40 : cType == 5 ? 500 : cType == 6 ? 100 : 999999;

                FLPVUserDataManager.UserData userData = FLPVUserDataManager
                        .getUserData(player.m_20148_(), player.m_36316_().getName());

                // Coins are deducted only after this check passes. With 60 coins a type-1 purchase
                // (70) leaves the balance at 60 and sends a failure result.
                if (userData.coins >= price) {
                    userData.coins -= price;

                    if (cType == 5) {
                        // Type 5 records elite status in two places, the in-memory
                        // FLPVKits.ELITE_PLAYERS collection and the persisted userData.elite flag.
                        FLPVKits.ELITE_PLAYERS.add(player.m_20148_());
                        userData.elite = true;
                    } else if (cType == 6) {
                        // Patch: CLASSIFIED rarity, group = +1 count
                        boolean stacked = false;
                        // Patches stack: the first inventory entry with the same name and type
                        // gets its count raised, and a new entry with count 1 is added only if no
                        // such entry exists.
                        for (FLPVUserDataManager.ItemData item : userData.inventory) {
                            if (item.name.equals("Патч USA") && item.type.equals("Патч")) {
                                item.count++;
                                stacked = true;
                                break;
                            }
                        }
                        if (!stacked) {
                            userData.inventory.add(new FLPVUserDataManager.ItemData(
                                    "Патч USA", "CLASSIFIED", "Патч", "american_flag_patch", null, 1));
                        }
                    } else {
                        String itemName;
                        String rarity;
                        if (cType == 0) {
                            itemName = "Кейс со скинами";
                            rarity = "COVERT";
                        } else if (cType == 1) {
                            itemName = "Кейс с ножами";
                            rarity = "COVERT";
                        } else if (cType == 2) {
                            itemName = "Кейс с обвесами";
                            rarity = "UNCOMMON";
                        } else if (cType == 3) {
                            itemName = "ОБВЕСЫ НА ТЕХНИКУ";
                            rarity = "CLASSIFIED";
                        } else {
                            itemName = "Кейс с доп. оружием";
                            rarity = "COVERT";
                        }

                        // Stack containers as "Контейнер" type
                        boolean stacked = false;
                        // Containers stack by name under the "Контейнер" type the same way patches
                        // do, so buying the same case twice gives one entry with count 2.
                        for (FLPVUserDataManager.ItemData item : userData.inventory) {
                            if (item.name.equals(itemName) && item.type.equals("Контейнер")) {
                                item.count++;
                                stacked = true;
                                break;
                            }
                        }
                        if (!stacked) {
                            userData.inventory.add(new FLPVUserDataManager.ItemData(
                                    itemName, rarity, "Контейнер", null, null, 1));
                        }
                    }

                    // saveUserData is called before triggerSync and before the result packet, so
                    // the client hears of success only after the change has been handed off for
                    // saving.
                    FLPVUserDataManager.saveUserData(
                            player.m_36316_().getName(), userData);
                    FLPVUserDataManager.triggerSync(player);

                    FLPVNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new FLPVPurchaseResultPacket(cType, true));
                } else {
                    FLPVNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new FLPVPurchaseResultPacket(cType, false));
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
