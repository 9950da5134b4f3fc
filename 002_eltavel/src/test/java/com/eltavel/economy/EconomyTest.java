package com.eltavel.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.eltavel.FLPV;
import com.eltavel.client.FLPVClientData;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.EquipItemRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.FLPVPurchaseResultPacket;
import com.eltavel.network.OpenCaseRequestPacket;
import com.eltavel.network.OpenCaseResponsePacket;
import com.eltavel.network.PurchaseCasePacket;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVServerEvents;
import com.eltavel.server.FLPVUserDataManager;
import com.eltavel.server.FLPVUserDataManager.UserData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;
import standin.profileapi.ProfileApiServer;

/** On an integrated server whose op is this JVM's client: coins from the profile API, cases, commands. */
class EconomyTest {
    static ProfileApiServer api;
    static StandInHost host;
    static ServerPlayer admin;

    @BeforeAll
    static void start() throws Exception {
        // The API is started first because its base URL must be in the config before the mod
        // loads.
        api = ProfileApiServer.start().trustedByThisJvm();
        api.coins().put("Admin", 300);
        host = StandInHost.create(Dist.CLIENT, Paths.get("economy"));
        Path config = host.gameDir().resolve("world/serverconfig/flpv-server.toml");
        Files.createDirectories(config.getParent());
        // Written before loadMods and startServer so the mod reads profile_api_base when the
        // server starts.
        Files.writeString(config, "profile_api_base = \"" + api.base() + "\"\n");
        host.loadMods(FLPV.class, Explosives.class).startServer();
        admin = host.join("Admin", true);
    }

    @AfterAll
    static void stop() {
        api.stop();
    }

    static void send(ServerPlayer p, Object packet) {
        host.asClient(p, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    static UserData data(ServerPlayer p) {
        return FLPVUserDataManager.getUserData(p.m_20148_(), p.m_36316_().getName());
    }

    /**
     * Returns the latest packet of that type, or null if none was sent.
     */
    static <T> T last(ServerPlayer p, Class<T> type) {
        T found = null;
        for (Object o : p.sentPackets) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    /** Ticks until the fetch started at login has come back (it runs on the API's own thread). */
    static void awaitCoins(ServerPlayer p, int coins) throws InterruptedException {
        // Up to 750 × 20 ms = 15 s. Ticking lets the server apply the fetched coins on its own
        // thread.
        for (int i = 0; i < 750 && data(p).coins != coins; i++) {
            Thread.sleep(20);
            host.tick();
        }
        assertEquals(coins, data(p).coins);
    }

    static FLPVUserDataManager.ItemData item(ServerPlayer p, String name) {
        return data(p).inventory.stream().filter(i -> i.name.equals(name)).findFirst().orElse(null);
    }

    @Test
    void coinsComeFromTheProfileApiAtLoginAndBuyACaseThatOpensAndEquips() throws Exception {
        awaitCoins(admin, 300);
        assertEquals(300, FLPVClientData.coins);
        // The file name is the lower-cased player name, relative to the working directory, not the
        // game directory.
        assertTrue(Files.readString(Path.of("player_inventories/admin.json")).contains("\"coins\": 300"));

        // Case 2 costs 15 coins: 300 - 15 = 285.
        send(admin, new PurchaseCasePacket(2));
        assertEquals(new FLPVPurchaseResultPacket(2, true), last(admin, FLPVPurchaseResultPacket.class));
        assertEquals(285, FLPVClientData.coins);
        assertEquals(1, item(admin, "Кейс с обвесами").count);

        send(admin, new OpenCaseRequestPacket("Кейс с обвесами"));
        OpenCaseResponsePacket rolled = last(admin, OpenCaseResponsePacket.class);
        assertEquals("Обвес", rolled.typeName());
        assertEquals(null, item(admin, "Кейс с обвесами"), "the case is used up");
        assertTrue(FLPVClientData.cachedInventory.stream().anyMatch(i -> i.name.equals(rolled.rolledItemName())));

        send(admin, new EquipItemRequestPacket(rolled.rolledItemName()));
        assertEquals(List.of(rolled.rolledItemName()), data(admin).equippedItems);
        assertTrue(FLPVClientData.cachedInventory.stream().filter(i -> i.equipped).map(i -> i.name).toList().contains(rolled.rolledItemName()));
        send(admin, new EquipItemRequestPacket(rolled.rolledItemName()));
        assertEquals(List.of(), data(admin).equippedItems, "a second request takes it off");
    }

    @Test
    void coinCommandsAndInventoryClearChangeTheFileAndTheApiHasTheLastWord() throws Exception {
        ServerPlayer p = host.join("Buyer"); // unknown to the API: 404, coins stay local
        assertEquals(1, host.type(admin, "/flpv coin give Buyer 60"));
        assertEquals(1, host.type(admin, "/flpv coin ungive Buyer 20"));
        // 60 given - 20 taken = 40.
        assertEquals(40, data(p).coins);
        assertTrue(Files.readString(Path.of("player_inventories/buyer.json")).contains("\"coins\": 40"));
        assertEquals(1, host.type(admin, "/flpv coin ungive Buyer 100"));
        assertEquals(0, data(p).coins, "never below zero");
        // A negative amount is rejected and the command returns 0.
        assertEquals(0, host.type(admin, "/flpv coin give Buyer -5"));
        assertFalse(host.type(p, "/flpv coin give Buyer 5") == 1, "ops only");

        host.type(admin, "/flpv coin give Buyer 600");
        send(p, new PurchaseCasePacket(5));
        assertTrue(data(p).elite && FLPVKits.ELITE_PLAYERS.contains(p.m_20148_()));
        send(p, new PurchaseCasePacket(6));
        send(p, new EquipItemRequestPacket("Патч USA"));
        assertEquals("american_flag_patch", data(p).equippedPatch);
        host.type(admin, "/flpv inventory clear Buyer");
        assertTrue(data(p).inventory.isEmpty() && data(p).equippedItems.isEmpty() && data(p).equippedPatch.isEmpty());
        // These 5 local coins are overwritten at the next login by the API's -7, which is clamped
        // to 0.
        host.type(admin, "/flpv coin give Buyer 5");
        host.leave(p);

        api.coins().put("Buyer", -7);
        p = host.join("Buyer");
        awaitCoins(p, 0);
        host.leave(p);

        // A file with only some fields loads; the given ones are applied at join, including the
        // elite flag and the knife.
        Files.writeString(Path.of("player_inventories/veteran.json"), "{\"coins\": 7, \"elite\": true, \"equippedKnife\": \"karambit\"}");
        p = host.join("Veteran");
        assertEquals(7, data(p).coins);
        assertTrue(FLPVKits.ELITE_PLAYERS.contains(p.m_20148_()));
        assertEquals("karambit", FLPVServerEvents.EQUIPPED_KNIVES.get(p.m_20148_()));
        host.leave(p);

        // A file that can't be read is copied aside before the defaults are saved over it.
        Files.writeString(Path.of("player_inventories/damaged.json"), "{\"coins\": 7,");
        p = host.join("Damaged");
        assertEquals(0, data(p).coins);
        List<Path> kept;
        try (var files = Files.list(Path.of("player_inventories"))) {
            kept = files.filter(f -> f.getFileName().toString().startsWith("damaged.json.corrupt-")).toList();
        }
        assertEquals(1, kept.size(), "the unreadable file is kept");
        assertEquals("{\"coins\": 7,", Files.readString(kept.get(0)));
        host.leave(p);
    }

    @Test
    void purchasesNeedTheCoinsAndEquippingFollowsTheLimits() throws Exception {
        ServerPlayer p = host.join("Shopper");
        // 200 coins buy exactly two case-6 patches (100 each), leaving 0 for the 50-coin case 0.
        host.type(admin, "/flpv coin give Shopper 200");
        send(p, new PurchaseCasePacket(6));
        send(p, new PurchaseCasePacket(6));
        assertEquals(2, item(p, "Патч USA").count, "a second patch stacks");
        send(p, new PurchaseCasePacket(0));
        assertEquals(new FLPVPurchaseResultPacket(0, false), last(p, FLPVPurchaseResultPacket.class), "50 coins > 0 left");
        // An unknown case id is refused without charging anything.
        send(p, new PurchaseCasePacket(42));
        assertEquals(new FLPVPurchaseResultPacket(42, false), last(p, FLPVPurchaseResultPacket.class));
        assertEquals(0, data(p).coins);

        int replies = p.sentPackets.size();
        send(p, new OpenCaseRequestPacket("Кейс с ножами"));
        assertFalse(p.sentPackets.subList(replies, p.sentPackets.size()).stream().anyMatch(OpenCaseResponsePacket.class::isInstance),
                "no case, nothing to open");

        // Items are put straight into the server-side data, without buying them.
        data(p).inventory.add(new FLPVUserDataManager.ItemData("Стилет", "COVERT", "Нож", null, "stiletto", 1));
        data(p).inventory.add(new FLPVUserDataManager.ItemData("Керамбит", "COVERT", "Нож", null, "karambit", 1));
        send(p, new EquipItemRequestPacket("Стилет"));
        send(p, new EquipItemRequestPacket("Керамбит"));
        assertEquals(List.of("Керамбит"), data(p).equippedItems, "one knife at a time");
        assertEquals("karambit", data(p).equippedKnife);
        data(p).inventory.add(new FLPVUserDataManager.ItemData("Прицел", "RARE", "Обвес", null, null, 1, 7));
        send(p, new EquipItemRequestPacket("Прицел"));
        assertEquals(List.of("Керамбит", "Прицел"), data(p).equippedItems);
        // Backdating the expiry lets the 20 ticks remove the item and unequip it.
        item(p, "Прицел").expiryTimestamp = System.currentTimeMillis() - 1; // seven days later
        host.tick(20);
        assertEquals(null, item(p, "Прицел"), "an expired item is gone");
        assertEquals(List.of("Керамбит"), data(p).equippedItems, "and no longer equipped");
        // The match is moved through none, starting and running, then reset to none so later equip
        // requests are not blocked.
        host.type(admin, "/flpv match none");
        host.type(admin, "/flpv match starting");
        host.type(admin, "/flpv match running");
        send(p, new EquipItemRequestPacket("Керамбит"));
        assertEquals(List.of("Керамбит"), data(p).equippedItems, "no changes in a running round");
        host.type(admin, "/flpv match none");
        host.leave(p);
    }
}
