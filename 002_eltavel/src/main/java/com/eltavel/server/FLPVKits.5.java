package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitSelection;
import com.eltavel.data.FLPVKitsCommon;
import com.eltavel.data.FLPVTeam;
import com.eltavel.server.network.ServerNetworkHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class FLPVKits {
    public record ItemDef(int slot, String id, int count, String nbt) {}

    private static final Map<String, Map<String, List<ItemDef>>> KITS = new LinkedHashMap<>();

    private static Map<String, List<ItemDef>> parseKitFile(Path path) throws IOException {
        Map<String, List<ItemDef>> kitsMap = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        
        String currentRole = null;
        List<ItemDef> currentItems = null;
        
        for (String line : lines) {
            // Blank lines and lines starting with '#' are skipped. Once a role has started, each
            // following '{' line adds an item to it.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            
            // Check for role definition line (e.g., "RoleName:")
            if (line.contains(":")) {
                // The split is at the first colon, so a line like "Role: { slot: 0, ... }" starts
                // the role and its first item together. Item lines contain colons too, but their
                // left part has '{', so they fall through to item parsing.
                int colonIndex = line.indexOf(':');
                String rolePart = line.substring(0, colonIndex).trim();
                String itemPart = line.substring(colonIndex + 1).trim();
                
                // The part before the colon is a role name
                if (!rolePart.contains("{")) {
                    if (itemPart.startsWith("{") || itemPart.isEmpty()) {
                        // Role line with item on same line or empty
                        currentRole = rolePart;
                        currentItems = new ArrayList<>();
                        // A repeated role name replaces the earlier list, so the last block with
                        // that name wins.
                        kitsMap.put(currentRole, currentItems);
                        
                        // Parse item if present on same line
                        if (!itemPart.isEmpty()) {
                            ItemDef item = parseItemLine(itemPart);
                            if (item != null) {
                                currentItems.add(item);
                            }
                        }
                        continue;
                    }
                }
            } else if (!line.startsWith("{")) {
                // Role line without colon (e.g., "КОМАНДИР")
                // Any non-empty, non-comment line without colon that is not an item is treated as a role
                currentRole = line;
                currentItems = new ArrayList<>();
                kitsMap.put(currentRole, currentItems);
                continue;
            }
            
            // Parse item lines
            if (line.startsWith("{") && currentRole != null && currentItems != null) {
                ItemDef item = parseItemLine(line);
                if (item != null) {
                    currentItems.add(item);
                }
            }
        }
        
        return kitsMap;
    }
    
    private static ItemDef parseItemLine(String line) {
        // Парсим строку вида: { slot: 0, id: "modid:item", count: 1 } или с nbt
        int slot = -1;
        String id = null;
        int count = 1;
        String nbtStr = null;
        
        // Извлекаем slot
        Pattern slotPattern = Pattern.compile("slot:\\s*(\\d+)");
        Matcher slotMatcher = slotPattern.matcher(line);
        if (slotMatcher.find()) {
            slot = Integer.parseInt(slotMatcher.group(1));
        }
        
        // Извлекаем id
        Pattern idPattern = Pattern.compile("id:\\s*\"([^\"]+)\"");
        Matcher idMatcher = idPattern.matcher(line);
        if (idMatcher.find()) {
            id = idMatcher.group(1);
        }
        
        // Извлекаем count
        Pattern countPattern = Pattern.compile("count:\\s*(\\d+)");
        Matcher countMatcher = countPattern.matcher(line);
        if (countMatcher.find()) {
            count = Integer.parseInt(countMatcher.group(1));
        }
        
        // Извлекаем nbt (может быть в одинарных кавычках с вложенными скобками)
        int nbtIndex = line.indexOf("nbt:");
        if (nbtIndex != -1) {
            nbtStr = extractQuotedNbt(line, nbtIndex);
        }
        
        if (id != null && slot >= 0) {
            return new ItemDef(slot, id, count, nbtStr);
        }
        
        return null;
    }

    private static String extractQuotedNbt(String line, int nbtIndex) {
        // The nbt value runs from the first single quote after "nbt:" to the last single quote on
        // the line, so nested quotes or braces inside the NBT survive. Returns null when there is
        // no opening quote or no later closing quote.
        int quoteStart = line.indexOf('\'', nbtIndex);
        if (quoteStart < 0) {
            return null;
        }
        int quoteEnd = line.lastIndexOf('\'');
        if (quoteEnd <= quoteStart) {
            return null;
        }
        return line.substring(quoteStart + 1, quoteEnd);
    }

    private static String resolveKitItemId(String id) {
        if ("firstaid:bandage".equals(id)) {
            return "firstaid:bandage";
        }
        return id;
    }

    private static void ensureDefaultBandages(ServerPlayer player, String kitName) {
        // The Медик kit is exempt from the bandage top-up, matched case-insensitively.
        if (kitName != null && kitName.equalsIgnoreCase("Медик")) {
            return;
        }
        Item bandage = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("firstaid:bandage"));
        if (bandage == null || bandage == Items.f_41852_) {
            return;
        }
        int existing = 0;
        // Bandages are counted across every slot and topped up to two in total: one existing gives
        // one more, two or more gives none.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == bandage) {
                existing += stack.m_41613_();
            }
        }
        if (existing >= 2) {
            return;
        }
        ItemStack stack = new ItemStack(bandage, 2 - existing);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    public static void giveKit(ServerPlayer player) {
        // Полностью очищаем весь инвентарь перед выдачей кита
        player.m_150109_().m_6211_();
        // Дополнительно явно очищаем все слоты
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        // Убираем все эффекты перед выдачей кита
        player.m_21219_();
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return;
        FLPVKitSelection sel = selectionOf(player);
        String kitName = sel.kitName();
        boolean isLeader = com.eltavel.server.FLPVSquads.isLeader(player.m_20148_());
        // The leader and the КОМАНДИР kit are kept in step both ways: a leader is forced onto it
        // and a non-leader is moved off it to Штурмовик. The new choice is stored and sent to the
        // client before items are given.
        if (isLeader && !kitName.equalsIgnoreCase("КОМАНДИР")) {
            kitName = "КОМАНДИР";
            select(player, FLPVKitBranch.COMMAND, "КОМАНДИР");
            ServerNetworkHelper.sendKitTo(player);
        } else if (!isLeader && kitName.equalsIgnoreCase("КОМАНДИР")) {
            kitName = "Штурмовик";
            select(player, FLPVKitBranch.ASSAULT, "Штурмовик");
            ServerNetworkHelper.sendKitTo(player);
        }
        List<ItemDef> items = null;
        if (kitName.equalsIgnoreCase("Elite")) {
            items = team == FLPVTeam.BLUE ? ELITE_BLUE_ITEMS : ELITE_RED_ITEMS;
        } else {
            // Team kits are keyed by the lowercased team name; if a team has no entry, the "red"
            // kits are used. Role names are matched with FLPVKitsCommon.rolesEqual rather than
            // plain equality.
            Map<String, List<ItemDef>> teamKits = KITS.get(team.name().toLowerCase());
            if (teamKits == null) teamKits = KITS.get("red");
            if (teamKits != null) {
                // Try to find kit by name matching
                for (Map.Entry<String, List<ItemDef>> entry : teamKits.entrySet()) {
                    if (FLPVKitsCommon.rolesEqual(entry.getKey(), kitName)) {
                        items = entry.getValue();
                        break;
                    }
                }
            }
        }
        
        // With no matching kit the player keeps the empty inventory, and equipped personal items
        // are not given either.
        if (items == null) {
            FLPV.LOGGER.warn("Kit not found: " + kitName);
            return;
        }
        
        for (ItemDef def : items) {
            // Each item has its own try block, so one bad id or slot only skips that item and the
            // rest of the kit is still given.
            try {
                String itemId = resolveKitItemId(def.id());
                ResourceLocation loc;
                loc = ResourceLocation.parse(itemId);
                Item item = ForgeRegistries.ITEMS.getValue(loc);
                if (item == null || item == Items.f_41852_) {
                    FLPV.LOGGER.warn("Unknown item ID: " + def.id());
                    continue;
                }
                
                ItemStack stack = new ItemStack(item, def.count());
                
                // Применяем NBT если он указан
                if (def.nbt() != null && !def.nbt().isEmpty()) {
                    try {
                        net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.TagParser.m_129359_(def.nbt());
                        stack.m_41751_(tag);
                    } catch (Exception nbtEx) {
                        FLPV.LOGGER.error("Failed to parse NBT for item " + def.id() + " in kit " + kitName, nbtEx);
                    }
                }
                
                // Attach selected knife to the melee item if equipped
                if ("lrtactical:melee".equals(def.id())) {
                    // The knife is written under MeleeWeaponId with a "cs2_wt:" prefix. This
                    // happens after NBT is applied, so it overrides any MeleeWeaponId set by the
                    // kit NBT.
                    FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
                    String eqKnife = userData.equippedKnife;
                    if (eqKnife != null && !eqKnife.isEmpty()) {
                        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
                        tag.m_128359_("MeleeWeaponId", "cs2_wt:" + eqKnife);
                    }
                }
                
                // Пытаемся экипировать броню и рюкзаки через Curios API, если доступно
                if (tryEquipCurioOrArmor(player, def, item, stack)) {
                    continue;
                }
                
                // Иначе кладём в слот, рассчитанный по индексу контейнера
                int playerSlot = mapChestSlotToPlayerSlot(def.slot());
                // Slots that map outside the inventory are dropped silently.
                if (playerSlot >= 0 && playerSlot < player.m_150109_().m_6643_()) {
                    player.m_150109_().m_6836_(playerSlot, stack);
                }
            } catch (Exception e) {
                FLPV.LOGGER.error("Error giving item " + def.id() + " from kit " + kitName + " to player " + player.m_36316_().getName(), e);
            }
        }
        
        // Выдаем все экипированные предметы из личного хранилища
        giveEquippedItems(player);
        // Синхронизируем изменения в инвентаре с клиентом
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
        player.m_150109_().m_6596_();
    }
    
    /**
     * Выдает экипированные предметы из личного хранилища игрока
     * Выдаются только оружие и обвесы
     */
    public static void giveEquippedItems(ServerPlayer player) {
        FLPVUserDataManager.UserData data = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
        
        // Выдаем оружие из equippedItems
        for (String itemName : data.equippedItems) {
            // Находим предмет в инвентаре по имени
            FLPVUserDataManager.ItemData invItem = null;
            // Only the first inventory entry with a matching name is used; equipped names with no
            // inventory entry are skipped.
            for (FLPVUserDataManager.ItemData item : data.inventory) {
                if (item.name.equals(itemName)) {
                    invItem = item;
                    break;
                }
            }
            
            if (invItem != null) {
                String type = invItem.type;
                // Проверяем, является ли это оружием или обвесом
                boolean isWeapon = type.equals("Огнестрельное") || 
                                  type.equals("Снайперская винтовка");
                boolean isAttachment = type.equals("Обвес");
                boolean isVehicleAtt = type.equals("Тех. обвес");
                
                // Only firearm, sniper rifle and attachment types are given. Stacks that don't fit
                // in the inventory are dropped at the player.
                if (isWeapon || isAttachment || isVehicleAtt) {
                    ItemStack stack = getKitItemStackForName(itemName);
                    if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                        player.m_36176_(stack, false);
                    }
                }
            }
        }
    }

    // Пытается надеть предметы в Curios (рюкзаки/броню). Если Curios недоступен — используем стандартные слоты брони для стандартных шлемов/нагрудников
    // Для остальных предметов слот определяется по id
    private static boolean tryEquipCurioOrArmor(ServerPlayer player, ItemDef def, Item item, ItemStack stack) {
        // Рюкзаки: возможные ключи Curios: back / backpack
        String id = def.id().toLowerCase(Locale.ROOT);
        // Order matters: the first matching rule wins, so an id containing both "bag" and "vest"
        // goes to a back slot when one exists. Returning true means the stack was placed and must
        // not also go into the inventory.
        if (id.contains("backpack") || id.contains("bag")) {
            // Попытка по стандартным слотам curios
            if (tryEquipCuriosSlot(player, stack, List.of("back", "backpack", "curios:back"))) return true;
        }
        // Бронежилеты / плейт-керрир
        if (id.contains("vest") || id.contains("body") || id.contains("plate_carrier") || id.contains("armor")) {
            if (tryEquipCuriosSlot(player, stack, List.of("body", "vest", "chest", "armor", "curios:body", "curios:armor"))) return true;
        }
        // Стандартная броня → в ванильные слоты
        if (item instanceof ArmorItem armor) {
            player.m_8061_(armor.m_40402_(), stack);
            return true;
        }
        // Типовые головные уборы (шапка/шлем/маскалат) → в HEAD
        if (id.contains("helmet") || id.contains("maskalat") || id.contains("cap") || id.contains("beret") || id.contains("hat")) {
            player.m_8061_(EquipmentSlot.HEAD, stack);
            return true;
        }
        // Пытаемся определить нагрудник по id
        if (id.contains("chestplate") || id.contains("vest") || id.contains("cuirass") || id.contains("jacket")) {
            // "vest" ids only reach here when no Curios body slot accepted them above; then they
            // fall back to the vanilla chest slot.
            player.m_8061_(EquipmentSlot.CHEST, stack);
            return true;
        }
        if (id.contains("leggings") || id.contains("pants")) {
            player.m_8061_(EquipmentSlot.LEGS, stack);
            return true;
        }
        if (id.contains("boots") || id.contains("shoes")) {
            player.m_8061_(EquipmentSlot.FEET, stack);
            return true;
        }
        return false;
    }

    private static boolean tryEquipCuriosSlot(ServerPlayer player, ItemStack stack, List<String> possibleSlotIdentifiers) {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            // Curios is reached by reflection so the class loads without Curios present; any
            // failure (class missing, method renamed, no handler) lands in the catch and reports
            // false, letting the caller try vanilla slots.
            java.util.Optional<?> invOpt = (java.util.Optional<?>) curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            if (invOpt == null || !invOpt.isPresent()) return false;
            Object handler = invOpt.get();
            Map<?, ?> curiosMap = (Map<?, ?>) handler.getClass().getMethod("getCurios").invoke(handler);
            for (String slotId : possibleSlotIdentifiers) {
                Object stacksHandler = curiosMap.get(slotId);
                if (stacksHandler != null) {
                    Object dynamicStacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
                    // Only slot 0 of the first matching Curios slot type is written, replacing
                    // whatever was there.
                    dynamicStacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class).invoke(dynamicStacks, 0, stack);
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
