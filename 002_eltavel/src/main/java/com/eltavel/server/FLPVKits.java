package com.eltavel.server;
import com.eltavel.data.FLPVKitSelection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FLPVKits {

    /**
     * slot is a zero-based inventory index. count is the stack size. nbt is an SNBT string, and
     * null means the item has no tag.
     */
    public record ItemDef(int slot, String id, int count, String nbt) {}

    /**
     * Maps each player UUID to the FLPVKitSelection stored for them. LinkedHashMap is not
     * thread-safe and keeps entries in insertion order. Access is only correct from a single
     * thread, unlike ELITE_PLAYERS.
     */
    private static final Map<UUID, FLPVKitSelection> SELECTIONS = new LinkedHashMap<>();

    /**
     * Two-level lookup from an outer String key, then an inner String key, to an ordered item
     * list. LinkedHashMap keeps the insertion order at both levels. This map is not thread-safe
     * either.
     */
    private static final Map<String, Map<String, List<ItemDef>>> KITS = new LinkedHashMap<>();

    /**
     * Backed by ConcurrentHashMap, so other threads can add or remove entries without external
     * locking. The field is public and mutable, so any caller can change who counts as elite. Null
     * UUIDs are rejected with a NullPointerException.
     */
    public static final Set<UUID> ELITE_PLAYERS =
            ConcurrentHashMap.newKeySet();

    /**
     * Blue elite loadout as (slot, item id, stack count, SNBT tag) rows. Slots run 0 to 26 with 17
     * never used, so that slot stays untouched. Each slot appears once; a duplicate slot would
     * mean two items competing for one inventory position. A null nbt means the item carries no
     * tag at all, which is different from an empty compound. Both launcher rows share one
     * uniqueUUID and seed, so the two copies are identical apart from their slot.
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
     * Red counterpart to ELITE_BLUE_ITEMS. It keeps the same slot layout, with 17 skipped, and the
     * same null-tag rule. The blue list has 9 = radio, 10–11 = launchers, 12–13 = pills and 14–16
     * = armour. This list swaps the launchers and pills, so 10–11 = pills and 12–13 = launchers.
     * Code that reads a fixed slot index therefore gets a different item depending on the team.
     * The two rpg18 rows share a uniqueUUID, just as the blue launchers do.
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

}
