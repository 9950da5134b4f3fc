/*
 * Drives the mod's kit, deploy, death, knock-down and revive handling on a dedicated-server host:
 * tests send client packets or type commands as players, then assert on positions, game modes,
 * inventories and the packets those players were sent. One host and one admin are built once in
 * start, which also sets both team base spawns whose coordinates the deploy, death and revive
 * tests check. The helpers chain: player joins, logs in and picks a team; deployed also spawns at
 * the base; last finds the newest packet of a type a player got. Tests that join players make them
 * leave at the end.
 */
package com.eltavel.players;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitSelection;
import com.eltavel.data.FLPVTeam;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVAuthRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.GiveUpRequestPacket;
import com.eltavel.network.KitCountsRequestPacket;
import com.eltavel.network.KitCountsSyncPacket;
import com.eltavel.network.KitSelectRequestPacket;
import com.eltavel.network.KitSyncPacket;
import com.eltavel.network.KnockSyncPacket;
import com.eltavel.network.RespawnCooldownSyncPacket;
import com.eltavel.network.ReviveCompletePacket;
import com.eltavel.network.ReviveStatePacket;
import com.eltavel.network.ReviveSyncPacket;
import com.eltavel.network.SpawnRequestPacket;
import com.eltavel.network.SquadActionRequestPacket;
import com.eltavel.network.TeamSelectRequestPacket;
import com.eltavel.data.FLPVStructures;
import com.eltavel.server.FLPVBuild;
import com.eltavel.server.FLPVKits;
import com.eltavel.server.FLPVSupply;
import com.eltavel.server.FLPVServerEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

/** On a dedicated server: kits, deploy, death, knock-down and revive. */
class DeployTest {
    /**
     * Shared by every test; the server keeps state such as points, supply and match mode between
     * tests.
     */
    static StandInHost host;
    static ServerPlayer admin;

    /**
     * Runs once, so all tests share the same world, bases and admin.
     */
    @BeforeAll
    static void start() {
        // Explosives is loaded beside FLPV because kits and the item helper look up items in the
        // explosives namespace.
        host = StandInHost.create(Dist.DEDICATED_SERVER, Paths.get("deploy")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
        admin = host.join("Admin", true);
        // Every account here uses the password "pw", both to register and to log in.
        send(admin, new FLPVAuthRequestPacket("pw"));
        // Red base; deployingAtTheBase expects a base deploy to land on exactly these coordinates.
        host.type(admin, "/flpv base spawn set red 100 65 100");
        // Blue base, where Runner is sent after death and where Leader first deploys.
        host.type(admin, "/flpv base spawn set blue -100 65 -100");
    }

    /**
     * The packet is handled as coming from p, and the assertions right after each send read its
     * effect.
     */
    static void send(ServerPlayer p, Object packet) {
        host.asClient(p, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    /** A logged-in player of a team, in the main menu (spectator). */
    static ServerPlayer player(String name, FLPVTeam team) {
        // After these three steps the player is still a spectator in the main menu;
        // deployingAtTheBase checks this.
        ServerPlayer p = host.join(name);
        send(p, new FLPVAuthRequestPacket("pw"));
        send(p, new TeamSelectRequestPacket(team));
        return p;
    }

    static ServerPlayer deployed(String name, FLPVTeam team) {
        ServerPlayer p = player(name, team);
        // true with a blank char is the base deploy; the squad and point tests pass false with
        // (char) 1 or a point letter.
        send(p, new SpawnRequestPacket(true, ' '));
        return p;
    }

    /**
     * Scans sentPackets in order and keeps the last match, so it returns the newest one, or null
     * when none was sent.
     */
    static <T> T last(ServerPlayer p, Class<T> type) {
        T found = null;
        for (Object o : p.sentPackets) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    /**
     * Explosives items are looked up by registry name, for example "rgd_5" as explosives:rgd_5.
     */
    static net.minecraft.world.item.Item item(String explosive) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("explosives", explosive));
    }

    /**
     * Counts the non-empty stacks in the inventory list f_35974_; a fresh kit gives more than
     * zero, a death leaves zero.
     */
    static long items(ServerPlayer p) {
        return p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).count();
    }

    @Test
    void kitChoiceIsStoredSentBackAndCountedFromTheKitFiles() throws Exception {
        ServerPlayer p = player("Gunner", FLPVTeam.RED);
        ServerPlayer mate = player("Mate", FLPVTeam.RED);
        // Before any choice the count for this kit is 0.
        send(p, new KitCountsRequestPacket(false));
        assertEquals(0, last(p, KitCountsSyncPacket.class).counts().get("Пулемётчик"));

        // The server stores the choice and echoes it back as a KitSyncPacket.
        send(p, new KitSelectRequestPacket(FLPVKitBranch.ASSAULT, "Пулемётчик"));
        assertEquals(new KitSyncPacket(new FLPVKitSelection(FLPVKitBranch.ASSAULT, "Пулемётчик")), last(p, KitSyncPacket.class));
        send(mate, new KitCountsRequestPacket(false));
        // Mate's counts include Gunner's choice, and the team size is 2 because the admin picked
        // no team.
        assertEquals(1, last(mate, KitCountsSyncPacket.class).counts().get("Пулемётчик"), "a teammate's menu counts the choice");
        assertEquals(2, last(mate, KitCountsSyncPacket.class).teamSize());

        // The kit files are written under the game directory's config/flpv/kits, one per team.
        String red = Files.readString(host.gameDir().resolve("config/flpv/kits/red.txt"));
        assertTrue(red.contains("ПУЛЕМЕТЧИК\n{slot: 0, id: \"tacz:modern_kinetic_gun\""), red);
        assertTrue(Files.exists(host.gameDir().resolve("config/flpv/kits/blue.txt")));
        send(p, new SpawnRequestPacket(true, ' '));
        // Kit slot 4 from the file lands in inventory slot 22 on deploy.
        assertEquals(item("rgd_5"), p.m_150109_().m_8020_(22).m_41720_(), "kit slot 4 goes to inventory slot 22");
        assertEquals(item("lepestok"), p.m_150109_().m_8020_(24).m_41720_());

        // An admin's edit of the kit file stays through a reload and is the kit given next.
        Path redFile = host.gameDir().resolve("config/flpv/kits/red.txt");
        // The finally block restores the file and reloads, so later deploys get the original red
        // kit.
        try {
            Files.writeString(redFile, red.replace("{slot: 4, id: \"explosives:rgd_5\"", "{slot: 4, id: \"explosives:m67\""));
            host.type(admin, "/flpv reload");
            // The respawn command returns 1 on success and gives the edited kit at once.
            assertEquals(1, host.type(admin, "/flpv respawn Gunner"));
            assertEquals(item("m67"), p.m_150109_().m_8020_(22).m_41720_());
        } finally {
            Files.writeString(redFile, red);
            host.type(admin, "/flpv reload");
        }
        host.leave(p);
        host.leave(mate);
    }

    @Test
    void deployingAtTheBasePlacesThePlayerWithModeAndKit() {
        ServerPlayer p = player("Rookie", FLPVTeam.RED);
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        send(p, new SpawnRequestPacket(true, ' '));
        assertEquals(List.of(100.0, 65.0, 100.0), List.of(p.m_20185_(), p.m_20186_(), p.m_20189_()));
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertTrue(items(p) > 0);
        // One tick later the position is unchanged.
        host.tick();
        assertEquals(100.0, p.m_20185_(), "no longer held in place");
        // Once deployed, a second base request is ignored, so the moved position stands.
        p.m_6034_(120, 65, 120);
        send(p, new SpawnRequestPacket(true, ' '));
        assertEquals(120.0, p.m_20185_(), "no deploying again from the field");

        // A logged-in player with no team cannot deploy and stays a spectator.
        ServerPlayer teamless = host.join("Teamless");
        send(teamless, new FLPVAuthRequestPacket("pw"));
        send(teamless, new SpawnRequestPacket(true, ' '));
        assertEquals(GameType.SPECTATOR, teamless.f_8941_.m_9290_());
        host.leave(p);
        host.leave(teamless);
    }

    @Test
    void aDeathTakesThePlayerToTheBaseAsSpectatorUntilTheCooldownEnds() {
        ServerPlayer p = deployed("Runner", FLPVTeam.BLUE);
        p.m_6034_(0, 65, 0);
        // The hit is accepted but knocks down instead of killing; the admin is also told, with the
        // knock-down time from knockedPlayers.
        assertTrue(p.m_6469_(p.m_269291_().m_269264_(), 100.0F));
        assertEquals(new KnockSyncPacket(p.m_20148_(), true, FLPVServerEvents.knockedPlayers.get(p.m_20148_())), last(admin, KnockSyncPacket.class));
        assertEquals(15.0F, p.m_21223_(), "the first lethal hit only knocks down");

        // Giving up in the first second is ignored, so knockTime is moved 2 s back before the
        // second try.
        send(p, new GiveUpRequestPacket());
        assertTrue(FLPVServerEvents.isPlayerKnocked(p.m_20148_()), "no damage in the first second of a knock-down");
        FLPVServerEvents.knockTime.put(p.m_20148_(), System.currentTimeMillis() - 2000);
        send(p, new GiveUpRequestPacket());
        assertFalse(FLPVServerEvents.isPlayerKnocked(p.m_20148_()));
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        // The dead player goes to the blue base as a spectator, at y 68 rather than the spawn's
        // 65, with an empty inventory and a 30 s cooldown.
        assertEquals(List.of(-100.0, 68.0, -100.0), List.of(p.m_20185_(), p.m_20186_(), p.m_20189_()));
        assertEquals(0, items(p));
        assertEquals(new RespawnCooldownSyncPacket(30_000L), last(p, RespawnCooldownSyncPacket.class));

        send(p, new SpawnRequestPacket(true, ' '));
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_(), "no deploy while the cooldown runs");
        // Moving the cooldown end 1 ms into the past allows the next deploy.
        FLPVServerEvents.RESPAWN_COOLDOWN_ENDS.put(p.m_20148_(), System.currentTimeMillis() - 1);
        send(p, new SpawnRequestPacket(true, ' '));
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertEquals(-100.0, p.m_20185_());

        // Bleeding out: the knock-down runs out and the next tick kills; each death adds 10 s.
        p.m_6469_(p.m_269291_().m_269264_(), 100.0F);
        // Both knock-down times are moved into the past, so the next tick kills: the cooldown
        // becomes 40 s, 30 s plus 10 s for the second death.
        FLPVServerEvents.knockedPlayers.put(p.m_20148_(), System.currentTimeMillis() - 1);
        FLPVServerEvents.knockTime.put(p.m_20148_(), System.currentTimeMillis() - 40_000);
        host.tick();
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertEquals(new RespawnCooldownSyncPacket(40_000L), last(p, RespawnCooldownSyncPacket.class));
        host.leave(p);
    }

    @Test
    void aTeammateRevivesAKnockedPlayerWhoMayAlsoGiveUp() {
        ServerPlayer hurt = deployed("Hurt", FLPVTeam.RED);
        ServerPlayer medic = deployed("Medic", FLPVTeam.RED);
        ServerPlayer enemy = deployed("Enemy", FLPVTeam.BLUE);
        // Both players stand next to Hurt, who is at the red base (100, 65, 100): the enemy 1
        // block away, the medic 2.
        enemy.m_6034_(101, 65, 100);
        medic.m_6034_(102, 65, 100);
        hurt.m_6469_(hurt.m_269291_().m_269264_(), 100.0F);
        assertTrue(FLPVServerEvents.isPlayerKnocked(hurt.m_20148_()));

        // A revive from the other team is ignored, so Hurt is never sent a ReviveSyncPacket.
        send(enemy, new ReviveStatePacket(hurt.m_20148_(), true));
        assertEquals(null, last(hurt, ReviveSyncPacket.class), "no reviving the other side");
        send(medic, new ReviveStatePacket(hurt.m_20148_(), true));
        assertEquals(new ReviveSyncPacket("Medic"), last(hurt, ReviveSyncPacket.class));
        // A cancel from anyone but the active reviver leaves the reviver in place.
        send(enemy, new ReviveStatePacket(hurt.m_20148_(), false));
        assertEquals(medic.m_20148_(), FLPVServerEvents.activeRevivers.get(hurt.m_20148_()), "only the reviver cancels");
        // Cancelling sends an empty reviver name.
        send(medic, new ReviveStatePacket(hurt.m_20148_(), false));
        assertEquals(new ReviveSyncPacket(""), last(hurt, ReviveSyncPacket.class));

        // From 10 blocks away the completion is rejected; back at 2 blocks it succeeds.
        medic.m_6034_(110, 65, 100);
        send(medic, new ReviveCompletePacket(hurt.m_20148_()));
        assertTrue(FLPVServerEvents.isPlayerKnocked(hurt.m_20148_()), "out of reach");
        medic.m_6034_(102, 65, 100);
        send(medic, new ReviveCompletePacket(hurt.m_20148_()));
        assertFalse(FLPVServerEvents.isPlayerKnocked(hurt.m_20148_()));
        // A revived player comes back with 10 health, and every player, enemies included, gets the
        // knock-down cleared.
        assertEquals(10.0F, hurt.m_21223_());
        assertEquals(new KnockSyncPacket(hurt.m_20148_(), false, 0L), last(enemy, KnockSyncPacket.class));
        assertEquals("§aИгрок Medic поднял Hurt!", medic.sentMessages.get(medic.sentMessages.size() - 1).getString());

        // With no knock-down the give-up request does nothing.
        send(hurt, new GiveUpRequestPacket());
        assertEquals(GameType.ADVENTURE, hurt.f_8941_.m_9290_(), "giving up needs a knock-down");
        for (ServerPlayer p : List.of(hurt, medic, enemy)) host.leave(p);
    }

    @Test
    void aSquadMemberDeploysOnTheLeader() {
        ServerPlayer lead = deployed("Leader", FLPVTeam.BLUE);
        ServerPlayer member = player("Member", FLPVTeam.BLUE);
        // The squad is joined by its leader's name.
        send(lead, new SquadActionRequestPacket(SquadActionRequestPacket.Action.CREATE, ""));
        send(member, new SquadActionRequestPacket(SquadActionRequestPacket.Action.JOIN, "Leader"));
        lead.m_6034_(-90, 70, -80);
        // The member, still a spectator, deploys onto the leader's current position instead of a
        // base.
        send(member, new SpawnRequestPacket(false, (char) 1));
        assertEquals(List.of(-90.0, 70.0, -80.0), List.of(member.m_20185_(), member.m_20186_(), member.m_20189_()));
        assertEquals(GameType.ADVENTURE, member.f_8941_.m_9290_());
        host.leave(lead);
        host.leave(member);
    }

    @Test
    void deployingOnAPointNeedsItsRadioAndCostsItsSupply() {
        host.type(admin, "/flpv point set a 300 300 6");
        host.type(admin, "/flpv point capture a red");
        ServerPlayer p = player("Pointman", FLPVTeam.RED);
        // With the point captured by red but no radio there, the deploy is refused.
        send(p, new SpawnRequestPacket(false, 'A'));
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_(), "no radio at the point");
        // A red radio is placed next to the point, but the point still has no supply.
        FLPVBuild.placePermanent(admin, FLPVStructures.RADIO, 302.5, 65, 300.5, 0, FLPVTeam.RED);
        send(p, new SpawnRequestPacket(false, 'A'));
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_(), "no supply at the point");
        // Supply builds up over these 1600 ticks while the match runs, and the deploy then leaves
        // 10 on point A.
        host.type(admin, "/flpv match running");
        host.tick(1600);
        send(p, new SpawnRequestPacket(false, 'A'));
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertEquals(List.of(300.0, 300.0), List.of(p.m_20185_(), p.m_20189_()));
        assertEquals(10, FLPVSupply.get(FLPVSupply.pointKey('A')));
        // The match mode is reset so other tests run with no match.
        host.type(admin, "/flpv match none");
        host.leave(p);
    }

    /** A chest for the admin to look at: a block whose block entity is a container. */
    static class Chest extends Block implements EntityBlock {
        /**
         * A plain block whose block entity carries a container, so copy_chest finds a chest where
         * the admin looks.
         */
        Chest() {
            super(BlockBehaviour.Properties.m_284310_());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Contents(pos, state);
        }
    }

    static class Contents extends BlockEntity implements Container {
        final SimpleContainer items = new SimpleContainer(27);

        /**
         * The block entity has a null type here; it is only placed and read within this test.
         */
        Contents(BlockPos pos, BlockState state) {
            super(null, pos, state);
        }

        /**
         * Each Container method hands off to the 27-slot SimpleContainer, except m_6596_, which
         * does nothing.
         */
        public int m_6643_() { return items.m_6643_(); }
        public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }
        public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }
        public void m_6596_() { }
        public void m_6211_() { items.m_6211_(); }
    }

    @Test
    void copyChestOffersTheLookedAtChestInKitFileForm() throws Exception {
        // With no chest in front of the admin the command returns 0, and it returns 0 again for an
        // empty chest.
        assertEquals(0, host.type(admin, "/flpv copy_chest"), "no chest in sight");
        // The block 3 units from the admin's eyes along the look direction, where the chest is
        // placed.
        BlockPos pos = BlockPos.m_274446_(admin.m_20299_(1.0F).m_82549_(admin.m_20252_(1.0F).m_82490_(3)));
        admin.m_284548_().m_7731_(pos, new Chest().m_49966_(), 3);
        assertEquals(0, host.type(admin, "/flpv copy_chest"), "an empty chest");
        ((Container) admin.m_284548_().m_7702_(pos)).m_6836_(4, new ItemStack(item("rgd_5"), 7));

        // With one stack in the chest the command returns 1 and sends a message whose first part
        // carries a click event.
        assertEquals(1, host.type(admin, "/flpv copy_chest"));
        Component link = admin.sentMessages.get(admin.sentMessages.size() - 1).m_7360_().get(0);
        Object click = field(link.m_7383_(), "clickEvent");
        // The click value is the stack in kit-file form, one line per stack, with slot, id and
        // count.
        assertEquals("{slot: 4, id: \"explosives:rgd_5\", count: 7}\n", field(click, "value"));
    }

    /**
     * Reads a non-public field by reflection, to get the click event and its value out of the
     * message style.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void respawnCommandGivesTheKitAtTheBase() {
        ServerPlayer p = player("Late", FLPVTeam.RED);
        // The respawn command deploys a player still in the main menu at the base with a kit.
        assertEquals(1, host.type(admin, "/flpv respawn Late"));
        assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
        assertTrue(items(p) > 0);
        host.leave(p);
    }
}
