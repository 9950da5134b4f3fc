package com.eltavel.build;

import static com.eltavel.build.Site.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eltavel.block.FLPVBlocks;
import com.eltavel.client.FLPVBuildMode;
import com.eltavel.client.FLPVClientData;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.StructureCollisionGeometry;
import com.eltavel.data.StructureCollisionWorld;
import com.eltavel.network.FLPVBuildCreativeDestroyPacket;
import com.eltavel.network.FLPVBuildDismantleRequestPacket;
import com.eltavel.network.FLPVBuildRequestPacket;
import com.eltavel.network.FLPVBuildResultPacket;
import com.eltavel.network.FLPVOpenAmmoDepotPacket;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVLevels;
import com.eltavel.server.FLPVSupply;
import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The main tent, build mode, structures and their collision, the ammo depot (see {@link Site}). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BuildTest {
    static ServerPlayer builder;

    @BeforeAll
    static void start() {
        builder = boot("build", "Builder");
    }

    /** The builder right-clicks the tent's table: the client (holding the block as synced) enters build mode, the server handles it. */
    static void useTable() {
        host.useItemOn(builder, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(TABLE), Direction.UP, TABLE, false));
    }

    /** The build-mode camera points the ghost at a spot and the builder clicks: the client sends its request. */
    static void placeFromBuildMode(FLPVStructures type, double x, double z) {
        host.onClient(() -> {
            // The ghost is set by hand and marked valid, standing in for where the camera would
            // aim it.
            FLPVBuildMode.selected = type.ordinal();
            FLPVBuildMode.ghostX = x;
            FLPVBuildMode.ghostY = 64;
            FLPVBuildMode.ghostZ = z;
            FLPVBuildMode.ghostRot = 0;
            FLPVBuildMode.hasGhost = true;
            FLPVBuildMode.ghostValid = true;
            FLPVBuildMode.placeSelected();
        });
    }

    static FLPVClientData.PlacedStructure onClient(long id) {
        // Null once the client's copy no longer lists the id, as after a dismantle.
        return FLPVClientData.placedStructures().stream().filter(s -> s.id() == id).findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void tentBuildModeShovelAndDismantle() {
        assertTrue(level.m_8055_(TABLE).m_60713_(FLPVBlocks.MAIN_TENT.get()));
        assertNotNull(placed(FLPVStructures.MAIN_TENT_STRUCTURE));

        builder.m_6034_(3.5, 64, 0.5);
        useTable();
        assertTrue(FLPVBuildMode.active);
        // The cost is charged when the order is placed, while the structure is still unbuilt at
        // progress 0.
        int supply = FLPVSupply.get("BASE_RED");
        placeFromBuildMode(FLPVStructures.AMMO, 20.5, 0.5);
        assertEquals(supply - FLPVStructures.AMMO.cost(), FLPVSupply.get("BASE_RED"), messages(builder).toString());
        FLPVBuild.PlacedStructureState ammo = placed(FLPVStructures.AMMO);
        assertFalse(ammo.complete());
        assertEquals(0f, onClient(ammo.id).constructionProgress());
        host.onClient(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1, 0))); // a right click leaves build mode
        assertFalse(FLPVBuildMode.active);

        builder.m_6034_(20.5, 64, 8.5);
        // Eight blocks south of the depot, on the floor. 120 ticks of digging finish it and add 5
        // to the builder's level.
        digWithShovel(builder);
        int xp = FLPVLevels.getLevel(builder.m_20148_());
        host.tick(120);
        assertTrue(ammo.complete());
        assertEquals(xp + 5, FLPVLevels.getLevel(builder.m_20148_()));
        assertTrue(onClient(ammo.id).complete());

        // With the shovel in hand, the builder looks at it and holds the left button.
        look(builder, builder.m_146892_(), new Vec3(20.5, 65, 0.5));
        // Mouse button 0 held for 67 ticks is enough to dismantle the finished depot on both
        // server and client.
        KeyMapping.m_90837_(InputConstants.Type.MOUSE.m_84895_(0), true);
        host.tick(67);
        KeyMapping.m_90837_(InputConstants.Type.MOUSE.m_84895_(0), false);
        assertNull(FLPVBuild.findPlacedById(ammo.id));
        assertNull(onClient(ammo.id));

        // In creative, a left click on a finished structure removes it.
        FLPVBuild.PlacedStructureState bags = built(player("Helper", "red", 3.5, 0.5), FLPVStructures.SANDBAGS_LOW, 10.5, 10.5);
        builder.m_6034_(10.5, 64, 5.5);
        // Aims from five blocks north at the centre of the structure's bounds at rotation 0.
        look(builder, builder.m_146892_(), StructureCollisionGeometry.worldBoundsFor(FLPVStructures.SANDBAGS_LOW, 10.5, 64, 10.5, 0).m_82399_());
        builder.m_143403_(GameType.CREATIVE);
        // One tick so the new game mode reaches the client before the click.
        host.tick();
        host.onClient(() -> {
            var mc = host.client().minecraft();
            mc.m_91152_(null); // out of the main menu the client tick opens for a non-op out of survival
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND));
        });
        assertNull(FLPVBuild.findPlacedById(bags.id));
    }

    @Test
    @Order(2)
    void buildMaintenanceRemoveAndTentCommands() {
        type("/flpv team set Admin red");
        admin.m_6034_(-80, 64, -80);
        int supply = FLPVSupply.get("BASE_RED");
        // The admin command builds from inside red's base and charges like a player order. A
        // second one straight after is refused with a 60 s cooldown and returns 0.
        assertEquals(1, type("/flpv build radio"));
        assertEquals(supply - FLPVStructures.RADIO.cost(), FLPVSupply.get("BASE_RED"));
        assertEquals(0, type("/flpv build ammo"));
        assertEquals("§eПерезарядка стройки: 60с.", lastMessage(admin));

        admin.m_6034_(30.5, 64, 14.5);
        assertEquals(1, type("/flpv maintenance red"));
        FLPVBuild.PlacedStructureState red = placed(FLPVStructures.MAINTENANCE);
        // Command-placed terminals are finished and permanent at once.
        assertTrue(red.complete() && red.permanent);
        admin.m_6034_(30.5, 64, -14.5);
        assertEquals(1, type("/flpv maintenance blue"));
        long blue = placed(FLPVStructures.MAINTENANCE).id;
        // With the admin standing at the blue terminal, the removal takes that one and leaves red.
        assertEquals(1, type("/flpv maintenance remove"));
        assertNull(FLPVBuild.findPlacedById(blue));
        // Eight blocks north of the red one, looking at it: removed by the look ray, not by nearness.
        admin.m_6034_(30.5, 64, 6.5);
        assertEquals(1, type("/flpv remove"));
        assertNull(FLPVBuild.findPlacedById(red.id));

        // A tent template: a test tent, the table three blocks on, saved; then a tent from it and its removal.
        admin.m_6034_(-15.5, 64, -15.5);
        assertEquals(1, type("/flpv tent createtest"));
        admin.m_6034_(-15.5, 64, -12.5);
        assertEquals(1, type("/flpv tent tentpos"));
        assertEquals(1, type("/flpv tent create"));
        admin.m_6034_(10.5, 64, -15.5);
        assertEquals(1, type("/flpv tent spawn"));
        // The template keeps the table three blocks south of the tent. Spawning at z -15.5 puts it
        // at -12.5, which is block 10 64 -13.
        BlockPos table = new BlockPos(10, 64, -13);
        assertTrue(level.m_8055_(table).m_60713_(FLPVBlocks.MAIN_TENT.get()));
        assertEquals(1, type("/flpv tent remove"));
        assertTrue(level.m_8055_(table).m_60795_());
        // Only the spawned tent goes; the boot tent's structure stays.
        assertNotNull(placed(FLPVStructures.MAIN_TENT_STRUCTURE));
        type("/flpv team set Admin none");
    }

    @Test
    @Order(3)
    void placementRulesRefuseWithoutCharging() {
        ServerPlayer p = player("Planner", "red", 3.5, 0.5);
        int supply = FLPVSupply.get("BASE_RED");
        // Without table coordinates the server finds no tent and answers in a result packet, not
        // in chat.
        send(p, new FLPVBuildRequestPacket("BASE_RED", FLPVStructures.SANDBAGS_LOW.ordinal(), -10.5, 64, 10.5, 0f));
        assertEquals("Палатка строительства не найдена.", last(p, FLPVBuildResultPacket.class).message());
        // Each refusal below tests one rule, and none of them charges (checked at the end). -70.5
        // -75.5 lies in red's base.
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, -70.5, -75.5).success());
        assertEquals("§cНа главной базе строительство запрещено.", lastMessage(p));
        // x 45.5 is past the stone floor, which ends at 40.
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, 45.5, 10.5).success());
        assertEquals("§cПостройку нужно ставить на твёрдую поверхность.", lastMessage(p));
        // This spot overlaps the main tent at 0 0.
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, 2.5, 2.5).success());
        assertEquals("Место занято — постройку нельзя поставить здесь.", last(p, FLPVBuildResultPacket.class).message());
        // The table is red's, but the request names blue's zone.
        send(p, new FLPVBuildRequestPacket("BASE_BLUE", FLPVStructures.SANDBAGS_LOW.ordinal(), -10.5, 64, 10.5, 0f, 0, 64, 0));
        assertEquals("§cЭта зона не принадлежит вашей стороне.", lastMessage(p));
        // Six blocks further from the tent than the request helper stands is too far.
        p.m_6034_(9.5, 64, 0.5);
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, -10.5, 10.5).success());
        assertEquals("§cНужно находиться рядом с палаткой строительства.", lastMessage(p));
        p.m_6034_(3.5, 64, 0.5);
        // An enemy at x 150 still counts as in the zone; at 150 150 it no longer does.
        ServerPlayer enemy = player("Scout", "blue", 150, 0.5);
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, -10.5, 10.5).success());
        assertEquals("§cВ зоне есть враги — строительство закрыто.", lastMessage(p));
        enemy.m_6034_(150, 64, 150);
        assertEquals(supply, FLPVSupply.get("BASE_RED"));

        // With 100 MS the wall is refused and the low sandbags take all of it, so they cost
        // exactly 100.
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 100);
        assertFalse(request(p, FLPVStructures.SANDBAGS_WALL, -10.5, 10.5).success());
        assertTrue(lastMessage(p).startsWith("§cНедостаточно MS"), lastMessage(p));
        assertTrue(request(p, FLPVStructures.SANDBAGS_LOW, -10.5, 10.5).success());
        assertEquals(0, FLPVSupply.get("BASE_RED"));
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 5000);
        // The low sandbags leave a 15 s cooldown, which does not stop the radio order below.
        assertFalse(request(p, FLPVStructures.SANDBAGS_LOW, -14.5, 10.5).success());
        assertEquals("§eПерезарядка стройки: 15с.", lastMessage(p));
        assertTrue(request(p, FLPVStructures.RADIO, -10.5, -10.5).success(), messages(p).toString());
        host.leave(enemy);
    }

    @Test
    @Order(4)
    void onlyOwnersAndAdminsDismantleAndCreativeDestroyNeedsTheLook() {
        ServerPlayer owner = player("Owner", "red", 3.5, 0.5);
        ServerPlayer other = player("Other", "red", 3.5, 0.5);
        FLPVBuild.PlacedStructureState bags = built(owner, FLPVStructures.SANDBAGS_WALL, 10.5, 10.5);
        // A teammate who is not the owner cannot dismantle.
        send(other, new FLPVBuildDismantleRequestPacket(bags.id));
        assertNotNull(FLPVBuild.findPlacedById(bags.id));

        // A creative player removes what they look at; the packet's id must be that structure's.
        other.m_6034_(10.5, 64, 5.5);
        // Refused out of creative, then for a wrong id, then while facing north (yaw 180). Only
        // the right id at yaw 0, toward the bags at z 10.5, removes them.
        other.m_146926_(10);
        send(other, new FLPVBuildCreativeDestroyPacket(bags.id));
        assertNotNull(FLPVBuild.findPlacedById(bags.id));
        other.m_143403_(GameType.CREATIVE);
        send(other, new FLPVBuildCreativeDestroyPacket(bags.id + 100));
        assertNotNull(FLPVBuild.findPlacedById(bags.id));
        other.m_146922_(180);
        send(other, new FLPVBuildCreativeDestroyPacket(bags.id));
        assertNotNull(FLPVBuild.findPlacedById(bags.id));
        other.m_146922_(0);
        send(other, new FLPVBuildCreativeDestroyPacket(bags.id));
        assertNull(FLPVBuild.findPlacedById(bags.id));

        admin.m_6034_(30.5, 64, 14.5);
        type("/flpv maintenance red");
        FLPVBuild.PlacedStructureState terminal = placed(FLPVStructures.MAINTENANCE);
        // Even an admin cannot dismantle a permanent terminal, but can remove another player's
        // sandbags.
        send(admin, new FLPVBuildDismantleRequestPacket(terminal.id));
        assertNotNull(FLPVBuild.findPlacedById(terminal.id));
        FLPVBuild.PlacedStructureState low = placed(FLPVStructures.SANDBAGS_LOW);
        send(admin, new FLPVBuildDismantleRequestPacket(low.id));
        assertNull(FLPVBuild.findPlacedById(low.id));
    }

    @Test
    @Order(5)
    void builtStructuresCollideAndBreakUnderFire() {
        for (FLPVStructures s : FLPVStructures.values()) {
            // Every structure with a geo model must have collision boxes.
            if (s.hasGeoModel()) assertFalse(StructureCollisionGeometry.boxesFor(s).isEmpty(), s.name());
        }
        ServerPlayer p = player("Sapper", "red", 3.5, 0.5);
        Vec3 from = new Vec3(-14.5, 64.5, -3.5), to = new Vec3(-14.5, 64.5, 6.5);
        FLPVBuild.PlacedStructureState bags = request(p, FLPVStructures.SANDBAGS_WALL, -14.5, 0.5).success() ? placed(FLPVStructures.SANDBAGS_WALL) : null;
        assertNotNull(bags, messages(p).toString());
        // An unbuilt structure does not block movement.
        assertNull(StructureCollisionWorld.raycastMovement(level, from, to), "no collision while unbuilt");
        p.m_6034_(-14.5, 64, -1.5);
        digWithShovel(p);
        host.tick(121);

        StructureCollisionWorld.StructureHit hit = StructureCollisionWorld.raycastMovement(level, from, to);
        assertEquals(bags.id, hit.structureId());
        assertEquals(bags.id, StructureCollisionWorld.raycastProjectile(level, from, to).structureId());
        // 0.1 past the hit point along +z, which is inside the wall.
        Vec3 inside = hit.location().m_82520_(0, 0, 0.1);
        assertFalse(StructureCollisionWorld.movementShapes(level, new net.minecraft.world.phys.AABB(inside, inside).m_82400_(0.3)).isEmpty());
        // The client's level sees the same structure.
        assertEquals(bags.id, host.onClient(() -> StructureCollisionWorld.raycastMovement(host.client().minecraft().f_91073_, from, to)).structureId());
        // The break is cancelled (post returns true) at a structure's spot, even though the block
        // there is air.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, BlockPos.m_274446_(inside), Blocks.f_50016_.m_49966_(), p)));
        AmmoHitBlockEvent bullet = new AmmoHitBlockEvent(level, new BlockHitResult(inside, Direction.NORTH, BlockPos.m_274446_(inside), false), Blocks.f_50016_.m_49966_(), null);
        // A TACZ hit inside the structure arrives cancelled and comes out uncancelled.
        bullet.setCanceled(true);
        MinecraftForge.EVENT_BUS.post(bullet);
        assertFalse(bullet.isCanceled());

        // MTS bullets and blasts (through the hit mixins) wear it down until it is gone; permanent ones only absorb.
        for (int i = 0; i < 3 && FLPVBuild.findPlacedById(bags.id) != null; i++) {
            assertTrue(FLPVBuild.damageStructureAt(level, inside, 100));
            host.tick();
        }
        assertNull(FLPVBuild.findPlacedById(bags.id));
        assertNull(onClient(bags.id));
        assertNull(StructureCollisionWorld.raycastMovement(level, from, to));
        FLPVBuild.PlacedStructureState terminal = placed(FLPVStructures.MAINTENANCE);
        Vec3 centre = new Vec3(terminal.x, terminal.y + 1, terminal.z);
        // A permanent terminal takes the 10000 hit (true) but stays.
        assertTrue(FLPVBuild.damageStructureIntersecting(level, new net.minecraft.world.phys.AABB(centre, centre).m_82400_(1), centre, centre, 10_000));
        assertNotNull(FLPVBuild.findPlacedById(terminal.id));
    }

    @Test
    @Order(6)
    void ammoDepotIsOneSharedChestForItsSide() {
        ServerPlayer quartermaster = player("Quartermaster", "red", 3.5, 0.5);
        built(quartermaster, FLPVStructures.AMMO, 20.5, -12.5);
        // Gunner and spy stand 8 blocks from the depot; far stands 23.
        ServerPlayer gunner = player("Gunner", "red", 20.5, -4.5);
        ServerPlayer spy = player("Spy", "blue", 20.5, -4.5);
        ServerPlayer far = player("Far", "red", 20.5, 10.5);

        send(quartermaster, new FLPVOpenAmmoDepotPacket());
        send(gunner, new FLPVOpenAmmoDepotPacket());
        // The builder's client puts 5 from its first hotbar slot into the depot's first slot: two clicks, to the server's menu.
        builder.m_6034_(20.5, 64, -4.5);
        builder.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42409_, 5));
        send(builder, new FLPVOpenAmmoDepotPacket());
        // In a three-row chest menu, slots 0-26 are the chest and 27-53 the main inventory, so 54
        // is the first hotbar slot. The first click picks the stack up and the second puts it into
        // chest slot 0.
        host.client().clickSlot(27 + 27, 0, false);
        host.client().clickSlot(0, 0, false);
        // Other viewers' menus show the same stack: the side has one container.
        assertEquals(5, ((ChestMenu) gunner.f_36096_).m_38853_(0).m_7993_().m_41613_());
        assertEquals(5, ((ChestMenu) quartermaster.f_36096_).m_38853_(0).m_7993_().m_41613_());
        assertTrue(builder.m_150109_().f_35974_.get(0).m_41619_());

        send(spy, new FLPVOpenAmmoDepotPacket());
        // Nothing opens for the enemy, nor for the player out of range.
        assertSame(spy.f_36095_, spy.f_36096_);
        assertEquals("§cЭтот пункт боепитания принадлежит противнику.", lastMessage(spy));
        send(far, new FLPVOpenAmmoDepotPacket());
        assertSame(far.f_36095_, far.f_36096_);
        host.leave(spy);
    }

    @Test
    @Order(99)
    void structuresAreSavedWithTheWorldAndLoadedOnStart() {
        java.util.function.Supplier<java.util.List<Long>> ids = () -> {
            // Read under PLACED's lock and sorted, so the comparison does not depend on list
            // order.
            synchronized (FLPVBuild.PLACED) { return FLPVBuild.PLACED.stream().map(s -> s.id).sorted().toList(); }
        };
        java.util.List<Long> before = ids.get();
        FLPVBuild.PlacedStructureState depot = placed(FLPVStructures.AMMO);
        // After the restart, level still refers to the old server's level, hence the fresh lookup
        // below.
        host.stopServer();
        host.startServer();
        assertEquals(before, ids.get());
        FLPVBuild.PlacedStructureState loaded = FLPVBuild.findPlacedById(depot.id);
        assertTrue(loaded.complete());
        assertEquals(depot.team, loaded.team);
        assertEquals(depot.ownerUuid, loaded.ownerUuid);
        // The ray runs along x 20.5 into the depot at z -12.5, so restored structures collide
        // again.
        assertNotNull(StructureCollisionWorld.raycastMovement(host.server().m_129783_(), new Vec3(20.5, 64.5, -20), new Vec3(20.5, 64.5, -12.5)));
    }
}
