package com.eltavel.server;

import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitSelection;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.KitCountsSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class FLPVKits {

    public static ItemStack getKitItemStackForName(String name) {
        // A null name and any name that is not listed both return the empty stack, and so does a
        // mapped item that is missing from the registry.
        if (name == null) return ItemStack.f_41583_;
        
        if ("РПО-А Шмель".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.rpo_a"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("\u041c72 LAW".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.m72"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("РПГ-27".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.rpg27"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("РПГ-26".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.rpg26"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("РПГ-18".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.rpg18"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("Броня БМД".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.bmd_armor"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("Бревно самовытаскивания".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.brevno"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("Кустарная защита БМД".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.bmd_kustar"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("Маскировочная сеть".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.mask_set"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }
        if ("Мангал".equals(name)) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("mts", "qmp_d.mangal"));
            return item != null ? new ItemStack(item) : ItemStack.f_41583_;
        }

        // Every gun shares one base item; the gun it becomes is chosen by the GunId string written
        // into its tag.
        String gunId = null;
        if ("Glock-17".equals(name)) gunId = "daffas_arsenal:glock_17";
        else if ("Glock-18 | Градиент".equals(name)) gunId = "daffas_arsenal:glock_18_fade";
        else if ("Desert Eagle | Пламя".equals(name) || "Deagle | Пламя".equals(name)) gunId = "daffas_arsenal:desert_eagle_blaze";
        else if ("M92".equals(name)) gunId = "daffas_arsenal:beretta_m92";
        else if ("USP-S | Подтвержденное убийство".equals(name)) gunId = "daffas_arsenal:usp_s_kill_confirmed";
        else if ("Револьвер".equals(name)) gunId = "daffas_arsenal:sw_model_3";
        else if ("AWP | История о драконе".equals(name)) gunId = "daffas_arsenal:awp_dragon_lore";
        else if ("M4A4 | Вой".equals(name)) gunId = "daffas_arsenal:m4a4_howl";
        else if ("AK-47 | Вулкан".equals(name)) gunId = "daffas_arsenal:ak_47_vulcan";

        // If the base gun item is not registered, the lookup falls through to the attachment table
        // and then ends up returning empty.
        if (gunId != null) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun"));
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("GunId", gunId);
                stack.m_41751_(tag);
                return stack;
            }
        }
        
        String attId = null;
        if ("Прицел ELCAN 4x".equals(name)) attId = "tacz:scope_elcan_4x";
        else if ("Прицел Retro 2x".equals(name)) attId = "tacz:scope_retro_2x";
        else if ("Коллиматор 552".equals(name)) attId = "tacz:sight_552";
        else if ("Коллиматор Coyote".equals(name)) attId = "tacz:sight_coyote";
        else if ("Глушитель Heknah".equals(name)) attId = "daffas_arsenal:muzzle_silencer_heknah";
        else if ("Глушитель Ursus".equals(name)) attId = "tacz:muzzle_silencer_ursus";
        else if ("Легкий приклад OEM".equals(name)) attId = "tacz:oem_stock_light";
        else if ("Тактический приклад".equals(name)) attId = "tacz:stock_tactical_ar";
        else if ("Рукоятка TD".equals(name)) attId = "tacz:grip_td";
        else if ("Рукоятка Осовец (Черная)".equals(name)) attId = "tacz:grip_osovets_black";
        else if ("Рукоятка SE-5".equals(name)) attId = "tacz:grip_se_5";
        else if ("Снайперский увел. магазин 2".equals(name)) attId = "tacz:sniper_extended_mag_2";
        else if ("Дробовой увел. магазин 2".equals(name)) attId = "tacz:shotgun_extended_mag_2";
        else if ("Увеличенный магазин 2".equals(name)) attId = "tacz:extended_mag_2";
        else if ("Снайперский увел. магазин 3".equals(name)) attId = "tacz:sniper_extended_mag_3";
        else if ("Дробовой увел. магазин 3".equals(name)) attId = "tacz:shotgun_extended_mag_3";
        else if ("Увеличенный магазин 3".equals(name)) attId = "tacz:extended_mag_3";

        // Attachments work the same way: one base item, with the AttachmentId tag deciding the
        // variant.
        if (attId != null) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("tacz", "attachment"));
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("AttachmentId", attId);
                stack.m_41751_(tag);
                return stack;
            }
        }

        return ItemStack.f_41583_;
    }

    // Chest bottom row maps to the hotbar, chest top row to the last inventory row; the middle row stays.
    private static int mapChestSlotToPlayerSlot(int chestSlot) {
        // Chest slots 18-26 become player slots 0-8 and chest slots 0-8 become 18-26; for example,
        // chest slot 20 maps to player slot 2. Any other value passes through unchanged.
        if (chestSlot >= 18 && chestSlot <= 26) {
            return chestSlot - 18;
        } else if (chestSlot >= 9 && chestSlot <= 17) {
            return chestSlot;
        } else if (chestSlot >= 0 && chestSlot <= 8) {
            return chestSlot + 18;
        }
        return chestSlot;
    }

    private static final Set<UUID> MENU_VIEWERS = ConcurrentHashMap.newKeySet();

    /**
     * Registering a viewer pushes the current counts to them right away, so the menu opens with
     * up-to-date numbers.
     */
    public static synchronized void registerMenuViewer(ServerPlayer player, boolean inMenu) {
        if (inMenu) {
            MENU_VIEWERS.add(player.m_20148_());
            syncKitCounts(player);
        } else {
            MENU_VIEWERS.remove(player.m_20148_());
        }
    }

    public static synchronized void cleanupMenuViewer(UUID uuid) {
        MENU_VIEWERS.remove(uuid);
    }

    public static synchronized boolean isInMenu(UUID uuid) {
        return MENU_VIEWERS.contains(uuid);
    }

    public static double getKitPercentage(String kitName) {
        if (kitName == null) return 0.0;
        // Names are trimmed, lower-cased and ё is folded to е, so spacing, case and either
        // spelling of the letter map to the same kit.
        String normalized = kitName.trim().toLowerCase().replace('ё', 'е');
        return switch (normalized) {
            case "штурмовик" -> 45.0; // 45%
            case "пулеметчик" -> 20.0; // 20%
            case "разведчик", "инженер" -> 15.0; // 15%
            case "медик" -> 12.0; // 12%
            case "гранатометчик", "анти-танк", "снайпер", "артиллерист" -> 8.0; // 8%
            case "elite", "элита", "элитный" -> 100.0; // 100%
            // Unknown kit names get a 0% share, which makes their computed limit 0.
            default -> 0.0;
        };
    }

    public static int getKitLimit(String kitName, int teamSize) {
        if (kitName == null) return 0;
        // КОМАНДИР and the elite names are checked before the percentage table, so their caps do
        // not scale with team size.
        if (kitName.equalsIgnoreCase("КОМАНДИР")) return 9999;
        if (kitName.equalsIgnoreCase("Elite") || kitName.equalsIgnoreCase("Элитный") || kitName.equalsIgnoreCase("Элита")) return 10;
        
        double percent = getKitPercentage(kitName);
        // Add a 10% margin to the share of the team size
        int limit = (int) Math.ceil(teamSize * percent / 100.0 * 1.1);
        return limit;
    }

    public static synchronized void syncKitCounts(ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        // Teams that are not playable get no counts at all.
        if (!team.isPlayable()) return;
        
        int teamSize = 0;
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) teamSize++;
        }
        // A team with no online members is treated as size 1, so the size sent to clients is never
        // zero.
        teamSize = Math.max(1, teamSize);

        // Every known kit is seeded with 0 first, so the packet always lists all branch kits in
        // branch order, even those nobody has picked.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (FLPVKitBranch branch : FLPVKitBranch.values()) {
            for (String kit : branch.kits()) {
                counts.put(kit, 0);
            }
        }
        
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) {
                FLPVKitSelection sel = selectionOf(p);
                String kitName = sel.kitName();
                // Kits not listed in any branch still get counted here, added after the pre-seeded
                // entries in insertion order.
                counts.put(kitName, counts.getOrDefault(kitName, 0) + 1);
            }
        }
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new KitCountsSyncPacket(counts, teamSize));
    }

    public static synchronized void broadcastKitCountsToTeam(MinecraftServer server, FLPVTeam team) {
        if (server == null || team == null || !team.isPlayable()) return;
        int teamSize = 0;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) teamSize++;
        }
        teamSize = Math.max(1, teamSize);

        Map<String, Integer> counts = new LinkedHashMap<>();
        for (FLPVKitBranch branch : FLPVKitBranch.values()) {
            for (String kit : branch.kits()) {
                counts.put(kit, 0);
            }
        }
        
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) {
                FLPVKitSelection sel = selectionOf(p);
                String kitName = sel.kitName();
                counts.put(kitName, counts.getOrDefault(kitName, 0) + 1);
            }
        }
        // One packet instance is built once and sent to every viewer.
        KitCountsSyncPacket packet = new KitCountsSyncPacket(counts, teamSize);
        // Only players who registered as menu viewers and belong to this team receive the packet;
        // viewers who have gone offline resolve to null and are skipped.
        for (UUID uuid : MENU_VIEWERS) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null && FLPVTeams.teamOf(player) == team) {
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    public static synchronized void validatePlayerKit(ServerPlayer player) {
        UUID leaderId = FLPVSquads.getLeaderUuid(player.m_20148_());
        // A player with no squad leader in survival or adventure gets a 60-second timer, set only
        // while alive and only if none is already running, so repeated checks do not push the
        // deadline back.
        if (leaderId == null) {
            GameType gameMode = player.f_8941_.m_9290_();
            if (gameMode == GameType.ADVENTURE || gameMode == GameType.SURVIVAL) {
                if (player.m_6084_() && !FLPVServerEvents.squadDeathTimers.containsKey(player.m_20148_())) {
                    FLPVServerEvents.squadDeathTimers.put(player.m_20148_(), System.currentTimeMillis() + 60000L);
                }
            }
            return;
        }

        // Having a leader clears any pending timer for this player.
        FLPVServerEvents.squadDeathTimers.remove(player.m_20148_());

        boolean isLeader = FLPVSquads.isLeader(player.m_20148_());
        FLPVKitSelection sel = selectionOf(player);
        String kitName = sel.kitName();
        boolean changed = false;

        // A squad leader is always forced onto КОМАНДИР, and a non-leader holding КОМАНДИР is
        // moved to Штурмовик, so the command kit stays with leaders.
        if (isLeader && !kitName.equalsIgnoreCase("КОМАНДИР")) {
            select(player, FLPVKitBranch.COMMAND, "КОМАНДИР");
            ServerNetworkHelper.sendKitTo(player);
            changed = true;
        } else if (!isLeader && kitName.equalsIgnoreCase("КОМАНДИР")) {
            select(player, FLPVKitBranch.ASSAULT, "Штурмовик");
            ServerNetworkHelper.sendKitTo(player);
            changed = true;
        }

        // Items are handed out only when the kit actually changed and the player is in survival or
        // adventure, so creative and spectator players are not given gear.
        if (changed && (player.f_8941_.m_9290_() == GameType.ADVENTURE || player.f_8941_.m_9290_() == GameType.SURVIVAL)) {
            giveKit(player);
        }
    }

    /**
     * Each validatePlayerKit call takes the class lock on its own, so other synchronized calls can
     * run between players.
     */
    public static void validateAllPlayersAndSync(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            validatePlayerKit(player);
        }
        // Counts are broadcast only after every player has been validated, so forced kit swaps
        // show up in the counts that get sent.
        broadcastKitCountsToTeam(server, FLPVTeam.RED);
        broadcastKitCountsToTeam(server, FLPVTeam.BLUE);
    }
}
