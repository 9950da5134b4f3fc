package com.eltavel.server;

public final class FLPVKits {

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

}
