package com.eltavel.explosives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import com.eltavel.FLPV;
import com.eltavel.explosives.client.render.MineItemRenderer;
import com.eltavel.explosives.entity.BaseMineEntity;
import com.eltavel.explosives.entity.LepestokEntity;
import com.eltavel.explosives.entity.Pmn1Entity;
import com.eltavel.explosives.entity.Tm62MEntity;
import com.eltavel.explosives.network.MineExplosionS2CPacket;
import com.eltavel.item.FLPVItems;
import com.eltavel.server.FLPVServerEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import standin.host.StandInHost;

/** Mines are placed armed, go off by their own rules, are buried with a shovel; /wbdebug. */
class MineTest {
    static StandInHost host;
    static ServerPlayer alex;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        host = StandInHost.create(Dist.CLIENT, Paths.get("mines")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        alex = host.join("Alex", true);
        alex.m_143403_(GameType.SURVIVAL);
        level = host.server().m_129783_();
    }

    static ServerPlayer player(String name, BaseMineEntity at) {
        ServerPlayer p = host.join(name);
        p.m_143403_(GameType.SURVIVAL);
        p.m_6034_(at.m_20185_(), at.m_20186_(), at.m_20189_());
        return p;
    }

    static void hold(ItemStack stack) {
        alex.m_150109_().f_35974_.set(alex.m_150109_().f_35977_, stack);
    }

    /** On a stone floor at (x, z), Alex looks down, uses the mine item and steps 40 blocks back; the mine lands. */
    static <T extends BaseMineEntity> T place(Item item, Class<T> type, int x, int z) {
        // A 13 by 13 stone floor around the spot, so the mine lands at y 64.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) level.m_7731_(new BlockPos(x + dx, 63, z + dz), Blocks.f_50069_.m_49966_(), 3);
        }
        alex.m_6034_(x + 0.5, 64, z + 0.5);
        alex.m_146926_(90);
        // A stack of 2, so one is left after placing.
        hold(new ItemStack(item, 2));
        host.useItem(alex, InteractionHand.MAIN_HAND);
        // Alex steps 40 blocks away so he neither stands on the mine nor is near it while it
        // lands.
        alex.m_6034_(x + 0.5, 64, z - 40);
        // 25 ticks let the mine land and arm.
        host.tick(25);
        // Finds the mine in a 3 by 3 column from y 60 to 70 around the spot.
        return level.m_45976_(type, new AABB(x - 1, 60, z - 1, x + 2, 70, z + 2)).get(0);
    }

    @Test
    void aPlacedMineIsBuriedAndDugUpWithAShovelGoesOffUnderfootAndACreativeHitRemovesIt() {
        Item pmn = ForgeRegistries.ITEMS.getValue(new ResourceLocation("explosives", "pmn_1"));
        GeoItemRenderer<?> renderer = assertInstanceOf(MineItemRenderer.class, host.client().renderItem(new ItemStack(pmn)));
        assertEquals(new ResourceLocation("explosives", "geo/pmn-2.geo.json"), renderer.lastModel);

        Pmn1Entity mine = place(pmn, Pmn1Entity.class, 0, 0);
        assertTrue(mine.isArmed() && mine.m_20096_());
        assertEquals(alex.m_20148_(), mine.m_21805_());
        assertEquals(1, alex.m_21205_().m_41613_());

        ItemStack shovel = new ItemStack(FLPVItems.SHOVEL.get());
        hold(shovel);
        int messages = alex.sentMessages.size();
        // The first shovel use buries the mine and the second digs it up; each costs 1 damage and
        // sends one message.
        host.interact(alex, mine, InteractionHand.MAIN_HAND);
        assertTrue(mine.isBuried());
        host.interact(alex, mine, InteractionHand.MAIN_HAND);
        assertFalse(mine.isBuried());
        assertEquals(2, shovel.m_41784_().m_128451_("Damage"));
        assertEquals(messages + 2, alex.sentMessages.size());

        ServerPlayer bob = player("Bob", mine);
        // One tick with Bob on the mine sets it off.
        host.tick();
        assertFalse(mine.m_6084_());
        assertTrue(FLPVServerEvents.isPlayerKnocked(bob.m_20148_()));
        assertTrue(bob.sentPackets.stream().anyMatch(MineExplosionS2CPacket.class::isInstance));
        assertTrue(Minecraft.m_91087_().f_91073_.playedSounds.contains(Explosives.EXPLOSION_MEDIUM.get()));
        host.leave(bob);

        alex.m_143403_(GameType.CREATIVE);
        Pmn1Entity second = place(pmn, Pmn1Entity.class, 0, 0);
        int packets = alex.sentPackets.size();
        // A creative hit removes the mine without exploding it: no packet reaches Alex.
        host.attack(alex, second);
        assertFalse(second.m_6084_());
        assertEquals(packets, alex.sentPackets.size());
        alex.m_143403_(GameType.SURVIVAL);
    }

    /**
     * A horse-type mob used to show that horses set off the TM-62M.
     */
    static class Foal extends AbstractHorse {
        Foal(BaseMineEntity at) {
            super(new EntityType<>(EntityDimensions.m_20395_(0.9F, 0.9F), "minecraft:horse"), level);
            m_6034_(at.m_20185_(), at.m_20186_(), at.m_20189_());
            level.m_7967_(this);
        }

        @Override
        public Iterable<ItemStack> m_6168_() { return List.of(); }

        @Override
        public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }

        @Override
        public void m_8061_(EquipmentSlot slot, ItemStack stack) { }

        @Override
        public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    }

    @Test
    void eachMineGoesOffByItsOwnRule() {
        // TM-62M: not a player, but a horse, a wide mob or a boat.
        Tm62MEntity tm = place(Explosives.TM_62M.get(), Tm62MEntity.class, 100, 0);
        ServerPlayer dan = player("Dan", tm);
        // Dan stands on the mine for two ticks and it stays, so players do not set it off.
        host.tick(2);
        assertTrue(tm.m_6084_());
        // Dan moves away so the horse alone sets it off.
        dan.m_6034_(0, 64, -100);
        new Foal(tm);
        host.tick();
        assertFalse(tm.m_6084_());
        // Each case gets a fresh mine at its own spot, 60 blocks from the last.
        tm = place(Explosives.TM_62M.get(), Tm62MEntity.class, 160, 0);
        // 1.2 wide counts as a wide mob.
        new Dummy(level, 1.2F, 1, tm.m_20185_(), tm.m_20186_(), tm.m_20189_());
        host.tick();
        assertFalse(tm.m_6084_());
        tm = place(Explosives.TM_62M.get(), Tm62MEntity.class, 220, 0);
        Boat boat = new Boat(new EntityType<>(EntityDimensions.m_20395_(1.375F, 0.5625F), "minecraft:boat"), level);
        boat.m_6034_(tm.m_20185_(), tm.m_20186_(), tm.m_20189_());
        level.m_7967_(boat);
        host.tick();
        assertFalse(tm.m_6084_());

        // Lepestok: anyone stepping on it; each worn boot or legging lowers the effect level and time.
        LepestokEntity lepestok = place(Explosives.LEPESTOK.get(), LepestokEntity.class, 280, 0);
        // A 0.6-wide mob still sets off the Lepestok.
        Dummy soldier = new Dummy(level, 0.6F, 1.8F, lepestok.m_20185_(), lepestok.m_20186_(), lepestok.m_20189_());
        soldier.worn.put(EquipmentSlot.FEET, new ItemStack(new ArmorItem(EquipmentSlot.FEET, 3, new Item.Properties())));
        soldier.worn.put(EquipmentSlot.LEGS, new ItemStack(new ArmorItem(EquipmentSlot.LEGS, 6, new Item.Properties())));
        host.tick();
        assertFalse(lepestok.m_6084_());
        // The two worn pieces lower the effect level to 1.
        assertEquals(1, soldier.activeEffects.get(MobEffects.f_19597_).amplifier);
        // 600 ticks bare; the two pieces take 200 and 90, leaving 310.
        assertEquals(600 - 200 - 90, soldier.activeEffects.get(MobEffects.f_19613_).duration);
        assertEquals(30, soldier.activeEffects.get(MobEffects.f_19610_).duration);

        // PMN-1 (stepped on: first test): a survival player's hit sets it off.
        Pmn1Entity pmn = place(Explosives.PMN_1.get(), Pmn1Entity.class, 340, 0);
        // Dan is still in survival, so his hit sets the mine off.
        host.attack(dan, pmn);
        assertFalse(pmn.m_6084_());
        host.leave(dan);
    }

    @Test
    void wbdebugIsForOpsOnly() {
        ServerPlayer carl = host.join("Carl");
        // debugMode is static and shared, so the test toggles it twice and ends where it began.
        boolean before = Explosives.debugMode;
        // A non-op gets result 0 and the mode does not change.
        assertEquals(0, host.type(carl, "/wbdebug"));
        assertEquals(before, Explosives.debugMode);
        assertEquals(1, host.type(alex, "/wbdebug"));
        assertEquals(!before, Explosives.debugMode);
        assertEquals("Explosives Debug Mode: " + (before ? "DISABLED" : "ENABLED"), alex.sentMessages.get(alex.sentMessages.size() - 1).getString());
        host.type(alex, "/wbdebug");
        assertEquals(before, Explosives.debugMode);
        host.leave(carl);
    }
}
