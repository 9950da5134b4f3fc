/*
 * Handles two server-side player requests against stored user data: opening a case item and
 * toggling equipment. handleOpenCase consumes one matching "Контейнер" item and picks a pool from
 * words in the case name. It then rolls an item with a rarity, type and duration, stacks or adds
 * it to the inventory, and saves, syncs and sends the result packet to that player alone.
 * handleEquipItem either unequips an item already equipped, or equips it while evicting older
 * items of the same category beyond a per-category limit; it keeps the knife and patch fields and
 * the shared EQUIPPED_KNIVES and EQUIPPED_PATCHES maps in line with the equipped list.
 * getItemCategory links the two halves by deriving a category from inventory entry types.
 */
package com.eltavel.server;

import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.OpenCaseResponsePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public final class FLPVCaseOpener {
    /**
     * One row of the weighted attachment table; weight is relative, so an entry's chance is its
     * weight over the sum of all weights.
     */
    public static class AttachmentDrop {
        public final String name;
        public final String rarity;
        public final double weight;
        public AttachmentDrop(String name, String rarity, double weight) {
            this.name = name;
            this.rarity = rarity;
            this.weight = weight;
        }
    }

    /**
     * Weights sum to 171 (1 + 5×4 + 7×10 + 4×20), so the single COVERT entry comes up about once
     * in 171 rolls and each UNCOMMON entry about 20 times in 171. List order matters because the
     * roll walks cumulative sums from the top.
     */
    private static final List<AttachmentDrop> ATTACHMENT_DROPS = List.of(
        new AttachmentDrop("Увеличенный магазин 3", "COVERT", 1.0),
        new AttachmentDrop("Прицел ELCAN 4x", "CLASSIFIED", 4.0),
        new AttachmentDrop("Прицел Retro 2x", "CLASSIFIED", 4.0),
        new AttachmentDrop("Глушитель Heknah", "CLASSIFIED", 4.0),
        new AttachmentDrop("Снайперский увел. магазин 3", "CLASSIFIED", 4.0),
        new AttachmentDrop("Дробовой увел. магазин 3", "CLASSIFIED", 4.0),
        new AttachmentDrop("Коллиматор 552", "RARE", 10.0),
        new AttachmentDrop("Коллиматор Coyote", "RARE", 10.0),
        new AttachmentDrop("Глушитель Ursus", "RARE", 10.0),
        new AttachmentDrop("Тактический приклад", "RARE", 10.0),
        new AttachmentDrop("Рукоятка TD", "RARE", 10.0),
        new AttachmentDrop("Рукоятка Осовец (Черная)", "RARE", 10.0),
        new AttachmentDrop("Рукоятка SE-5", "RARE", 10.0),
        new AttachmentDrop("Легкий приклад OEM", "UNCOMMON", 20.0),
        new AttachmentDrop("Снайперский увел. магазин 2", "UNCOMMON", 20.0),
        new AttachmentDrop("Дробовой увел. магазин 2", "UNCOMMON", 20.0),
        new AttachmentDrop("Увеличенный магазин 2", "UNCOMMON", 20.0)
    );

    private FLPVCaseOpener() {
    }

    /**
     * Name pools; handleOpenCase chooses one from substrings of the case name.
     */
    private static final List<String> WEAPON_POOL = Arrays.asList(
            "AWP | История о драконе", "M4A4 | Вой", "AK-47 | Вулкан", "Deagle | Пламя", "USP-S | Подтвержденное убийство", "Glock-18 | Градиент"
    );
    private static final List<String> KNIFE_POOL = Arrays.asList(
            "Стилет", "Штык-нож", "Нож-бабочка", "Скелетный нож", "Керамбит", "Тактический нож", "Нож CSS", "Тычковые ножи"
    );
    private static final List<String> VEHICLE_POOL = Arrays.asList(
            "Броня БМД", "Бревно самовытаскивания", "Кустарная защита БМД", "Маскировочная сеть", "Мангал"
    );
    /**
     * Index 0 is reached only by the separate 3% roll for "доп" cases, because the regular roll
     * there draws indices 1 to 4.
     */
    private static final List<String> SECONDARY_POOL = Arrays.asList(
            "РПО-А Шмель", "М72 LAW", "РПГ-27", "РПГ-26", "РПГ-18"
    );
    /**
     * Chosen as the pool for any case name matching no key word, but the attachment branch below
     * sets the final name from ATTACHMENT_DROPS.
     */
    private static final List<String> ATTACHMENT_POOL = Arrays.asList(
            "Прицел ELCAN 4x", "Прицел Retro 2x", "Коллиматор 552", "Коллиматор Coyote", "Глушитель Heknah", "Глушитель Ursus", "Легкий приклад OEM", "Тактический приклад", "Рукоятка TD", "Рукоятка Осовец (Черная)", "Рукоятка SE-5", "Снайперский увел. магазин 2", "Дробовой увел. магазин 2", "Увеличенный магазин 2",
            "Снайперский увел. магазин 3", "Дробовой увел. магазин 3", "Увеличенный магазин 3"
    );

    /**
     * Maps a KNIFE_POOL display name to the id stored on the item and sent in the packet; any
     * other name yields null.
     */
    private static String getKnifeIdByName(String name) {
        if ("Стилет".equals(name)) return "stiletto";
        if ("Штык-нож".equals(name)) return "bayonet";
        if ("Нож-бабочка".equals(name)) return "butterfly";
        if ("Скелетный нож".equals(name)) return "skeleton";
        if ("Керамбит".equals(name)) return "karambit";
        if ("Тактический нож".equals(name)) return "tactical";
        if ("Нож CSS".equals(name)) return "css";
        if ("Тычковые ножи".equals(name)) return "push";
        return null;
    }

    /**
     * Does nothing and sends no packet when the player holds no "Контейнер" item named caseName,
     * or when its count is not positive. Only the first matching inventory entry is used.
     */
    public static void handleOpenCase(ServerPlayer player, String caseName) {
        FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
        FLPVUserDataManager.ItemData caseItem = null;
        for (FLPVUserDataManager.ItemData item : userData.inventory) {
            if (item.name.equals(caseName) && item.type.equals("Контейнер")) {
                caseItem = item;
                break;
            }
        }
        if (caseItem != null && caseItem.count > 0) {
            // One case is taken before the roll: a stack of 3 drops to 2, while a stack of 1 is
            // removed from the inventory entirely.
            if (caseItem.count > 1) {
                caseItem.count--;
            } else {
                userData.inventory.remove(caseItem);
            }

            List<String> pool;
            // Checks run in this order, so a name with several key words takes the first match;
            // "технику" is matched case-insensitively, the others are not.
            if (caseName.contains("скинами")) {
                pool = WEAPON_POOL;
            } else if (caseName.contains("ножами")) {
                // Knives already held with type "Нож" are left out to avoid repeats; once all
                // eight are owned, the full pool is used again.
                List<String> availableKnives = new ArrayList<>();
                for (String knife : KNIFE_POOL) {
                    boolean owned = false;
                    for (FLPVUserDataManager.ItemData invItem : userData.inventory) {
                        if (invItem.name.equals(knife) && invItem.type.equals("Нож")) {
                            owned = true;
                            break;
                        }
                    }
                    if (!owned) {
                        availableKnives.add(knife);
                    }
                }
                if (availableKnives.isEmpty()) {
                    pool = KNIFE_POOL;
                } else {
                    pool = availableKnives;
                }
            } else if (caseName.toLowerCase().contains("технику")) {
                // A vehicle item stays rollable until the counts of all its "Тех. обвес" stacks
                // add up to 2; for example, stacks of 1 and 1 exclude it. If all five reach 2, the
                // whole pool returns.
                List<String> availableVeh = new ArrayList<>();
                for (String veh : VEHICLE_POOL) {
                    int countOwned = 0;
                    for (FLPVUserDataManager.ItemData invItem : userData.inventory) {
                        if (invItem.name.equals(veh) && invItem.type.equals("Тех. обвес")) {
                            countOwned += invItem.count;
                        }
                    }
                    if (countOwned < 2) {
                        availableVeh.add(veh);
                    }
                }
                if (availableVeh.isEmpty()) {
                    pool = VEHICLE_POOL;
                } else {
                    pool = availableVeh;
                }
            } else if (caseName.contains("доп") || caseName.contains("оружием")) {
                pool = SECONDARY_POOL;
            } else {
                pool = ATTACHMENT_POOL;
            }

            // Defaults for the roll; duration stays -1 for knife and vehicle drops, since only the
            // other branches set it.
            String rolledItemName = "";
            String rarityName = "COMMON";
            String typeName = "Обвес";
            String knifeId = null;
            int duration = -1;

            // Checked apart from the pool choice: any "доп" name uses these fixed odds, where a
            // value below 3.0 out of 100 gives "РПО-А Шмель" as COVERT and the rest a CLASSIFIED
            // pick.
            if (caseName.contains("доп")) {
                typeName = "Огнестрельное";
                double rand = Math.random() * 100.0;
                if (rand < 3.0) {
                    rolledItemName = "РПО-А Шмель";
                    rarityName = "COVERT";
                } else {
                    // idx is 1 to 4, always in range for the five-entry SECONDARY_POOL; the
                    // pool.get(1) fallback covers a smaller pool.
                    int idx = 1 + (int)(Math.random() * 4);
                    rolledItemName = idx < pool.size() ? pool.get(idx) : pool.get(1);
                    rarityName = "CLASSIFIED";
                }
                // Duration here is 7 to 14 days inclusive.
                duration = 7 + (int)(Math.random() * 8);
            } else {
                // Uniform pick over the chosen pool; Math.random() stays below 1, so idx stays
                // below pool.size().
                int idx = (int)(Math.random() * pool.size());
                rolledItemName = pool.get(idx);

                if (caseName.contains("ножами")) {
                    typeName = "Нож";
                    rarityName = "COVERT";
                    knifeId = getKnifeIdByName(rolledItemName);
                } else if (caseName.toLowerCase().contains("технику")) {
                    typeName = "Тех. обвес";
                    if (rolledItemName.equals("Броня БМД") || rolledItemName.equals("Кустарная защита БМД")) {
                        rarityName = "COVERT";
                    } else if (rolledItemName.equals("Бревно самовытаскивания") || rolledItemName.equals("Маскировочная сеть")) {
                        rarityName = "CLASSIFIED";
                    } else {
                        rarityName = "COMMON";
                    }
                } else if (caseName.contains("оружием") || caseName.contains("скинами")) {
                    typeName = "Огнестрельное";
                    if (rolledItemName.contains("История") || rolledItemName.contains("Вой")) {
                        rarityName = "COVERT"; duration = 60;
                    } else if (rolledItemName.contains("Вулкан")) {
                        rarityName = "CLASSIFIED"; duration = 21;
                    } else if (rolledItemName.contains("Пламя")) {
                        rarityName = "CLASSIFIED"; duration = 14;
                    } else {
                        rarityName = "UNCOMMON"; duration = 7;
                    }
                } else {
                    typeName = "Обвес";
                    // Recomputed on each roll; 171 with the current table.
                    double totalWeight = 0.0;
                    for (AttachmentDrop drop : ATTACHMENT_DROPS) {
                        totalWeight += drop.weight;
                    }
                    
                    // Weighted roll over the attachment drop table
                    double rand = Math.random() * totalWeight;
                    double currentSum = 0.0;
                    // The last entry is the default in case no cumulative sum reaches rand.
                    AttachmentDrop selectedDrop = ATTACHMENT_DROPS.get(ATTACHMENT_DROPS.size() - 1);
                    
                    // Trace: rand 23.0 passes sums 1, 5, 9, 13, 17 and 21, then stops at 31,
                    // selecting "Коллиматор 552"; with <=, a rand exactly on a boundary picks the
                    // earlier entry.
                    for (AttachmentDrop drop : ATTACHMENT_DROPS) {
                        currentSum += drop.weight;
                        if (rand <= currentSum) {
                            selectedDrop = drop;
                            break;
                        }
                    }
                    
                    rolledItemName = selectedDrop.name;
                    rarityName = selectedDrop.rarity;
                    // Attachment duration is 7 to 31 days inclusive.
                    duration = 7 + (int)(Math.random() * 25);
                }
            }

            // Stacks only onto an entry with the same name, type and duration; rarity is not
            // compared, so the same weapon at 14 and at 7 days stays in separate entries.
            // Otherwise a new entry is added with the rolled rarity and knifeId.
            boolean stacked = false;
            for (FLPVUserDataManager.ItemData invItem : userData.inventory) {
                if (invItem.name.equals(rolledItemName) && invItem.type.equals(typeName) && invItem.durationDays == duration) {
                    invItem.count++;
                    stacked = true;
                    break;
                }
            }
            if (!stacked) {
                userData.inventory.add(new FLPVUserDataManager.ItemData(rolledItemName, rarityName, typeName, null, knifeId, 1, duration));
            }

            // Saved and synced before the packet, so stored state already holds the drop when the
            // player is told of it.
            FLPVUserDataManager.saveUserData(player.m_36316_().getName(), userData);
            FLPVUserDataManager.triggerSync(player);

            FLPVNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenCaseResponsePacket(rolledItemName, rarityName, typeName, null, knifeId, duration, caseName)
            );
        }
    }

    /**
     * Name-based launcher test: lowercases with Locale.ROOT and checks four substrings, so "М72
     * LAW" matches on "law"; null gives false.
     */
    public static boolean isSecondaryWeapon(String name) {
        if (name == null) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("рпо") || lower.contains("шмель") || lower.contains("law") || lower.contains("рпг");
    }

    /**
     * Returns the category of the first inventory entry named itemName whose type is known,
     * skipping entries of other types. Gives "unknown" when none match or the item is no longer
     * held. "Перчатки" share the knife category, and weapons split into secondary or primary by
     * isSecondaryWeapon.
     */
    private static String getItemCategory(String itemName, FLPVUserDataManager.UserData userData) {
        for (FLPVUserDataManager.ItemData it : userData.inventory) {
            if (it.name.equals(itemName)) {
                String type = it.type;
                boolean isWeapon = type.equals("Огнестрельное") || type.equals("Снайперская винтовка");
                if (isWeapon) {
                    if (isSecondaryWeapon(itemName)) return "secondary";
                    return "primary";
                }
                if (type.equals("Нож") || type.equals("Перчатки")) return "knife";
                if (type.equals("Обвес")) return "attachment";
                if (type.equals("Патч")) return "patch";
                if (type.equals("Тех. обвес")) return "vehicle_att";
            }
        }
        return "unknown";
    }

    /**
     * Refused with a chat message while the round state is RUNNING or ENDED. Otherwise acts as a
     * toggle: an equipped item is removed and an unequipped one is added.
     */
    public static void handleEquipItem(ServerPlayer player, String itemName) {
        FLPVServerEvents.GameState state = FLPVServerEvents.getGameState();
        if (state == FLPVServerEvents.GameState.RUNNING || state == FLPVServerEvents.GameState.ENDED) {
            player.m_213846_(Component.m_237113_("§cНельзя менять снаряжение во время активного раунда!"));
            return;
        }

        FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
        
        FLPVUserDataManager.ItemData targetItem = null;
        for (FLPVUserDataManager.ItemData item : userData.inventory) {
            if (item.name.equals(itemName)) {
                targetItem = item;
                break;
            }
        }
        // Items not held, or in no known category, return without saving.
        if (targetItem == null) return;

        String targetCategory = getItemCategory(itemName, userData);
        if ("unknown".equals(targetCategory)) return;

        int currentEquippedCount = 0;
        for (String eq : userData.equippedItems) {
            if (eq.equals(itemName)) currentEquippedCount++;
        }

        int totalOwnedCount = 0;
        for (FLPVUserDataManager.ItemData item : userData.inventory) {
            if (item.name.equals(itemName)) totalOwnedCount += item.count;
        }

        // Vehicle attachments may be equipped twice. With 3 owned and 1 equipped, 1 is below both
        // 2 and 3, so a second copy is added, and the next call at 2 equipped unequips. Other
        // categories unequip at 1, and an owned count of 0 always takes the unequip path.
        boolean shouldUnequip = false;
        if ("vehicle_att".equals(targetCategory)) {
            if (currentEquippedCount >= 2 || currentEquippedCount >= totalOwnedCount) {
                shouldUnequip = true;
            }
        } else {
            if (currentEquippedCount >= 1 || currentEquippedCount >= totalOwnedCount) {
                shouldUnequip = true;
            }
        }

        if (shouldUnequip) {
            // Every occurrence is removed, so a vehicle item equipped twice is fully unequipped.
            userData.equippedItems.removeIf(itemName::equals);
            // Knife and patch also live in dedicated fields and shared maps keyed by player, so
            // these are cleared together with the list.
            if ("knife".equals(targetCategory)) {
                userData.equippedKnife = "";
                FLPVServerEvents.EQUIPPED_KNIVES.remove(player.m_20148_());
            } else if ("patch".equals(targetCategory)) {
                userData.equippedPatch = "";
                FLPVServerEvents.EQUIPPED_PATCHES.remove(player.m_20148_());
            }
        } else {
            // Per-category slots: 4 attachments, 2 secondaries, 4 vehicle slots (a doubled item
            // counts twice), and 1 for every other category.
            int maxLimit = 1;
            if ("attachment".equals(targetCategory)) {
                maxLimit = 4;
            } else if ("secondary".equals(targetCategory)) {
                maxLimit = 2;
            } else if ("vehicle_att".equals(targetCategory)) {
                maxLimit = 4;
            } else if ("patch".equals(targetCategory)) {
                maxLimit = 1;
            } else if ("knife".equals(targetCategory)) {
                maxLimit = 1;
            } else if ("primary".equals(targetCategory)) {
                maxLimit = 1;
            }

            // Built in equippedItems order, so the earliest entries are evicted first; entries
            // whose inventory items are gone resolve to "unknown" and never count toward the
            // limit.
            List<String> categoryEquipped = new ArrayList<>();
            for (String eq : userData.equippedItems) {
                if (getItemCategory(eq, userData).equals(targetCategory)) categoryEquipped.add(eq);
            }

            // Evicts until one slot is free; for example, with 4 attachments equipped the first is
            // removed and the new one becomes the fourth. remove(oldest) drops one occurrence, so
            // a doubled vehicle item loses one copy per pass.
            while (categoryEquipped.size() >= maxLimit) {
                String oldest = categoryEquipped.remove(0);
                userData.equippedItems.remove(oldest);
                if ("knife".equals(targetCategory)) {
                    userData.equippedKnife = "";
                    FLPVServerEvents.EQUIPPED_KNIVES.remove(player.m_20148_());
                } else if ("patch".equals(targetCategory)) {
                    userData.equippedPatch = "";
                    FLPVServerEvents.EQUIPPED_PATCHES.remove(player.m_20148_());
                }
            }

            userData.equippedItems.add(itemName);
            // The stored knife or patch id comes from the item found above, or an empty string
            // when it has none, and is mirrored into the shared map.
            if ("knife".equals(targetCategory)) {
                userData.equippedKnife = targetItem.knifeId != null ? targetItem.knifeId : "";
                FLPVServerEvents.EQUIPPED_KNIVES.put(player.m_20148_(), userData.equippedKnife);
            } else if ("patch".equals(targetCategory)) {
                userData.equippedPatch = targetItem.patchId != null ? targetItem.patchId : "";
                FLPVServerEvents.EQUIPPED_PATCHES.put(player.m_20148_(), userData.equippedPatch);
            }
        }

        // Both the equip and unequip paths save and sync.
        FLPVUserDataManager.saveUserData(player.m_36316_().getName(), userData);
        FLPVUserDataManager.triggerSync(player);
    }
}
