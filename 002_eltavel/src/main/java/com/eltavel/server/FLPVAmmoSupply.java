/*
 * Keeps one 27-slot chest container per ammo depot structure, keyed by the structure's id, and
 * opens it to players as a chest menu. getOrCreateContainer fills a new container with the default
 * ammunition on first access and returns the same instance afterwards. Every player at a depot
 * therefore shares its contents, and items taken stay taken until the entry is replaced.
 * saveContainer and loadContainer convert a container to and from a ListTag for persistence, and
 * removeContainer forgets the entry.
 */
package com.eltavel.server;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class FLPVAmmoSupply {
    /**
     * Slot count of each depot container, and populateDefaultAmmoSupply writes slots 0 through 26,
     * so every slot gets an entry.
     */
    public static final int AMMO_DEPOT_CONTAINER_SIZE = 27;
    /**
     * Concurrent map from structure id to its container, so computeIfAbsent creates at most one
     * container per id.
     */
    private static final Map<Long, SimpleContainer> CONTAINERS = new ConcurrentHashMap<>();

    private FLPVAmmoSupply() {
    }

    /**
     * Returns null for a missing placement or for one that is not an AMMO structure.
     */
    public static SimpleContainer getOrCreateContainer(FLPVBuild.PlacedStructureState placed) {
        if (placed == null || placed.structure != FLPVStructures.AMMO) {
            return null;
        }
        return CONTAINERS.computeIfAbsent(placed.id, id -> {
            SimpleContainer container = new SimpleContainer(AMMO_DEPOT_CONTAINER_SIZE);
            populateDefaultAmmoSupply(container);
            return container;
        });
    }

    /**
     * Does nothing unless the placement is a completed AMMO structure. Opening is refused only
     * when the depot's team and the player's team are both playable and differ, so a depot with a
     * null or unplayable team opens for anyone.
     */
    public static void openAmmoDepotMenu(ServerPlayer player, FLPVBuild.PlacedStructureState placed) {
        if (player == null || placed == null || placed.structure != FLPVStructures.AMMO || !placed.complete()) {
            return;
        }

        FLPVTeam playerTeam = FLPVTeams.teamOf(player);
        if (placed.team != null && placed.team.isPlayable() && playerTeam.isPlayable() && placed.team != playerTeam) {
            player.m_213846_(Component.m_237113_("§cЭтот пункт боепитания принадлежит противнику."));
            return;
        }

        // The menu wraps the shared container itself, so changes one player makes are seen by
        // everyone else who opens this depot.
        SimpleContainer container = getOrCreateContainer(placed);
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, p) -> ChestMenu.m_39237_(containerId, playerInventory, container),
                Component.m_237113_("Пункт боепитания")
        ));
    }

    public static void populateDefaultAmmoSupply(SimpleContainer container) {
        container.m_6211_();

        // Each call is independent: a missing item or a bad tag leaves only that slot unfilled,
        // and the rest are still filled.
        setSlotItem(container, 0, "mts:qmp_a.ammo_762x54mm_ap", 64, null);
        setSlotItem(container, 1, "mts:mts.mtsofficialpack.bullet762", 64, null);
        setSlotItem(container, 2, "mts:qmp_a.ammo_762x54mm_ap", 64, null);
        setSlotItem(container, 3, "mts:qmp_a.40mm_smoke", 16, null);
        setSlotItem(container, 4, "mts:qmp_a.ammo_127x108mm_ap", 64, null);
        setSlotItem(container, 5, "mts:qmp_a.ammo_127x108mm_ap", 64, null);
        setSlotItem(container, 6, "mts:qmp_a.ammo_14x5mm_ap", 64, null);
        setSlotItem(container, 7, "mts:qmp_a.ammo_14x5mm_ap", 64, null);
        setSlotItem(container, 8, "mts:qmp_a.sov_ammo_40mm_grenade", 16, null);
        setSlotItem(container, 9, "mts:qmp_a.sov_ammo_30mm_he", 32, null);
        setSlotItem(container, 10, "mts:qmp_a.sov_ammo_30mm_apds", 32, null);
        setSlotItem(container, 11, "mts:qmp_a.usa_ammo_25mm_he", 32, null);
        setSlotItem(container, 12, "mts:qmp_a.82mm_low", 16, null);
        setSlotItem(container, 13, "mts:qmp_a.82mm_medium", 16, null);
        setSlotItem(container, 14, "mts:qmp_a.82mm_high", 16, null);
        setSlotItem(container, 15, "mts:qmp_a.120mm_low", 16, null);
        setSlotItem(container, 16, "mts:qmp_a.120mm_medium", 16, null);
        setSlotItem(container, 17, "mts:qmp_a.120mm_high", 16, null);
        setSlotItem(container, 18, "mts:qmp_a.sov_ammo_73mmpg9", 8, null);
        setSlotItem(container, 19, "mts:qmp_a.9m111", 4, null);
        setSlotItem(container, 20, "mts:qmp_a.9m133", 4, null);

        // Slots 21 to 26 each get a single item along with an item tag parsed from the given SNBT
        // string.
        setSlotItem(container, 21, "mts:qmp_d.rpg18", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpg18\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpg18\"}");
        setSlotItem(container, 22, "mts:qmp_d.rpg26", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpg26\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpg26\"}");
        setSlotItem(container, 23, "mts:qmp_d.rpg27", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpg27\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpg27\"}");
        setSlotItem(container, 24, "mts:qmp_d.rpo_a", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpo_a\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpo_a\"}");
        setSlotItem(container, 25, "mts:qmp_d.m72", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"m72\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"m72\"}");
        setSlotItem(container, 26, "mts:qmp_d.at4", 1,
                "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"at4\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"at4\"}");
    }

    private static void setSlotItem(SimpleContainer container, int slot, String itemId, int count, String nbt) {
        try {
            ResourceLocation loc = ResourceLocation.parse(itemId);
            Item item = ForgeRegistries.ITEMS.getValue(loc);
            // A registry miss and the f_41852_ item both count as not found and are logged as
            // warnings.
            if (item == null || item == Items.f_41852_) {
                FLPV.LOGGER.warn("Item not found in Forge registry: " + itemId);
                return;
            }

            // The count is clamped to the item's max stack size. For example, 64 requested of an
            // item that stacks to 16 gives 16, while 16 requested of an item that stacks to 64
            // stays 16.
            ItemStack stack = new ItemStack(item, Math.min(count, stackSizeFor(item, count)));
            if (nbt != null && !nbt.isBlank()) {
                CompoundTag tag = TagParser.m_129359_(nbt);
                stack.m_41751_(tag);
            }
            container.m_6836_(slot, stack);

        } catch (Throwable e) {
            // Any failure, such as an unparsable id or tag, is logged and that slot is skipped, so
            // the rest of the fill still runs.
            FLPV.LOGGER.error("Failed to populate slot " + slot + " with " + itemId, e);
        }
    }

    /**
     * Returns count limited to the item's max stack size but never below 1. If reading the max
     * stack size throws, the requested count is returned unchanged.
     */
    private static int stackSizeFor(Item item, int count) {
        try {
            int max = item.getMaxStackSize(new ItemStack(item));
            return Math.max(1, Math.min(count, max));
        } catch (Throwable ignored) {
            return count;
        }
    }

    /**
     * A depot with no container yet yields an empty list rather than null.
     */
    public static ListTag saveContainer(long structureId) {
        SimpleContainer container = CONTAINERS.get(structureId);
        if (container == null) {
            return new ListTag();
        }
        return container.m_7927_();
    }

    public static void loadContainer(long structureId, ListTag tag) {
        // A null or empty tag leaves the map untouched, so if no entry exists, the next
        // getOrCreateContainer for this id builds a fresh container with the default contents.
        if (tag == null || tag.isEmpty()) {
            return;
        }
        // The new container replaces any existing entry for this id, and that entry's contents are
        // discarded.
        SimpleContainer container = new SimpleContainer(AMMO_DEPOT_CONTAINER_SIZE);
        container.m_7797_(tag);
        CONTAINERS.put(structureId, container);
    }

    /**
     * After removal, a later getOrCreateContainer for the same id creates a new container with the
     * default contents.
     */
    public static void removeContainer(long structureId) {
        CONTAINERS.remove(structureId);
    }
}
