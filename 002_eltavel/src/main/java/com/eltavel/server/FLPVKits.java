/*
 * Manages combat loadouts for a two-team match: it remembers which kit each player picked, loads
 * the red and blue kit definitions from text files in the server config folder, and turns a chosen
 * kit into real items on the player. Data flows from loadKits through parseKitFile and
 * parseItemLine into KITS; giveKit then reads a player's selection, finds the item list in KITS or
 * in a built-in elite list, builds ItemStacks, and either equips them or places them through
 * mapChestSlotToPlayerSlot. Squad leaders are forced onto the КОМАНДИР kit and everyone else off
 * it, both in giveKit and in validatePlayerKit. Per-team kit counts are computed on demand and
 * sent to players who have the kit menu open. loadKits must have run before giveKit can resolve
 * any kit other than Elite.
 */
package com.eltavel.server;
import com.eltavel.FLPV;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitSelection;
import com.eltavel.data.FLPVKitsCommon;
import com.eltavel.data.FLPVTeam;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.KitCountsSyncPacket;
import com.eltavel.server.network.ServerNetworkHelper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds each player's kit selection for the current match. All access to the map goes through
 * static synchronized methods, so every read and write locks on the class object. Any new method
 * that touches SELECTIONS must also be static synchronized, or it can race with the others.
 *
 * Holds the parsed kits per team. The outer key is the team name, and only "red" and "blue" are
 * ever stored here. The inner map is whatever parseKitFile builds from that team's file.
 */
public final class FLPVKits {

    /**
     * One kit entry, read from a kit file or taken from an elite list. slot is a position in a
     * 27-slot chest layout, 0 to 26 in the shown data, which giveKit turns into a player slot
     * through mapChestSlotToPlayerSlot. id is a registry name such as "tacz:ammo", and count is
     * the stack size. nbt is SNBT text, or null when the entry carries no tag. parseItemLine
     * defaults count to 1 and only builds an entry that has an id and a slot of 0 or more.
     */
    public record ItemDef(int slot, String id, int count, String nbt) {}

    /**
     * Keyed by the player's UUID. A player gets an entry only through select. selectionOf falls
     * back to FLPVKitSelection.defaultSelection() without storing it, so a missing key and an
     * explicit default choice read the same to callers. Within this class, entries are removed
     * only by clear and resetMatch. Insertion order is kept, but nothing here relies on it.
     */
    private static final Map<UUID, FLPVKitSelection> SELECTIONS = new LinkedHashMap<>();

    /**
     * Rebuilt from nothing on every loadKits call. The inner LinkedHashMap keeps kit headings in
     * file order. giveKit takes the first heading that rolesEqual accepts for the chosen name, so
     * when two headings compare equal under that check, the one earlier in the file wins.
     */
    private static final Map<String, Map<String, List<ItemDef>>> KITS = new LinkedHashMap<>();

    /**
     * A concurrent set of player UUIDs. Adding, removing and membership tests on it do not depend
     * on the class lock that guards SELECTIONS.
     */
    public static final Set<UUID> ELITE_PLAYERS =
            ConcurrentHashMap.newKeySet();

    /**
     * Fixed loadout for blue players whose kit name is "Elite" in any letter case. It bypasses the
     * kit files entirely, so neither loadKits nor the contents of blue.txt affect it. Its slots
     * use the same chest layout as file kits: 0 to 8 land in player slots 18 to 26, 9 to 16 keep
     * their number, and 18 to 26 land in the hotbar. The armor ids are first offered to
     * tryEquipCurioOrArmor and take a slot only if it declines them. List.of makes the list
     * unmodifiable.
     */
    private static final List<ItemDef> ELITE_BLUE_ITEMS = List.of(
            new ItemDef(0, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(1, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(2, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(3, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(4, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(5, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(6, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(7, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(8, "tacz:ammo", 60, "{AmmoId:\"tacz:556x45\"}"),
            new ItemDef(9, "flpv:walkietalkie", 1, "{walkietalkie.activate:1b,walkietalkie.mute:0b}"),
            new ItemDef(10, "mts:qmp_d.m72", 1, "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"m72\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,randomSeedPart1:-1073814258,randomSeedPart2:1961933365,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"m72\",uniqueUUID:\"1122c3d6-cb95-4202-88fd-c909e6aea0ff\",variables0:\"part_active\",variablescount:1}"),
            new ItemDef(11, "mts:qmp_d.m72", 1, "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"m72\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,randomSeedPart1:-1073814258,randomSeedPart2:1961933365,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"m72\",uniqueUUID:\"1122c3d6-cb95-4202-88fd-c909e6aea0ff\",variables0:\"part_active\",variablescount:1}"),
            new ItemDef(12, "marbledsfirstaid:curative_pills", 1, "{Damage:0}"),
            new ItemDef(13, "marbledsfirstaid:curative_pills", 1, "{Damage:0}"),
            new ItemDef(14, "fracturepoint:fsb_leggings", 1, "{Damage:0}"),
            new ItemDef(15, "fracturepoint:elite_frontline_nato_armor_chestplate", 1, "{Damage:0,PlateData:{}}"),
            new ItemDef(16, "fracturepoint:elite_frontline_nato_armor_helmet", 1, "{Damage:0}"),
            new ItemDef(18, "tacz:modern_kinetic_gun", 1, "{AttachmentEXTENDED_MAG:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:extended_mag_3\"}},AttachmentMUZZLE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:muzzle_silencer_phantom_s1\"}},AttachmentSCOPE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"maxstuff:scope_acog_canted\"}},GunCurrentAmmoCount:40,GunFireMode:\"AUTO\",GunId:\"daffas_arsenal:sg552\",HasBulletInBarrel:1b,display:{Name:'{\"italic\":false,\"translate\":\"daffas_arsenal.gun.sg552\"}'}}"),
            new ItemDef(19, "lrtactical:melee", 1, "{Damage:0,MeleeWeaponId:\"lrtactical:dagger\"}"),
            new ItemDef(20, "tacz:modern_kinetic_gun", 1, "{AttachmentEXTENDED_MAG:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:extended_mag_2\"}},AttachmentSCOPE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"daffas_arsenal:reflect_digi_daw\"}},GunCurrentAmmoCount:2,GunFireMode:\"SEMI\",GunId:\"daffas_arsenal:spasi15\",HasBulletInBarrel:1b,display:{Name:'{\"italic\":false,\"translate\":\"daffas_arsenal.gun.spasi15\"}'}}"),
            new ItemDef(21, "minecraft:cookie", 48, null),
            new ItemDef(22, "firstaid:bandage", 4, null),
            new ItemDef(23, "explosives:lepestok", 4, null),
            new ItemDef(24, "explosives:m67", 6, null),
            new ItemDef(25, "lrtactical:throwable", 2, "{ThrowableId:\"lrtactical:smoke_grenade\"}"),
            new ItemDef(26, "compassfl:compass", 1, null)
    );

    /**
     * Red counterpart of the elite loadout. It is chosen for every playable team other than BLUE
     * when the kit name is "Elite". It uses the same slot numbers as the blue list, 0 to 16 and 18
     * to 26, but with different ammunition, launchers and armor ids. Like the blue list, it is
     * independent of red.txt.
     */
    private static final List<ItemDef> ELITE_RED_ITEMS = List.of(
            new ItemDef(0, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(1, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(2, "tacz:ammo", 36, "{AmmoId:\"tacz:12g\"}"),
            new ItemDef(3, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(4, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(5, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(6, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(7, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(8, "tacz:ammo", 60, "{AmmoId:\"tacz:762x39\"}"),
            new ItemDef(9, "flpv:walkietalkie", 1, "{walkietalkie.activate:1b,walkietalkie.mute:0b}"),
            new ItemDef(10, "marbledsfirstaid:curative_pills", 1, "{Damage:0}"),
            new ItemDef(11, "marbledsfirstaid:curative_pills", 1, "{Damage:0}"),
            new ItemDef(12, "mts:qmp_d.rpg18", 1, "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpg18\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpg18\",uniqueUUID:\"aa500927-d08b-4ab6-9495-88aa85f6a02c\",variables0:\"part_active\",variablescount:1}"),
            new ItemDef(13, "mts:qmp_d.rpg18", 1, "{loadedBullet0:{count:1,packID:\"qmp_a\",subName:\"\",systemName:\"rpg18\"},loadedBulletsSize:1,packID:\"qmp_d\",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:\"\",systemName:\"rpg18\",uniqueUUID:\"aa500927-d08b-4ab6-9495-88aa85f6a02c\",variables0:\"part_active\",variablescount:1}"),
            new ItemDef(14, "fracturepoint:elite_frontline_russian_armor_helmet", 1, "{Damage:0}"),
            new ItemDef(15, "fracturepoint:elite_frontline_russian_armor_chestplate", 1, "{Damage:0,PlateData:{}}"),
            new ItemDef(16, "fracturepoint:insurgency_commander_leggings", 1, "{Damage:0}"),
            new ItemDef(18, "tacz:modern_kinetic_gun", 1, "{AttachmentMUZZLE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:muzzle_silencer_ursus\"}},AttachmentSCOPE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:scope_acog_ta31\"}},GunCurrentAmmoCount:30,GunFireMode:\"AUTO\",GunId:\"daffas_arsenal:aksopmod\",HasBulletInBarrel:1b,display:{Name:'{\"italic\":false,\"translate\":\"daffas_arsenal.gun.aksopmod\"}'}}"),
            new ItemDef(19, "lrtactical:melee", 1, "{Damage:0,MeleeWeaponId:\"lrtactical:dagger\"}"),
            new ItemDef(20, "tacz:modern_kinetic_gun", 1, "{AttachmentEXTENDED_MAG:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:extended_mag_2\"}},AttachmentSCOPE:{Count:1b,id:\"tacz:attachment\",tag:{AttachmentId:\"tacz:sight_exp3\"}},GunCurrentAmmoCount:7,GunFireMode:\"SEMI\",GunId:\"daffas_arsenal:spasi15\",HasBulletInBarrel:1b,display:{Name:'{\"italic\":false,\"translate\":\"daffas_arsenal.gun.spasi15\"}'}}"),
            new ItemDef(21, "minecraft:cookie", 64, null),
            new ItemDef(22, "firstaid:bandage", 4, null),
            new ItemDef(23, "explosives:lepestok", 4, null),
            new ItemDef(24, "explosives:rgd_5", 6, null),
            new ItemDef(25, "lrtactical:throwable", 2, "{ThrowableId:\"lrtactical:smoke_grenade\"}"),
            new ItemDef(26, "compassfl:compass", 1, null)
    );

    // Default red team kits: a kit name line followed by one line per inventory slot, kits separated by blank lines.
    private static final String DEFAULT_RED_KITS_TXT = """
            ГРАНАТОМЕТЧИК
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"SEMI",GunId:"daffas_arsenal:m79",HasBulletInBarrel:1b}'}
            {slot: 5, id: "explosives:rgd_5", count: 2}
            {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 7, id: "explosives:lepestok", count: 2}
            {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 12, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 16, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 17, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 18, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 19, id: "explosives:pmn_1", count: 2}

            ПУЛЕМЕТЧИК
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:100,GunFireMode:"AUTO",GunId:"daffas_arsenal:g36",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.g36"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:rgd_5", count: 1}
            {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "explosives:lepestok", count: 1}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 11, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 26, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}


            МЕДИК
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "minecraft:cookie", count: 32}
            {slot: 3, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 4, id: "explosives:rgd_5", count: 1}
            {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 9, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 11, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
            {slot: 12, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 13, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 14, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 16, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 17, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 24, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            {slot: 25, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            {slot: 26, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}


            АНТИ-ТАНК
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 5, id: "explosives:rgd_5", count: 1}
            {slot: 6, id: "explosives:lepestok", count: 3}
            {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
            {slot: 9, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 10, id: "fracturepoint:ceramic_plate_level_iv", count: 2, nbt: '{Damage:0}'}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 12, id: "explosives:pmn_1", count: 2}
            {slot: 13, id: "explosives:tm_62m", count: 1}
            {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 15, id: "explosives:tm_62m", count: 1}
            {slot: 16, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 17, id: "explosives:tm_62m", count: 1}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 21, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}


            РАЗВЕДЧИК
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:20,GunFireMode:"AUTO",GunId:"daffas_arsenal:gerosa",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.gerFosa"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 5, id: "explosives:rgd_5", count: 1}
            {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 16, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"каска разведчика КРАСНЫХ"}'}}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"бронежилет разведчика КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}


            ШТУРМОВИК
            {slot: 0, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 1, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:rgd_5", count: 2}
            {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "explosives:lepestok", count: 1}
            {slot: 7, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}


            КОМАНДИР
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"AUTO",GunId:"daffas_arsenal:aksopmod",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.aksopmod"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 64}
            {slot: 4, id: "explosives:lepestok", count: 4}
            {slot: 5, id: "explosives:rgd_5", count: 3}
            {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
            {slot: 17, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
            {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 26, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}


            АРТИЛЕРИСТ
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"AUTO",GunId:"daffas_arsenal:aksopmod",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.aksopmod"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 64}
            {slot: 4, id: "explosives:lepestok", count: 4}
            {slot: 5, id: "explosives:rgd_5", count: 3}
            {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
            {slot: 17, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
            {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 26, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}


            ИНЖЕНЕР
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:rgd_5", count: 1}
            {slot: 5, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 6, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 7, id: "mts:qmp_d.ta_welding", count: 4}
            {slot: 18, id: "fracturepoint:frontline_tankist_helmet", count: 1, nbt: '{Damage:0}'}
            {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
            {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            {slot: 26, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
            """;

    // Наборы синих по умолчанию: строка с именем набора, затем по строке на каждый слот.
    private static final String DEFAULT_BLUE_KITS_TXT = """
            Штурмовик
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 5, id: "explosives:m67", count: 2}
            {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            
            Разведчик
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:18,GunFireMode:"AUTO",GunId:"daffas_arsenal:gerosa",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.gerFosa"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:m67", count: 1}
            {slot: 5, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_2_helmet_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем разведчика СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_2_chestplate_maskalat", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет раздевчика СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 14, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
            
            
            
            Анти-танк
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:867034239,randomSeedPart2:397675787,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"1122c3d6-cb95-4202-88fd-c909e6aea0ff",variables0:"part_active",variablescount:1}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "flpv:walkietalkie", count: 1, nbt: '{walkietalkie.activate:1b,walkietalkie.mute:0b}'}
            {slot: 5, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:-1073814258,randomSeedPart2:1961933365,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"1122c3d6-cb95-4202-88fd-c909e6aea0ff",variables0:"part_active",variablescount:1}'}
            {slot: 6, id: "explosives:pmn_1", count: 2}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 10, id: "explosives:tm_62m", count: 1}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 12, id: "explosives:tm_62m", count: 1}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 14, id: "explosives:tm_62m", count: 1}
            {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 16, id: "explosives:m67", count: 2}
            {slot: 17, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 18, id: "explosives:lepestok", count: 4}
            {slot: 19, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 20, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 21, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            
            
            Медик
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "explosives:rgd_5", count: 2}
            {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 8, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 14, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 15, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 16, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            {slot: 17, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            {slot: 18, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 19, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 20, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 23, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 24, id: "marbledsfirstaid:bandages", count: 8}
            {slot: 25, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            {slot: 26, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
            
            
            Артилерист
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 4, id: "explosives:rgd_5", count: 2}
            {slot: 5, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 6, id: "minecraft:cookie", count: 32}
            {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "mts:qmp_a.82mm_low", count: 3}
            {slot: 10, id: "mts:qmp_a.82mm_medium", count: 3}
            {slot: 11, id: "mts:qmp_a.82mm_medium", count: 3}
            {slot: 12, id: "mts:qmp_a.82mm_high", count: 3}
            {slot: 13, id: "mts:qmp_a.82mm_high", count: 3}
            {slot: 14, id: "mts:qmp_a.82mm_low", count: 3}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 23, id: "mts:qmp_s.2b14", count: 1}
            {slot: 24, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 25, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 26, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            
            
            Командир
            {slot: 0, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 1, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 2, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 3, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 4, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 5, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}
            {slot: 6, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
            {slot: 7, id: "mts:mts.wrench", count: 1}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 12, id: "fracturepoint:frontline_nato_backpack", count: 1, nbt: '{BackpackCap:{Items:[],Size:27},Damage:0}'}
            {slot: 17, id: "marbledsfirstaid:bandages", count: 4}
            {slot: 18, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:20,GunFireMode:"AUTO",GunId:"daffas_arsenal:ss1_v2",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ss1_v2"}'}}'}
            {slot: 19, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 20, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
            {slot: 21, id: "flpv:shovel", count: 1, nbt: '{Damage:0}'}
            {slot: 22, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:1409212278,randomSeedPart2:1926284385,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"a709d195-a0a3-4e5e-8201-d7cc7062c9af",variables0:"part_active",variablescount:1}'}
            {slot: 23, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 24, id: "explosives:m67", count: 3}
            {slot: 25, id: "explosives:lepestok", count: 4}
            {slot: 26, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            
            
            Гранатометчик
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"SEMI",GunId:"daffas_arsenal:m79",HasBulletInBarrel:1b}'}
            {slot: 5, id: "explosives:m67", count: 1}
            {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 7, id: "explosives:pmn_1", count: 2}
            {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 11, id: "tacz:ammo", count: 30, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 16, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 17, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 18, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
            {slot: 19, id: "explosives:lepestok", count: 2}
            {slot: 20, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 21, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 22, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            
            
            Пулеметчик
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"minecraft:air"},GunCurrentAmmoCount:66,GunFireMode:"AUTO",GunId:"tacz:m249",HasBulletInBarrel:1b}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
            {slot: 5, id: "explosives:m67", count: 1}
            {slot: 6, id: "explosives:lepestok", count: 1}
            {slot: 7, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 8, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
            {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            
            
            Снайпер
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"tacz:scope_lpvo_1_6"}},GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:ssg69",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ssg69"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:m67", count: 1}
            {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 20, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:30_06"}'}
            {slot: 21, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:30_06"}'}
            
            
            Инженер
            {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"tacz:scope_lpvo_1_6"}},GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:ssg69",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ssg69"}'}}'}
            {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
            {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
            {slot: 3, id: "minecraft:cookie", count: 32}
            {slot: 4, id: "explosives:m67", count: 1}
            {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
            {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
            {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
            {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
            {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
            {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
            {slot: 20, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:30_06"}'}
            {slot: 21, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:30_06"}'}
            """;

    /**
     * The private constructor stops the class from being instantiated from outside; every member
     * is static.
     */
    private FLPVKits() {}

    /**
     * Returns the stored choice, or a fresh default when the player never chose one. The default
     * is not written back, so repeated calls for such a player keep returning a default. The count
     * methods below therefore tally that player under the default selection's kit name.
     */
    public static synchronized FLPVKitSelection selectionOf(ServerPlayer player) {
        return SELECTIONS.getOrDefault(player.m_20148_(), FLPVKitSelection.defaultSelection());
    }

    /**
     * Overwrites any earlier choice and stores kitName exactly as given. giveKit resolves the name
     * later, against KITS or the elite lists. If it cannot resolve the name, giveKit logs a
     * warning and leaves the player with the inventory it has already emptied.
     */
    public static synchronized void select(ServerPlayer player, FLPVKitBranch branch, String kitName) {
        SELECTIONS.put(player.m_20148_(), new FLPVKitSelection(branch, kitName));
    }

    /**
     * After removal, selectionOf returns the default selection for this player again.
     */
    public static synchronized void clear(ServerPlayer player) {
        SELECTIONS.remove(player.m_20148_());
    }

    /**
     * Drops every stored choice at once, so all players read as the default selection until each
     * one calls select again.
     */
    public static synchronized void resetMatch() {
        SELECTIONS.clear();
    }

    // Refreshes red.txt and blue.txt in the config folder from a local copy when one exists,
    // otherwise writes the built-in defaults where a file is missing, then parses both files.
    public static synchronized void loadKits(MinecraftServer server) {
        // The map is cleared before any file work. Whatever happens below replaces the previous
        // load rather than merging with it. A failure partway through leaves only what was put
        // before the failure.
        KITS.clear();
        // Kit files live in config/flpv/kits. The folder is obtained from the server as a File for
        // "config" and then converted to a Path.
        Path kitsDir = server.m_129971_("config").toPath().resolve("flpv").resolve("kits");
        // Every exception from here to the end of the block is caught at the bottom and only
        // logged, so loadKits never passes one to its caller.
        try {
            // createDirectories also creates the missing flpv parent folder. The existence test
            // only skips the call when the folder is already in place.
            if (!Files.exists(kitsDir)) {
                Files.createDirectories(kitsDir);
            }

            // Only these two paths are ever parsed. The external candidates below matter only as
            // sources that are copied onto them.
            Path redPath = kitsDir.resolve("red.txt");
            Path bluePath = kitsDir.resolve("blue.txt");
            // External candidates, three per team. They are checked in a fixed order, and the
            // first one that exists becomes the source copied into the config folder.
            Path libsRed = Path.of("D:\\rabota\\flpv\\build\\libs\\red.txt");
            Path libsBlue = Path.of("D:\\rabota\\flpv\\build\\libs\\blue.txt");
            // The second candidate is built from the user.home system property. Its result
            // therefore depends on which account runs the server.
            Path kooolRed = Path.of(System.getProperty("user.home"), "Desktop", "koool", "red.txt");
            Path kooolBlue = Path.of(System.getProperty("user.home"), "Desktop", "koool", "blue.txt");
            // The last candidate in each chain. It is chosen even when it does not exist, which is
            // why the copy below tests existence again.
            Path sourceRed = Path.of("D:\\rabota\\fontManager\\fontManager\\foto\\red.txt");
            Path sourceBlue = Path.of("D:\\rabota\\fontManager\\fontManager\\foto\\blue.txt");
            // Picks the first existing red candidate. When none exists, the last one is returned
            // anyway. The Files.exists test that follows then sends control to the defaults
            // branch. Example: with only the home-directory copy present, externalRed is that
            // copy, and it overwrites red.txt.
            Path externalRed = Files.exists(libsRed) ? libsRed : (Files.exists(kooolRed) ? kooolRed : sourceRed);
            // The same choice is made for blue, independently of red. One team may come from a
            // copy while the other uses the built-in defaults, or the two may come from different
            // candidates.
            Path externalBlue = Files.exists(libsBlue) ? libsBlue : (Files.exists(kooolBlue) ? kooolBlue : sourceBlue);

            // With a local copy, red.txt in the config folder is overwritten on every load:
            // REPLACE_EXISTING replaces it from the copy. Without one, the defaults are written
            // only when the file is missing, so hand edits made to the config copy are kept.
            if (Files.exists(externalRed)) {
                // REPLACE_EXISTING lets the copy succeed when red.txt already exists. Without it,
                // Files.copy would throw FileAlreadyExistsException, and the whole load would end
                // in the catch block with KITS empty.
                Files.copy(externalRed, redPath, StandardCopyOption.REPLACE_EXISTING);
            } else if (!Files.exists(redPath)) {
                // Writes the built-in red kits as UTF-8, matching the UTF-8 read in parseKitFile,
                // so the Cyrillic headings come back unchanged. The text block strips its common
                // indentation, and parseKitFile trims every line anyway.
                Files.writeString(redPath, """
                    ГРАНАТОМЕТЧИК
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"SEMI",GunId:"daffas_arsenal:m79",HasBulletInBarrel:1b}'}
                    {slot: 5, id: "explosives:rgd_5", count: 2}
                    {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 7, id: "explosives:lepestok", count: 2}
                    {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 12, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 16, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 17, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 18, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 19, id: "explosives:pmn_1", count: 2}
                    
                    ПУЛЕМЕТЧИК
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:100,GunFireMode:"AUTO",GunId:"daffas_arsenal:g36",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.g36"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:rgd_5", count: 1}
                    {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "explosives:lepestok", count: 1}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 11, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 26, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    
                    
                    МЕДИК
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "minecraft:cookie", count: 32}
                    {slot: 3, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 4, id: "explosives:rgd_5", count: 1}
                    {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 9, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 11, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    {slot: 12, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 13, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 14, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 16, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 17, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 24, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    {slot: 25, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    {slot: 26, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    
                    
                    АНТИ-ТАНК
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 5, id: "explosives:rgd_5", count: 1}
                    {slot: 6, id: "explosives:lepestok", count: 3}
                    {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
                    {slot: 9, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 10, id: "fracturepoint:ceramic_plate_level_iv", count: 2, nbt: '{Damage:0}'}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 12, id: "explosives:pmn_1", count: 2}
                    {slot: 13, id: "explosives:tm_62m", count: 1}
                    {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 15, id: "explosives:tm_62m", count: 1}
                    {slot: 16, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 17, id: "explosives:tm_62m", count: 1}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 21, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    
                    
                    РАЗВЕДЧИК
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:20,GunFireMode:"AUTO",GunId:"daffas_arsenal:gerosa",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.gerFosa"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 5, id: "explosives:rgd_5", count: 1}
                    {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 16, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"каска разведчика КРАСНЫХ"}'}}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"бронежилет разведчика КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    
                    
                    ШТУРМОВИК
                    {slot: 0, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 1, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:rgd_5", count: 2}
                    {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "explosives:lepestok", count: 1}
                    {slot: 7, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    
                    
                    КОМАНДИР
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"AUTO",GunId:"daffas_arsenal:aksopmod",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.aksopmod"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 64}
                    {slot: 4, id: "explosives:lepestok", count: 4}
                    {slot: 5, id: "explosives:rgd_5", count: 3}
                    {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
                    {slot: 17, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
                    {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 26, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}
                    
                    
                    АРТИЛЕРИСТ
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"AUTO",GunId:"daffas_arsenal:aksopmod",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.aksopmod"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 64}
                    {slot: 4, id: "explosives:lepestok", count: 4}
                    {slot: 5, id: "explosives:rgd_5", count: 3}
                    {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "mts:qmp_d.rpg18", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"rpg18"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:955994314,randomSeedPart2:635777123,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"rpg18",uniqueUUID:"aa500927-d08b-4ab6-9495-88aa85f6a02c",variables0:"part_active",variablescount:1}'}
                    {slot: 17, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
                    {slot: 18, id: "fracturepoint:frontline_russian_armor_2_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем КРАСНЫХ"}'}}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 26, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}
                    
                    
                    ИНЖЕНЕР
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:27,GunFireMode:"AUTO",GunId:"daffas_arsenal:ak47",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ak47"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:10,GunFireMode:"SEMI",GunId:"daffas_arsenal:hk45",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk45"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:rgd_5", count: 1}
                    {slot: 5, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 6, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 7, id: "mts:qmp_d.ta_welding", count: 4}
                    {slot: 18, id: "fracturepoint:frontline_tankist_helmet", count: 1, nbt: '{Damage:0}'}
                    {slot: 19, id: "fracturepoint:frontline_russian_armor_2_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет КРАСНЫХ"}'}}'}
                    {slot: 20, id: "fracturepoint:insurgency_commander_leggings", count: 1, nbt: '{Damage:0}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    {slot: 26, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:45acp"}'}
                    """, StandardCharsets.UTF_8);
            }
            
            // Same overwrite rule as red: the config copy of blue.txt is replaced from a local
            // copy every load, and the defaults are written only when it is missing.
            if (Files.exists(externalBlue)) {
                // Same overwrite as for red. If this copy throws, red.txt has already been settled
                // but nothing has been parsed, so KITS stays empty for both teams.
                Files.copy(externalBlue, bluePath, StandardCopyOption.REPLACE_EXISTING);
            } else if (!Files.exists(bluePath)) {
                // Blue defaults are written in the same encoding. The runs of blank lines between
                // kits do not matter, because parseKitFile skips empty lines.
                Files.writeString(bluePath, """
                    Штурмовик
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 5, id: "explosives:m67", count: 2}
                    {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    
                    Разведчик
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:18,GunFireMode:"AUTO",GunId:"daffas_arsenal:gerosa",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.gerFosa"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:m67", count: 1}
                    {slot: 5, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_2_helmet_maskalat", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем разведчика СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_2_chestplate_maskalat", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет раздевчика СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 14, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:762x39"}'}
                    
                    
                    
                    Анти-танк
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:867034239,randomSeedPart2:397675787,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"1122c3d6-cb95-4202-88fd-c909e6aea0ff",variables0:"part_active",variablescount:1}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "flpv:walkietalkie", count: 1, nbt: '{walkietalkie.activate:1b,walkietalkie.mute:0b}'}
                    {slot: 5, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:-1073814258,randomSeedPart2:1961933365,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"1122c3d6-cb95-4202-88fd-c909e6aea0ff",variables0:"part_active",variablescount:1}'}
                    {slot: 6, id: "explosives:pmn_1", count: 2}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 10, id: "explosives:tm_62m", count: 1}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 12, id: "explosives:tm_62m", count: 1}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 14, id: "explosives:tm_62m", count: 1}
                    {slot: 15, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 16, id: "explosives:m67", count: 2}
                    {slot: 17, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 18, id: "explosives:lepestok", count: 4}
                    {slot: 19, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 20, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 21, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    
                    
                    Медик
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "explosives:rgd_5", count: 2}
                    {slot: 4, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 7, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 8, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 11, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 12, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 14, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 15, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 16, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    {slot: 17, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    {slot: 18, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 19, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 20, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 23, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 24, id: "marbledsfirstaid:bandages", count: 8}
                    {slot: 25, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    {slot: 26, id: "marbledsfirstaid:medkit", count: 1, nbt: '{Damage:0}'}
                    
                    
                    Артилерист
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 4, id: "explosives:rgd_5", count: 2}
                    {slot: 5, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 6, id: "minecraft:cookie", count: 32}
                    {slot: 7, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "mts:qmp_a.82mm_low", count: 3}
                    {slot: 10, id: "mts:qmp_a.82mm_medium", count: 3}
                    {slot: 11, id: "mts:qmp_a.82mm_medium", count: 3}
                    {slot: 12, id: "mts:qmp_a.82mm_high", count: 3}
                    {slot: 13, id: "mts:qmp_a.82mm_high", count: 3}
                    {slot: 14, id: "mts:qmp_a.82mm_low", count: 3}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 23, id: "mts:qmp_s.2b14", count: 1}
                    {slot: 24, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 25, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 26, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    
                    
                    Командир
                    {slot: 0, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 1, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 2, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 3, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 4, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 5, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:12g"}'}
                    {slot: 6, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:12g"}'}
                    {slot: 7, id: "mts:mts.wrench", count: 1}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 12, id: "fracturepoint:frontline_nato_backpack", count: 1, nbt: '{BackpackCap:{Items:[],Size:27},Damage:0}'}
                    {slot: 17, id: "marbledsfirstaid:bandages", count: 4}
                    {slot: 18, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"maxstuff:scope_acog_canted"}},GunCurrentAmmoCount:20,GunFireMode:"AUTO",GunId:"daffas_arsenal:ss1_v2",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ss1_v2"}'}}'}
                    {slot: 19, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 20, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:spasi15",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.spasi15"}'}}'}
                    {slot: 21, id: "flpv:shovel", count: 1, nbt: '{Damage:0}'}
                    {slot: 22, id: "mts:qmp_d.m72", count: 1, nbt: '{loadedBullet0:{count:1,packID:"qmp_a",subName:"",systemName:"m72"},loadedBulletsSize:1,packID:"qmp_d",part_active:1.0d,randomSeedPart1:1409212278,randomSeedPart2:1926284385,savedSeed:1b,spawnedDefaultParts:1b,state:2,subName:"",systemName:"m72",uniqueUUID:"a709d195-a0a3-4e5e-8201-d7cc7062c9af",variables0:"part_active",variablescount:1}'}
                    {slot: 23, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 24, id: "explosives:m67", count: 3}
                    {slot: 25, id: "explosives:lepestok", count: 4}
                    {slot: 26, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    
                    
                    Гранатометчик
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:30,GunFireMode:"AUTO",GunId:"daffas_arsenal:hk416",HasBulletInBarrel:0b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.hk416"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:1,GunFireMode:"SEMI",GunId:"daffas_arsenal:m79",HasBulletInBarrel:1b}'}
                    {slot: 5, id: "explosives:m67", count: 1}
                    {slot: 6, id: "lrtactical:throwable", count: 2, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 7, id: "explosives:pmn_1", count: 2}
                    {slot: 8, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 9, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 10, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 11, id: "tacz:ammo", count: 30, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 13, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 14, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 15, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 16, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 17, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 18, id: "tacz:ammo", count: 3, nbt: '{AmmoId:"daffas_arsenal:daffas_40mm"}'}
                    {slot: 19, id: "explosives:lepestok", count: 2}
                    {slot: 20, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 21, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 22, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    
                    
                    Пулеметчик
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"minecraft:air"},GunCurrentAmmoCount:66,GunFireMode:"AUTO",GunId:"tacz:m249",HasBulletInBarrel:1b}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "marbledsfirstaid:curative_pills", count: 1, nbt: '{Damage:0}'}
                    {slot: 5, id: "explosives:m67", count: 1}
                    {slot: 6, id: "explosives:lepestok", count: 1}
                    {slot: 7, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 8, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 20, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 21, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 22, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 23, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 24, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:556x45"}'}
                    {slot: 25, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    
                    
                    Снайпер
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"tacz:scope_lpvo_1_6"}},GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:ssg69",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ssg69"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:m67", count: 1}
                    {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 20, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:30_06"}'}
                    {slot: 21, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:30_06"}'}
                    
                    
                    Инженер
                    {slot: 0, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{AttachmentSCOPE:{Count:1b,id:"tacz:attachment",tag:{AttachmentId:"tacz:scope_lpvo_1_6"}},GunCurrentAmmoCount:5,GunFireMode:"SEMI",GunId:"daffas_arsenal:ssg69",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.ssg69"}'}}'}
                    {slot: 1, id: "lrtactical:melee", count: 1, nbt: '{Damage:0,MeleeWeaponId:"lrtactical:dagger"}'}
                    {slot: 2, id: "tacz:modern_kinetic_gun", count: 1, nbt: '{GunCurrentAmmoCount:12,GunFireMode:"SEMI",GunId:"daffas_arsenal:p99_nohak",HasBulletInBarrel:1b,display:{Name:'{"italic":false,"translate":"daffas_arsenal.gun.p99_nohak"}'}}'}
                    {slot: 3, id: "minecraft:cookie", count: 32}
                    {slot: 4, id: "explosives:m67", count: 1}
                    {slot: 5, id: "lrtactical:throwable", count: 1, nbt: '{ThrowableId:"lrtactical:smoke_grenade"}'}
                    {slot: 6, id: "marbledsfirstaid:bandages", count: 2}
                    {slot: 9, id: "fracturepoint:frontline_nato_armor_helmet", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"шлем СИНИХ"}'}}'}
                    {slot: 10, id: "fracturepoint:frontline_nato_armor_chestplate", count: 1, nbt: '{Damage:0,PlateData:{},RepairCost:0,display:{Name:'{"text":"бронежилет СИНИХ"}'}}'}
                    {slot: 11, id: "fracturepoint:sso_squad_leader_leggings", count: 1, nbt: '{Damage:0,RepairCost:0,display:{Name:'{"text":"штаны СИНИХ"}'}}'}
                    {slot: 18, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 19, id: "tacz:ammo", count: 60, nbt: '{AmmoId:"tacz:9mm"}'}
                    {slot: 20, id: "tacz:ammo", count: 18, nbt: '{AmmoId:"tacz:30_06"}'}
                    {slot: 21, id: "tacz:ammo", count: 36, nbt: '{AmmoId:"tacz:30_06"}'}
                    """, StandardCharsets.UTF_8);
            }
            
            // Parsing starts only after both files are in place, and red is parsed first. If
            // red.txt fails to read, blue is never parsed. If blue.txt fails, red stays loaded,
            // and giveKit's fallback then hands blue players the red kits.
            KITS.put("red", parseKitFile(redPath));
            KITS.put("blue", parseKitFile(bluePath));
            
            // Reached only when both files parsed. An empty kit file still counts as success and
            // stores an empty map for that team.
            FLPV.LOGGER.info("FLPV kits loaded successfully from " + kitsDir);
        } catch (Exception e) {
            // The stack trace goes to the log and the exception is swallowed. Callers cannot tell
            // a failed load from a successful one except through the log.
            FLPV.LOGGER.error("Failed to load FLPV kits", e);
        }
    }

    /**
     * Reads a kit file into an ordered map from kit heading to item list. A heading is either a
     * trimmed line that does not start with "{" and has no colon, or a line whose text before the
     * first colon has no "{" and whose rest is empty or starts with "{". Item lines start with "{"
     * and attach to the latest heading. Item lines before the first heading are dropped, as are
     * blank lines and lines starting with "#".
     */
    private static Map<String, List<ItemDef>> parseKitFile(Path path) throws IOException {
        Map<String, List<ItemDef>> kitsMap = new LinkedHashMap<>();
        // The whole file is loaded at once. Malformed UTF-8 makes readAllLines throw, and loadKits
        // catches that as a failed load.
        List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        
        // Both start as null. Item lines that come before any heading fail the null checks further
        // down and are skipped.
        String currentRole = null;
        List<ItemDef> currentItems = null;
        
        for (String line : lines) {
            // Trimming lets indented headings and items parse the same as unindented ones, and
            // makes a whitespace-only line count as empty.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            
            // Check for role definition line (e.g., "RoleName:")
            if (line.contains(":")) {
                // Every item line also has a colon ("{slot: 0, ..."), so this branch sees items
                // too. For an item, the text before the first colon is "{slot". That contains "{",
                // so control falls through to the item parser below.
                int colonIndex = line.indexOf(':');
                String rolePart = line.substring(0, colonIndex).trim();
                // For a line such as "Medic: {slot: 0, id: \"x\"}", rolePart is "Medic" and
                // itemPart is the inline item that follows.
                String itemPart = line.substring(colonIndex + 1).trim();
                
                // The part before the colon is a role name
                if (!rolePart.contains("{")) {
                    // A line like "Note: text" has a plain rolePart, but its itemPart is neither
                    // empty nor starts with "{". It becomes no heading, falls through, and is then
                    // ignored because it does not start with "{".
                    if (itemPart.startsWith("{") || itemPart.isEmpty()) {
                        // Role line with item on same line or empty
                        currentRole = rolePart;
                        currentItems = new ArrayList<>();
                        // put replaces any earlier kit with exactly the same heading, so the later
                        // block in the file wins and the earlier items are lost. The empty list is
                        // registered before items are added, so later item lines append to the
                        // list already stored in the map.
                        kitsMap.put(currentRole, currentItems);
                        
                        // Parse item if present on same line
                        if (!itemPart.isEmpty()) {
                            // A malformed inline item yields null and is dropped. The heading
                            // still stands and collects the item lines that follow.
                            ItemDef item = parseItemLine(itemPart);
                            if (item != null) {
                                currentItems.add(item);
                            }
                        }
                        // continue skips the generic item check below. Without it, the heading
                        // line itself would not start with "{" and would simply be ignored there,
                        // so continuing changes nothing but saves the test.
                        continue;
                    }
                }
            } else if (!line.startsWith("{")) {
                // Role line without colon (e.g., "КОМАНДИР")
                // Any non-empty, non-comment line without colon that is not an item is treated as a role
                currentRole = line;
                // Example: "КОМАНДИР" becomes a heading, keeping its original letter case.
                // Matching it to a player's choice happens later, through rolesEqual in giveKit.
                currentItems = new ArrayList<>();
                kitsMap.put(currentRole, currentItems);
                continue;
            }
            
            // Parse item lines
            if (line.startsWith("{") && currentRole != null && currentItems != null) {
                // Items keep file order. giveKit places them in that order, so when two entries
                // map to the same player slot, the later one is what stays in it.
                ItemDef item = parseItemLine(line);
                if (item != null) {
                    currentItems.add(item);
                }
            }
        }
        
        // An empty or all-comment file returns an empty map. loadKits stores that as a team with
        // no kits, and every non-Elite kit for that team then logs "Kit not found".
        return kitsMap;
    }
    
    /**
     * Extracts each field with an independent regex search rather than a full parser. Each find()
     * returns the first match anywhere in the line, so the top-level fields must come before the
     * nbt part, which can contain similar text.
     */
    private static ItemDef parseItemLine(String line) {
        // Парсим строку вида: { slot: 0, id: "modid:item", count: 1 } или с nbt
        int slot = -1;
        String id = null;
        // count defaults to 1 when the line has none, so {slot: 3, id: "x"} gives a single item.
        // slot stays -1 unless a slot field is found, and that is what gets the entry rejected at
        // the end.
        int count = 1;
        String nbtStr = null;
        
        // Извлекаем slot
        Pattern slotPattern = Pattern.compile("slot:\\s*(\\d+)");
        Matcher slotMatcher = slotPattern.matcher(line);
        if (slotMatcher.find()) {
            // \d+ accepts digits only, so "slot: -1" never matches and the entry is rejected. A
            // number too large for int makes parseInt throw NumberFormatException. That is not
            // caught here and ends the whole loadKits run.
            slot = Integer.parseInt(slotMatcher.group(1));
        }
        
        // Извлекаем id
        Pattern idPattern = Pattern.compile("id:\\s*\"([^\"]+)\"");
        Matcher idMatcher = idPattern.matcher(line);
        if (idMatcher.find()) {
            // The pattern is case-sensitive, so GunId and AmmoId inside the NBT never match.
            // Attachment tags in the NBT do contain a lowercase id:"tacz:attachment", though. The
            // top-level id must come first in the line, or find() would return the attachment's id
            // instead.
            id = idMatcher.group(1);
        }
        
        // Извлекаем count
        Pattern countPattern = Pattern.compile("count:\\s*(\\d+)");
        Matcher countMatcher = countPattern.matcher(line);
        if (countMatcher.find()) {
            // The first count in the line wins. The top-level count precedes NBT such as
            // loadedBullet0:{count:1,...}. A line that omits count but has count:N inside its NBT
            // takes N from there.
            count = Integer.parseInt(countMatcher.group(1));
        }
        
        // Извлекаем nbt (может быть в одинарных кавычках с вложенными скобками)
        int nbtIndex = line.indexOf("nbt:");
        // The NBT value is cut out by quote positions rather than by regex, because the SNBT
        // itself can contain braces and nested single-quoted text.
        if (nbtIndex != -1) {
            nbtStr = extractQuotedNbt(line, nbtIndex);
        }
        
        // Both a slot and an id are required, and a line missing either returns null for the
        // caller to skip. A count of 0 passes through and becomes an empty stack in giveKit.
        if (id != null && slot >= 0) {
            return new ItemDef(slot, id, count, nbtStr);
        }
        
        return null;
    }

    /**
     * Takes everything between the first single quote after "nbt:" and the last single quote on
     * the line, so inner quotes survive. Example: for nbt: '{A:1,display:{Name:'{"text":"x"}'}}'}
     * the result is {A:1,display:{Name:'{"text":"x"}'}}. The closing brace of the item line lies
     * after the last quote and is dropped.
     */
    private static String extractQuotedNbt(String line, int nbtIndex) {
        int quoteStart = line.indexOf('\'', nbtIndex);
        // A value with no quote after "nbt:" gives no tag rather than an error.
        if (quoteStart < 0) {
            return null;
        }
        int quoteEnd = line.lastIndexOf('\'');
        // If the first quote is also the last one on the line, there is no closing partner and the
        // entry gets no tag.
        if (quoteEnd <= quoteStart) {
            return null;
        }
        return line.substring(quoteStart + 1, quoteEnd);
    }

    /**
     * Returns every id unchanged, including "firstaid:bandage", so the registry lookup in giveKit
     * sees the id exactly as written in the kit.
     */
    private static String resolveKitItemId(String id) {
        if ("firstaid:bandage".equals(id)) {
            return "firstaid:bandage";
        }
        return id;
    }

    /**
     * Tops a player up to two firstaid:bandage items in total. Kits named "Медик" in any letter
     * case are skipped, and so is the case where the item is not registered. Example: a player
     * holding one bandage gets one more; a player holding two or more gets none.
     */
    private static void ensureDefaultBandages(ServerPlayer player, String kitName) {
        if (kitName != null && kitName.equalsIgnoreCase("Медик")) {
            return;
        }
        Item bandage = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse("firstaid:bandage"));
        // A missing registry entry shows up here as null or as Items.f_41852_. Either one ends the
        // method without giving anything.
        if (bandage == null || bandage == Items.f_41852_) {
            return;
        }
        int existing = 0;
        // Sums the counts of every slot the loop visits, so bandages split across several stacks
        // add up to a single total.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == bandage) {
                existing += stack.m_41613_();
            }
        }
        if (existing >= 2) {
            return;
        }
        // After the check above, existing is 0 or 1, so the new stack holds 2 or 1 bandages.
        ItemStack stack = new ItemStack(bandage, 2 - existing);
        // When the inventory cannot take the whole stack, it goes to m_36176_ and is dropped at
        // the player instead of being discarded.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Replaces the player's whole inventory with the selected kit. The steps run in this order:
     * wipe the inventory and effects, stop for non-playable teams, enforce the leader rule on the
     * selection, look up the kit, build and place each stack, add personal equipped items, then
     * push the changes to the client. The method is not synchronized; selection reads and writes
     * go through the locked helpers.
     */
    public static void giveKit(ServerPlayer player) {
        // Полностью очищаем весь инвентарь перед выдачей кита
        player.m_150109_().m_6211_();
        // Дополнительно явно очищаем все слоты
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Runs after the bulk clear and sets each slot index to the empty stack explicitly.
            // Every slot the kit may write to starts empty.
            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        // Убираем все эффекты перед выдачей кита
        player.m_21219_();
        // The wipe has already happened at this point. A player on a non-playable team therefore
        // leaves with an empty inventory and no effects.
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return;
        FLPVKitSelection sel = selectionOf(player);
        String kitName = sel.kitName();
        // Squad leaders always get КОМАНДИР, and non-leaders are moved off it. The corrected
        // choice is stored and sent to the client before any item is built. Example: a leader who
        // picked Штурмовик is switched to КОМАНДИР, and a non-leader holding КОМАНДИР is moved to
        // Штурмовик.
        boolean isLeader = com.eltavel.server.FLPVSquads.isLeader(player.m_20148_());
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
        // Elite, in any letter case, ignores KITS entirely. BLUE gets the blue list, and every
        // other playable team gets the red one.
        if (kitName.equalsIgnoreCase("Elite")) {
            items = team == FLPVTeam.BLUE ? ELITE_BLUE_ITEMS : ELITE_RED_ITEMS;
        } else {
            // The team's enum name is lowercased to match the "red" and "blue" keys. If that key
            // is absent, for example after a partial load, the red kits are used instead.
            Map<String, List<ItemDef>> teamKits = KITS.get(team.name().toLowerCase());
            if (teamKits == null) teamKits = KITS.get("red");
            if (teamKits != null) {
                // Try to find kit by name matching
                for (Map.Entry<String, List<ItemDef>> entry : teamKits.entrySet()) {
                    // The first match in file order wins. rolesEqual decides how loosely a heading
                    // and the selected name are compared.
                    if (FLPVKitsCommon.rolesEqual(entry.getKey(), kitName)) {
                        items = entry.getValue();
                        break;
                    }
                }
            }
        }
        
        // An unknown kit, or one that was never loaded, leaves the player with the emptied
        // inventory. Only a warning is logged, and giveEquippedItems and the client sync below are
        // skipped too.
        if (items == null) {
            FLPV.LOGGER.warn("Kit not found: " + kitName);
            return;
        }
        
        for (ItemDef def : items) {
            try {
                String itemId = resolveKitItemId(def.id());
                ResourceLocation loc;
                // parse throws for an id with illegal characters. The per-item catch below logs it
                // and moves on, so one bad entry does not stop the rest of the kit.
                loc = ResourceLocation.parse(itemId);
                Item item = ForgeRegistries.ITEMS.getValue(loc);
                // An id from a mod that is not installed comes back as null or Items.f_41852_.
                // Such entries are skipped with a warning rather than given as an empty item.
                if (item == null || item == Items.f_41852_) {
                    FLPV.LOGGER.warn("Unknown item ID: " + def.id());
                    continue;
                }
                
                // The stack starts with no tag and the kit's count. The kit's SNBT, if any,
                // becomes its tag next.
                ItemStack stack = new ItemStack(item, def.count());
                
                // Применяем NBT если он указан
                if (def.nbt() != null && !def.nbt().isEmpty()) {
                    try {
                        // m_129359_ parses the SNBT text into a CompoundTag, and m_41751_ sets it
                        // as the stack's whole tag.
                        net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.TagParser.m_129359_(def.nbt());
                        stack.m_41751_(tag);
                    } catch (Exception nbtEx) {
                        // A bad NBT string does not drop the item. The stack is still equipped or
                        // placed, just without any tag.
                        FLPV.LOGGER.error("Failed to parse NBT for item " + def.id() + " in kit " + kitName, nbtEx);
                    }
                }
                
                // Attach selected knife to the melee item if equipped
                if ("lrtactical:melee".equals(def.id())) {
                    // The player's stored profile can override the kit dagger: a non-empty
                    // equippedKnife rewrites MeleeWeaponId to "cs2_wt:" plus that name. This runs
                    // after the kit NBT is applied, so it replaces the kit's own MeleeWeaponId.
                    // m_41784_ creates a tag when the kit line had none.
                    FLPVUserDataManager.UserData userData = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
                    String eqKnife = userData.equippedKnife;
                    if (eqKnife != null && !eqKnife.isEmpty()) {
                        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
                        tag.m_128359_("MeleeWeaponId", "cs2_wt:" + eqKnife);
                    }
                }
                
                // Пытаемся экипировать броню и рюкзаки через Curios API, если доступно
                if (tryEquipCurioOrArmor(player, def, item, stack)) {
                    // Anything tryEquipCurioOrArmor accepts skips slot placement, so def.slot() is
                    // ignored for those items.
                    continue;
                }
                
                // Иначе кладём в слот, рассчитанный по индексу контейнера
                int playerSlot = mapChestSlotToPlayerSlot(def.slot());
                // mapChestSlotToPlayerSlot returns values above 26 unchanged, and this bounds
                // check is what discards an out-of-range slot. m_6836_ overwrites the slot, so a
                // later item mapped to the same slot replaces an earlier one.
                if (playerSlot >= 0 && playerSlot < player.m_150109_().m_6643_()) {
                    player.m_150109_().m_6836_(playerSlot, stack);
                }
            } catch (Exception e) {
                // Any other failure for one item is logged with the item, kit and player name, and
                // the loop continues with the next entry.
                FLPV.LOGGER.error("Error giving item " + def.id() + " from kit " + kitName + " to player " + player.m_36316_().getName(), e);
            }
        }
        
        // Выдаем все экипированные предметы из личного хранилища
        giveEquippedItems(player);
        // Синхронизируем изменения в инвентаре с клиентом
        player.f_36096_.m_38946_();
        // Both menu fields broadcast their changes, and the inventory is then marked changed. The
        // client sees the new contents without the player reopening anything.
        player.f_36095_.m_38946_();
        player.m_150109_().m_6596_();
    }
    
    /**
     * Выдает экипированные предметы из личного хранилища игрока
     * Выдаются только оружие и обвесы
     */
    public static void giveEquippedItems(ServerPlayer player) {
        // The profile is fetched by UUID and name. Each equipped name is then matched to a record
        // in the stored inventory; names without a record are skipped. This runs after the kit
        // items are placed, so these stacks go into whatever inventory space is still free, and
        // anything that does not fit is dropped.
        FLPVUserDataManager.UserData data = FLPVUserDataManager.getUserData(player.m_20148_(), player.m_36316_().getName());
        
        // Выдаем оружие из equippedItems
        for (String itemName : data.equippedItems) {
            // Находим предмет в инвентаре по имени
            FLPVUserDataManager.ItemData invItem = null;
            // A linear search per equipped name. When several records share a name, the first one
            // is used.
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
                // Only four type strings qualify: the two weapon types above, "Обвес" and "Тех.
                // обвес". Comparison is exact and case-sensitive.
                boolean isAttachment = type.equals("Обвес");
                boolean isVehicleAtt = type.equals("Тех. обвес");
                
                // A record with any other type, even an equipped one, is not handed out here.
                if (isWeapon || isAttachment || isVehicleAtt) {
                    // getKitItemStackForName returns an empty stack for a name it does not know.
                    // The empty check then skips the add and the drop entirely.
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
        // The id is lowercased with Locale.ROOT, and every test below is a plain substring check
        // tried in order. The first test that places the stack ends the method with true. A
        // backpack id tries the Curios back slots first. If those are missing, it continues
        // through the later tests like any other item.
        if (id.contains("backpack") || id.contains("bag")) {
            // Попытка по стандартным слотам curios
            if (tryEquipCuriosSlot(player, stack, List.of("back", "backpack", "curios:back"))) return true;
        }
        // Бронежилеты / плейт-керрир
        if (!id.contains("helmet") && (id.contains("vest") || id.contains("body") || id.contains("plate_carrier") || id.contains("armor"))) {
            // A body piece goes to Curios only when its id has no "helmet". The word "armor" alone
            // is enough, so fracturepoint:frontline_nato_armor_chestplate is offered to the body
            // slots first. Only when none of those identifiers exists does it go on to the vanilla
            // checks below.
            if (tryEquipCuriosSlot(player, stack, List.of("body", "vest", "chest", "armor", "curios:body", "curios:armor"))) return true;
        }
        // Стандартная броня → в ванильные слоты
        if (item instanceof ArmorItem armor) {
            // A real ArmorItem goes to the equipment slot it declares through m_40402_, whatever
            // its id says. m_8061_ replaces anything already in that slot.
            player.m_8061_(armor.m_40402_(), stack);
            return true;
        }
        // Типовые головные уборы (шапка/шлем/маскалат) → в HEAD
        if (id.contains("helmet") || id.contains("maskalat") || id.contains("cap") || id.contains("beret") || id.contains("hat")) {
            // Name-based fallback for items that are not ArmorItem. The tests run head, then
            // chest, then legs, then feet, and the first substring match decides. Order therefore
            // matters for an id that contains words from several groups. Example:
            // fracturepoint:frontline_tankist_helmet goes to HEAD.
            player.m_8061_(EquipmentSlot.HEAD, stack);
            return true;
        }
        // Пытаемся определить нагрудник по id
        if (id.contains("chestplate") || id.contains("vest") || id.contains("cuirass") || id.contains("jacket")) {
            player.m_8061_(EquipmentSlot.CHEST, stack);
            return true;
        }
        // Example: fracturepoint:insurgency_commander_leggings ends up in LEGS here when it is not
        // an ArmorItem.
        if (id.contains("leggings") || id.contains("pants")) {
            player.m_8061_(EquipmentSlot.LEGS, stack);
            return true;
        }
        if (id.contains("boots") || id.contains("shoes")) {
            player.m_8061_(EquipmentSlot.FEET, stack);
            return true;
        }
        // Weapons, ammo and anything else unmatched return false, and giveKit places them in the
        // mapped inventory slot.
        return false;
    }

    /**
     * Uses reflection, so this class loads and runs without the Curios API on the classpath. A
     * missing class or method, or any throw from the calls, lands in the catch and returns false.
     * The caller then falls back to the vanilla equipment checks.
     */
    private static boolean tryEquipCuriosSlot(ServerPlayer player, ItemStack stack, List<String> possibleSlotIdentifiers) {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            java.util.Optional<?> invOpt = (java.util.Optional<?>) curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            // An empty Optional means the player has no Curios inventory, so nothing is equipped
            // this way.
            if (invOpt == null || !invOpt.isPresent()) return false;
            Object handler = invOpt.get();
            Map<?, ?> curiosMap = (Map<?, ?>) handler.getClass().getMethod("getCurios").invoke(handler);
            // Identifiers are tried in the caller's order, and the first one present in the map
            // takes the stack; later identifiers are not tried. If none is present, the method
            // returns false.
            for (String slotId : possibleSlotIdentifiers) {
                Object stacksHandler = curiosMap.get(slotId);
                if (stacksHandler != null) {
                    Object dynamicStacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
                    // Writes to index 0 of that slot's stacks and replaces whatever was there. A
                    // slot type with several positions only ever gets its first one filled.
                    dynamicStacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class).invoke(dynamicStacks, 0, stack);
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Maps a display name from personal storage to a fresh stack. There are three groups: names
     * that map straight to an mts item, gun names that become a tacz:modern_kinetic_gun with only
     * a GunId tag, and attachment names that become a tacz:attachment with only an AttachmentId
     * tag. Matching is exact and case-sensitive. Null, or any other name, gives
     * ItemStack.f_41583_.
     */
    public static ItemStack getKitItemStackForName(String name) {
        if (name == null) return ItemStack.f_41583_;
        
        if ("РПО-А Шмель".equals(name)) {
            // Direct items get a stack of one with no tag. If the registry has no entry for the
            // name, the result is the empty stack.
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

        // Two spellings, "Desert Eagle | Пламя" and "Deagle | Пламя", map to the same gun id.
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

        if (gunId != null) {
            // The gun stack carries only GunId, with no ammo count, fire mode or attachments. If
            // the tacz gun item is not registered, control falls through to the attachment checks.
            // Those cannot match a gun name, so the method ends with the empty stack.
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

        if (attId != null) {
            // An attachment stack carries only AttachmentId. If the attachment item is missing,
            // the method returns the empty stack.
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("tacz", "attachment"));
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("AttachmentId", attId);
                stack.m_41751_(tag);
                return stack;
            }
        }

        // Reached for every unknown name. giveEquippedItems treats this as "give nothing".
        return ItemStack.f_41583_;
    }

    // Chest bottom row maps to the hotbar, chest top row to the last inventory row; the middle row stays.
    private static int mapChestSlotToPlayerSlot(int chestSlot) {
        // Examples: chest slot 20 becomes player slot 2, chest slot 12 stays 12, and chest slot 5
        // becomes 23.
        if (chestSlot >= 18 && chestSlot <= 26) {
            return chestSlot - 18;
        } else if (chestSlot >= 9 && chestSlot <= 17) {
            return chestSlot;
        } else if (chestSlot >= 0 && chestSlot <= 8) {
            return chestSlot + 18;
        }
        // Negative values and values above 26 are returned unchanged. giveKit's bounds check then
        // decides whether such a slot is used.
        return chestSlot;
    }

    /**
     * UUIDs of players who reported the kit menu open; broadcastKitCountsToTeam sends counts only
     * to these players. It is a concurrent set, and every method here that touches it also holds
     * the class lock.
     */
    private static final Set<UUID> MENU_VIEWERS = ConcurrentHashMap.newKeySet();

    /**
     * Opening the menu registers the player and sends the current counts straight away, so the
     * menu does not wait for the next team broadcast. Closing only unregisters the player.
     */
    public static synchronized void registerMenuViewer(ServerPlayer player, boolean inMenu) {
        if (inMenu) {
            MENU_VIEWERS.add(player.m_20148_());
            syncKitCounts(player);
        } else {
            MENU_VIEWERS.remove(player.m_20148_());
        }
    }

    /**
     * Takes a bare UUID, so it works when only the id is known. Removing an id that is not present
     * changes nothing.
     */
    public static synchronized void cleanupMenuViewer(UUID uuid) {
        MENU_VIEWERS.remove(uuid);
    }

    /**
     * True only between an open report and the matching close or cleanup.
     */
    public static synchronized boolean isInMenu(UUID uuid) {
        return MENU_VIEWERS.contains(uuid);
    }

    /**
     * Gives each kit's share of a team as a percentage. The name is trimmed, lowercased with the
     * default locale, and has ё replaced by е, so "Пулемётчик" and " ПУЛЕМЕТЧИК " both match
     * "пулеметчик". Unknown names, "командир" among them, give 0.
     */
    public static double getKitPercentage(String kitName) {
        if (kitName == null) return 0.0;
        String normalized = kitName.trim().toLowerCase().replace('ё', 'е');
        return switch (normalized) {
            case "штурмовик" -> 45.0; // 45%
            case "пулеметчик" -> 20.0; // 20%
            case "разведчик", "инженер" -> 15.0; // 15%
            case "медик" -> 12.0; // 12%
            // Both spellings of the artillery kit give 8. The shown blue file uses the single-л
            // form as its heading.
            case "гранатометчик", "анти-танк", "снайпер", "артиллерист", "артилерист" -> 8.0; // 8%
            case "elite", "элита", "элитный" -> 100.0; // 100%
            default -> 0.0;
        };
    }

    /**
     * КОМАНДИР returns 9999. The three elite names return 10 whatever the team size, and they are
     * checked before any percentage lookup.
     */
    public static int getKitLimit(String kitName, int teamSize) {
        if (kitName == null) return 0;
        if (kitName.equalsIgnoreCase("КОМАНДИР")) return 9999;
        if (kitName.equalsIgnoreCase("Elite") || kitName.equalsIgnoreCase("Элитный") || kitName.equalsIgnoreCase("Элита")) return 10;
        
        // Example: teamSize 10 with Штурмовик gives 10 * 45 / 100 * 1.1 = 4.95, which rounds up to
        // 5. Медик in the same team gives 1.32, so 2. Because of the ceiling, any kit with a
        // non-zero share allows at least 1 when teamSize is at least 1. A 0% kit allows 0.
        double percent = getKitPercentage(kitName);
        // Add a 10% margin to the share of the team size
        return (int) Math.ceil(teamSize * percent / 100.0 * 1.1);
    }

    /**
     * Builds one team's kit counts and sends them to this player only. The counting is the same as
     * in broadcastKitCountsToTeam.
     */
    public static synchronized void syncKitCounts(ServerPlayer player) {
        FLPVTeam team = FLPVTeams.teamOf(player);
        if (!team.isPlayable()) return;
        
        // Counts online players whose team equals this player's team, the player included.
        int teamSize = 0;
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) teamSize++;
        }
        // The floor of 1 means the packet never carries a team size of 0.
        teamSize = Math.max(1, teamSize);

        // Every kit of every branch starts at 0, so kits nobody chose still appear in the packet.
        // The LinkedHashMap keeps branch order. A selected name that no branch lists is appended
        // afterwards as its own key. Keys compare exactly, so a name stored in different letter
        // case from the branch list is counted separately.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (FLPVKitBranch branch : FLPVKitBranch.values()) {
            for (String kit : branch.kits()) {
                counts.put(kit, 0);
            }
        }
        
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            if (FLPVTeams.teamOf(p) == team) {
                // selectionOf takes the same class lock, which is reentrant, so this call does not
                // block. Players who never chose are counted under the default selection's kit
                // name.
                FLPVKitSelection sel = selectionOf(p);
                String kitName = sel.kitName();
                counts.put(kitName, counts.getOrDefault(kitName, 0) + 1);
            }
        }
        // Sent only to the requesting player. Other menu viewers on the team are not updated by
        // this call.
        FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new KitCountsSyncPacket(counts, teamSize));
    }

    /**
     * Recomputes the same counts as syncKitCounts for one team and builds one shared packet for
     * all its recipients. A null server, a null team or a non-playable team makes the call do
     * nothing.
     */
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
        KitCountsSyncPacket packet = new KitCountsSyncPacket(counts, teamSize);
        for (UUID uuid : MENU_VIEWERS) {
            // The UUID is looked up among online players. A viewer who left without
            // cleanupMenuViewer gives null and is skipped, and so is a viewer now on the other
            // team.
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null && FLPVTeams.teamOf(player) == team) {
                FLPVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    public static synchronized void validatePlayerKit(ServerPlayer player) {
        // When getLeaderUuid gives null, a living player in adventure or survival gets an entry in
        // FLPVServerEvents.squadDeathTimers. An existing entry is left alone, so repeated calls do
        // not push the deadline back. Creative and spectator players get no timer.
        UUID leaderId = FLPVSquads.getLeaderUuid(player.m_20148_());
        if (leaderId == null) {
            GameType gameMode = player.f_8941_.m_9290_();
            if (gameMode == GameType.ADVENTURE || gameMode == GameType.SURVIVAL) {
                if (player.m_6084_() && !FLPVServerEvents.squadDeathTimers.containsKey(player.m_20148_())) {
                    // The deadline is the current wall-clock time in milliseconds plus 60000,
                    // which is 60 seconds.
                    FLPVServerEvents.squadDeathTimers.put(player.m_20148_(), System.currentTimeMillis() + 60000L);
                }
            }
            return;
        }

        // Having a leader cancels any pending timer for this player before the kit is checked.
        FLPVServerEvents.squadDeathTimers.remove(player.m_20148_());

        boolean isLeader = FLPVSquads.isLeader(player.m_20148_());
        FLPVKitSelection sel = selectionOf(player);
        String kitName = sel.kitName();
        boolean changed = false;

        // The same leader rule as in giveKit. The corrected choice is stored and sent to the
        // client right away.
        if (isLeader && !kitName.equalsIgnoreCase("КОМАНДИР")) {
            select(player, FLPVKitBranch.COMMAND, "КОМАНДИР");
            ServerNetworkHelper.sendKitTo(player);
            changed = true;
        } else if (!isLeader && kitName.equalsIgnoreCase("КОМАНДИР")) {
            select(player, FLPVKitBranch.ASSAULT, "Штурмовик");
            ServerNetworkHelper.sendKitTo(player);
            changed = true;
        }

        // Only a changed kit, in adventure or survival, triggers giveKit, which wipes and
        // re-equips the whole inventory. giveKit's own leader check then finds the selection
        // already corrected and makes no second change.
        if (changed && (player.f_8941_.m_9290_() == GameType.ADVENTURE || player.f_8941_.m_9290_() == GameType.SURVIVAL)) {
            giveKit(player);
        }
    }

    /**
     * Validates every online player first, then broadcasts counts once per team, so the broadcasts
     * reflect every correction made in the loop. The method itself is not synchronized; each call
     * inside it takes the class lock on its own.
     */
    public static void validateAllPlayersAndSync(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            validatePlayerKit(player);
        }
        broadcastKitCountsToTeam(server, FLPVTeam.RED);
        broadcastKitCountsToTeam(server, FLPVTeam.BLUE);
    }
}
