package com.eltavel.server;

import com.eltavel.FLPV;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the parsed kits per team. The outer key is the team name, and only "red" and "blue" are
 * ever stored here. The inner map is whatever parseKitFile builds from that team's file.
 */
public final class FLPVKits {

    /**
     * A LinkedHashMap keeps insertion order, so iterating the teams always yields red before blue.
     * The map is reset and refilled on every loadKits call.
     */
    private static final Map<String, Map<String, List<ItemDef>>> KITS = new LinkedHashMap<>();

    // Refreshes red.txt and blue.txt in the config folder from a local copy when one exists,
    // otherwise writes the built-in defaults, then parses both files.
    public static synchronized void loadKits(MinecraftServer server) {
        // Cleared before any file work. If a later step throws, the map stays empty, or holds only
        // red when the failure comes after red is stored. Old kits are never kept as a fallback.
        KITS.clear();
        // The kits live in the subfolder flpv/kits under the directory the server returns for
        // "config". Both team files are written there before parsing.
        Path kitsDir = server.m_129971_("config").toPath().resolve("flpv").resolve("kits");
        try {
            // Files.copy and Files.writeString do not create missing parent folders, so the
            // directory must exist first. createDirectories also creates any missing parents, such
            // as flpv itself.
            if (!Files.exists(kitsDir)) {
                Files.createDirectories(kitsDir);
            }

            Path redPath = kitsDir.resolve("red.txt");
            Path bluePath = kitsDir.resolve("blue.txt");
            Path libsRed = Path.of("D:\\rabota\\flpv\\build\\libs\\red.txt");
            Path libsBlue = Path.of("D:\\rabota\\flpv\\build\\libs\\blue.txt");
            Path kooolRed = Path.of(System.getProperty("user.home"), "Desktop", "koool", "red.txt");
            Path kooolBlue = Path.of(System.getProperty("user.home"), "Desktop", "koool", "blue.txt");
            Path sourceRed = Path.of("D:\\rabota\\fontManager\\fontManager\\foto\\red.txt");
            Path sourceBlue = Path.of("D:\\rabota\\fontManager\\fontManager\\foto\\blue.txt");
            // Picks the first external red file that exists, in this order: libsRed, kooolRed,
            // sourceRed. If neither of the first two exists, sourceRed is chosen even when it is
            // also absent. The exists check below then routes to the built-in defaults. For
            // example, with only kooolRed present, that file is the one copied.
            Path externalRed = Files.exists(libsRed) ? libsRed : (Files.exists(kooolRed) ? kooolRed : sourceRed);
            // Same precedence as for red, resolved on its own. The red and blue files may
            // therefore come from different locations, or one may come from a copy while the other
            // uses the defaults.
            Path externalBlue = Files.exists(libsBlue) ? libsBlue : (Files.exists(kooolBlue) ? kooolBlue : sourceBlue);

            // In both branches, red.txt in the config folder is overwritten on every load.
            // REPLACE_EXISTING replaces it from the copy. writeString truncates it by default when
            // rewriting the defaults. Hand edits made directly to the config copy do not survive
            // the next load.
            if (Files.exists(externalRed)) {
                Files.copy(externalRed, redPath, StandardCopyOption.REPLACE_EXISTING);
            } else {
                // The built-in red layout is written as UTF-8 so the Cyrillic kit headers and
                // display names keep their characters. Each kit is a header line followed by one
                // brace line per item, with blank lines between kits. The text block drops the
                // shared leading indentation, so lines start at column zero in the file. Slot
                // numbers are not contiguous and skipped slots are simply absent; the file never
                // lists empty entries.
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
            
            // Same overwrite rule as red: the config copy of blue.txt is replaced every load,
            // whichever branch runs.
            if (Files.exists(externalBlue)) {
                Files.copy(externalBlue, bluePath, StandardCopyOption.REPLACE_EXISTING);
            } else {
                // Blue defaults use the same line layout as red. The headers here are in mixed
                // case rather than upper case, so any lookup by kit name has to match this exact
                // spelling.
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
            
            // Red is parsed and stored before blue. If parsing red throws, blue is never read and
            // the map stays empty. put replaces any value for the same key, which cannot exist
            // here after the clear.
            KITS.put("red", parseKitFile(redPath));
            KITS.put("blue", parseKitFile(bluePath));
            
            // Reached only when both files were written and parsed without an exception.
            FLPV.LOGGER.info("FLPV kits loaded successfully from " + kitsDir);
        } catch (Exception e) {
            // Catching Exception keeps the server running after a file or parse failure. Callers
            // then see an empty or red-only kit map rather than an error.
            FLPV.LOGGER.error("Failed to load FLPV kits", e);
        }
    }

}
