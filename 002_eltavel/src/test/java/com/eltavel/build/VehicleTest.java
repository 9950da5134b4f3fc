package com.eltavel.build;

import static com.eltavel.build.Site.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.eltavel.client.FLPVVehicleSpawnMode;
import com.eltavel.client.gui.FLPVVehicleResupplyScreen;
import com.eltavel.compat.FLPVVehicleResupplyCompat;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MaintenanceTerminalGeometry;
import com.eltavel.network.FLPVVehicleResupplyRequestPacket;
import com.eltavel.network.FLPVVehicleResupplyResultPacket;
import com.eltavel.network.FLPVVehicleSpawnRequestPacket;
import com.eltavel.network.FLPVVehicleSpawnResultPacket;
import com.eltavel.network.FLPVVehicleTerminalRequestPacket;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVSupply;
import com.eltavel.server.FLPVVehicleTerminalManager;
import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import mcinterface1201.WrapperEntity;
import mcinterface1201.WrapperWorld;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartGun;
import minecrafttransportsimulator.items.instances.ItemBullet;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.jsondefs.JSONBullet;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.packloading.PackParser;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/**
 * The vehicle terminal (red's maintenance point at 30.5 64 10.5) and resupply at an
 * ammo depot (20.5 64 -12.5), on the MTS stand-in with a small pack: a UAZ and a T-72.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VehicleTest {
    /**
     * The tests share one server and run in order. The UAZ spawned in test 1 causes the cooldown
     * refusal in test 2 and is the one resupplied in test 3.
     */
    static ServerPlayer driver;
    static FLPVBuild.PlacedStructureState terminal;
    static WrapperWorld mts;

    @BeforeAll
    static void start() {
        driver = boot("vehicles", "Driver");
        mts = WrapperWorld.getWrapperFor(level);
        // The UAZ costs 100 MS at private rank; the T-72 needs sergeant.
        register("uaz", "private", 100, -10.5);
        register("t72", "sergeant", 100, 0.5);
        admin.m_6034_(30.5, 64, 10.5);
        type("/flpv maintenance red");
        terminal = placed(FLPVStructures.MAINTENANCE);
    }

    /** A pack vehicle; the admin looks at one standing in the world and registers it for red. */
    static void register(String system, String rank, int supplies, double x) {
        JSONVehicle def = new JSONVehicle();
        def.packID = "qmp";
        def.systemName = system;
        def.motorized = new JSONVehicle.Motorized();
        // Spawned vehicles come with this tank full, checked as 6000 after spawning.
        def.motorized.fuelCapacity = 6000;
        ItemVehicle item = new ItemVehicle(def, null);
        PackParser.addItem(item);
        EntityVehicleF_Physics shown = new EntityVehicleF_Physics(mts, null, item, null);
        shown.position.set(x, 64.5, 15.5);
        mts.spawnEntity(shown);
        admin.m_6034_(x, 64, 10.5);
        assertEquals(1, type("/flpv maintenance vehicle add red " + supplies + " " + rank + " 30"));
        // The registration outlives the shown vehicle.
        shown.remove();
    }

    static FLPVVehicleSpawnResultPacket spawn(String id, double x, double z) {
        send(driver, new FLPVVehicleSpawnRequestPacket(terminal.id, id, "", x, 64, z, 0f));
        return last(driver, FLPVVehicleSpawnResultPacket.class);
    }

    static EntityVehicleF_Physics vehicleAt(double x, double z) {
        return mts.getEntitiesOfType(EntityVehicleF_Physics.class).stream()
                .filter(v -> v.position.x == x && v.position.z == z).findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void terminalListsSpawnsChargesAndLetsGo() throws Exception {
        String config = Files.readString(host.gameDir().resolve("config/flpv/vehicle_terminal.json"));
        // The command writes the registry to the config, with the rank capitalised.
        assertTrue(config.contains("\"registryName\": \"qmp:uaz\"") && config.contains("\"minRank\": \"Sergeant\""), config);
        assertEquals(2, type("/flpv maintenance vehicle list red"));

        // The driver looks at the terminal and holds H: the client asks for it, and its sync opens spawn mode.
        driver.m_6034_(32.5, 64, 8.5);
        look(driver, driver.m_146892_(), MaintenanceTerminalGeometry.interactionCenter(terminal.x, terminal.y, terminal.z, terminal.rotationQuarter));
        // H is held for 18 ticks.
        InputConstants.DOWN.add(GLFW.GLFW_KEY_H);
        host.tick(18);
        InputConstants.DOWN.remove(GLFW.GLFW_KEY_H);
        assertTrue(FLPVVehicleSpawnMode.active);
        assertEquals(2, FLPVVehicleSpawnMode.currentVehicles.size());
        // Each registered vehicle starts with a stock of 3.
        assertEquals(3, FLPVVehicleSpawnMode.stockStates.get("QMP:UAZ/").currentStock);
        assertTrue(FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(driver.m_20148_()));

        // The camera (two blocks over the floor) is turned onto the spot; a left click calls the first vehicle.
        look(driver, new Vec3(32.5, 66, 8.5), new Vec3(20.5, 64, 1.5));
        host.tick();
        int supply = FLPVSupply.get("BASE_RED");
        // Button 0 press is a left click.
        host.onClient(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)));
        assertTrue(last(driver, FLPVVehicleSpawnResultPacket.class).success(), messages(driver).toString());
        EntityVehicleF_Physics uaz = vehicleAt(20.5, 1.5);
        assertEquals(6000, uaz.fuelTank.getFluidLevel());
        // Charges the 100 MS set at registration. Spawning ends spawn mode and drops the viewer
        // entry.
        assertEquals(supply - 100, FLPVSupply.get("BASE_RED"));
        assertFalse(FLPVVehicleSpawnMode.active);
        assertFalse(FLPVVehicleTerminalManager.activeTerminalViewers.containsKey(driver.m_20148_()));
    }

    @Test
    @Order(2)
    void spawnRulesRankSupplyStockSideAndPlace() {
        host.tick(20);
        driver.m_6034_(30.5, 64, 5.5);
        // Reopens the terminal so the driver counts as a viewer for the requests below.
        send(driver, new FLPVVehicleTerminalRequestPacket(terminal.id));
        // The refusals run in this order: rank, unknown id, distance (5.5 12.5 is about 25 blocks
        // from the terminal), then the cooldown left by test 1.
        assertEquals("Ваше звание слишком низкое! Требуется: Сержант", spawn("qmp:t72", 20.5, 12.5).message());
        assertEquals("Техника не настроена или недоступна.", spawn("qmp:btr", 20.5, 12.5).message());
        assertEquals("Техника должна быть размещена не дальше 20 блоков от пункта технического обслуживания.", spawn("qmp:uaz", 5.5, 12.5).message());
        assertEquals("Техника на перезарядке! Пожалуйста, подождите.", spawn("qmp:uaz", 20.5, 12.5).message());
        // Within 600 ticks the stock is back to 3.
        host.tick(600);
        assertEquals(3, FLPVVehicleTerminalManager.getStockState("RED", "LAND", "qmp:uaz", "").currentStock);
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 50);
        assertEquals("Недостаточно Supplies на точке! Требуется: 100 MS (доступно 50).", spawn("qmp:uaz", 20.5, 12.5).message());
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 5000);
        // The stone at 30 65 18 sits in the footprint of a call at 30.5 17.5.
        level.m_7731_(new BlockPos(30, 65, 18), Blocks.f_50069_.m_49966_(), 3);
        assertEquals("Зона вызова перекрыта блоками.", spawn("qmp:uaz", 30.5, 17.5).message());
        assertTrue(spawn("qmp:uaz", 20.5, 12.5).success());
        // After a success, the next call is refused for a while.
        assertEquals("Подождите перед следующим вызовом.", spawn("qmp:uaz", 15.5, 12.5).message());

        // At 21 blocks from the terminal the driver counts as gone.
        driver.m_6034_(30.5, 64, -10.5);
        assertEquals("Вы отошли от терминала.", spawn("qmp:uaz", 20.5, 12.5).message());
        admin.m_6034_(-10.5, 64, 14.5);
        type("/flpv maintenance blue");
        FLPVBuild.PlacedStructureState blue = placed(FLPVStructures.MAINTENANCE);
        driver.m_6034_(-10.5, 64, 9.5);
        host.tick(20);
        send(driver, new FLPVVehicleSpawnRequestPacket(blue.id, "qmp:uaz", "", -10.5, 64, 5.5, 0f));
        assertEquals("Это терминал чужой стороны!", last(driver, FLPVVehicleSpawnResultPacket.class).message());
        // The admin still stands at the blue terminal, so that is the one removed.
        assertEquals(1, type("/flpv maintenance remove"));

        // This leaves one registered vehicle.
        assertEquals(1, type("/flpv maintenance vehicle remove red 2"));
        assertEquals(1, type("/flpv maintenance vehicle list red"));
    }

    @Test
    @Order(3)
    void resupplyAtTheDepotRefuelsReloadsAndCharges() {
        ServerPlayer builder = player("Logistician", "red", 3.5, 0.5);
        // The depot at 20.5 -12.5 is 14 blocks from the UAZ, within the 20 m reach.
        built(builder, FLPVStructures.AMMO, 20.5, -12.5);
        EntityVehicleF_Physics uaz = vehicleAt(20.5, 1.5);
        JSONBullet bullet = new JSONBullet();
        bullet.packID = "qmp";
        bullet.systemName = "762";
        bullet.bullet = new JSONBullet.JSONBulletBullet();
        bullet.bullet.diameter = 7.62;
        bullet.bullet.caseLength = 54;
        PackParser.addItem(new ItemBullet(bullet));
        JSONPart mg = new JSONPart();
        mg.systemName = "pkt";
        mg.gun = new JSONPart.JSONPartGun();
        mg.gun.capacity = 100;
        mg.gun.diameter = 7.62;
        mg.gun.minCaseLength = 50;
        mg.gun.maxCaseLength = 60;
        // The gun takes the 7.62 bullet, since case length 54 lies in its 50-60 range; it holds
        // 100 rounds.
        PartGun gun = new PartGun(uaz, new JSONPartDefinition(), mg);

        // Refused until the driver rides the vehicle.
        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        assertEquals("Вы не находитесь в указанной технике.", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        uaz.setRider(WrapperEntity.getWrapperFor(driver), true);
        // Drains 1500 of the 6000 tank.
        uaz.fuelTank.drain(1500, true);
        // The client's copy of the vehicle (as MTS syncs it) with the driver aboard: a client tick opens the screen, confirm is clicked.
        var mc = host.client().minecraft();
        WrapperWorld clientWorld = WrapperWorld.getWrapperFor(mc.f_91073_);
        EntityVehicleF_Physics seen = new EntityVehicleF_Physics(clientWorld, null, PackParser.getItem("qmp", "uaz", ""), null);
        seen.uniqueUUID = uaz.uniqueUUID;
        seen.position.set(uaz.position);
        new PartGun(seen, new JSONPartDefinition(), mg);
        clientWorld.spawnEntity(seen);
        seen.setRider(WrapperEntity.getWrapperFor(mc.f_91074_), true);
        host.tick();
        var screen = assertInstanceOf(FLPVVehicleResupplyScreen.class, mc.f_91080_);
        // The confirm button sits at 200 250 in a 380 by 280 panel centred on the screen. The
        // width is an int, so the division is integer; a width of 854, for example, gives x 437.
        double x = (screen.f_96543_ - 380) / 2 + 200, y = (screen.f_96544_ - 280) / 2 + 250;
        int supply = FLPVSupply.get("BASE_RED");
        int tick = host.server().m_129921_();
        // As the screen loop does, the click reaches the screen only if no handler cancels the
        // event.
        host.onClient(() -> { if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0))) screen.m_6375_(x, y, 0); });
        FLPVVehicleResupplyResultPacket started = last(driver, FLPVVehicleResupplyResultPacket.class);
        assertTrue(started.started(), started.message());
        assertEquals(383, started.durationTicks());
        host.tick(383);
        FLPVVehicleResupplyResultPacket done = last(driver, FLPVVehicleResupplyResultPacket.class);
        assertEquals("Обслуживание техники успешно завершено! Списано: 13 MS.", done.message());
        assertNull(mc.f_91080_, "the screen closes when done");
        // Supply regenerates REGEN per INTERVAL_TICKS boundary crossed during the run. The integer
        // divisions count boundaries; with an interval of 100, ticks 250 to 633 cross three.
        supply += FLPVSupply.REGEN * (host.server().m_129921_() / FLPVSupply.INTERVAL_TICKS - tick / FLPVSupply.INTERVAL_TICKS);
        assertEquals(supply - 13, FLPVSupply.get("BASE_RED"));
        assertEquals(6000, uaz.fuelTank.getFluidLevel());
        assertEquals(100, FLPVVehicleResupplyCompat.getStatus(uaz).mainAmmoCurrent());

        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        assertEquals("Техника уже полностью укомплектована по выбранным параметрам.", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        uaz.fuelTank.drain(3000, true);
        // Draining 3000 needs 20 MS to refill, more than the 5 available.
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 5);
        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        assertEquals("Недостаточно Supplies точки (требуется 20 MS, доступно 5 MS).", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        FLPVSupply.setBaseSupply(FLPVTeam.RED, 5000);
        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        // A second request while the first is running is refused.
        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        assertEquals("Техника уже проходит обслуживание.", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        // 28.5 blocks from the depot interrupts the run on the next tick, and a new request is
        // then refused.
        uaz.position.set(20.5, 64, 30);
        host.tick();
        assertEquals("Обслуживание прервано (техника отъехала от пункта боепитания).", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        send(driver, new FLPVVehicleResupplyRequestPacket(uaz.uniqueUUID, 100, 100, 100));
        assertEquals("Техника должна находиться рядом с пунктом боепитания (до 20м).", last(driver, FLPVVehicleResupplyResultPacket.class).message());
        uaz.removeRider();
        uaz.position.set(20.5, 64, 1.5);
    }
}
