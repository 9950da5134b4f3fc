package com.eltavel.server;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitSelection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds each player's kit selection for the current match. All access to the map goes through
 * static synchronized methods, so every read and write locks on the class object. Any new method
 * that touches SELECTIONS must also be static synchronized, or it can race with the others.
 */
public final class FLPVKits {

    // Выбранный набор для каждого игрока.
    private static final Map<UUID, FLPVKitSelection> SELECTIONS = new LinkedHashMap<>();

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
     * The class is never instantiated. It only holds static state and static methods.
     */
    private FLPVKits() {}

    /**
     * Looks up a player's selection by UUID without changing the map. A player with no entry gets
     * FLPVKitSelection.defaultSelection(), but that default is not stored. Later calls will ask
     * for the default again until select is called for that player. Because the key is the UUID
     * and not the player object, an entry stays valid after a reconnect until clear or resetMatch
     * removes it.
     */
    public static synchronized FLPVKitSelection selectionOf(ServerPlayer player) {
        return SELECTIONS.getOrDefault(player.m_20148_(), FLPVKitSelection.defaultSelection());
    }

    /**
     * Records or replaces the player's selection. Only one entry per UUID is kept, so a second
     * call for the same player overwrites the first. Since the map is a LinkedHashMap, the
     * overwrite keeps that player's original position in iteration order. The branch and kit name
     * are stored as passed; this class does not check that the kit name exists. A new
     * FLPVKitSelection is created on every call, so no selection object is shared between players.
     */
    public static synchronized void select(ServerPlayer player, FLPVKitBranch branch, String kitName) {
        SELECTIONS.put(player.m_20148_(), new FLPVKitSelection(branch, kitName));
    }

    /**
     * Removes the player's selection, so selectionOf falls back to the default again. Calling this
     * for a player with no entry leaves the map unchanged.
     */
    public static synchronized void clear(ServerPlayer player) {
        SELECTIONS.remove(player.m_20148_());
    }

    /**
     * Drops every player's selection at once, for example between matches. Afterwards every lookup
     * returns the default until players select again.
     */
    public static synchronized void resetMatch() {
        SELECTIONS.clear();
    }
}
