package com.eltavel.players;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.nio.file.Paths;
import java.util.Map;

import com.eltavel.FLPV;
import com.eltavel.data.FLPVTeam;
import com.eltavel.explosives.Explosives;
import com.eltavel.network.FLPVAuthRequestPacket;
import com.eltavel.network.FLPVAuthResponsePacket;
import com.eltavel.network.FLPVAuthStatusPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.TeamSelectRequestPacket;
import com.eltavel.server.FLPVAuthStorage;
import com.eltavel.server.FLPVTeams;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import standin.host.StandInHost;

/** On a dedicated server: players are held as spectators until they log in with a password. */
class LoginTest {
    static StandInHost host;

    @BeforeAll
    static void start() {
        // A dedicated server logs nobody in without a password. The credential file read below
        // lives under this host's game directory.
        host = StandInHost.create(Dist.DEDICATED_SERVER, Paths.get("login")).loadMods(FLPV.class, Explosives.class);
        host.startServer();
    }

    static void send(ServerPlayer p, Object packet) {
        host.asClient(p, () -> FLPVNetwork.CHANNEL.sendToServer(packet));
    }

    /**
     * The first password sent for an unknown name registers it. The returned player is a fresh
     * join, so they are held again and must log in.
     */
    static ServerPlayer registered(String name, String password) {
        ServerPlayer p = host.join(name);
        send(p, new FLPVAuthRequestPacket(password));
        host.leave(p);
        return host.join(name);
    }

    @Test
    void registerThenLogInAgainAfterTheStoreIsReloaded() throws Exception {
        ServerPlayer p = host.join("Alex");
        double x = p.m_20185_();
        // The move is asked for before the tick. The check below expects the read value unchanged,
        // because a player who has not logged in is held.
        p.m_6034_(x + 5, 70, 5);
        host.tick();
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        assertEquals(x, p.m_20185_(), "held in place until logged in");
        // false here means the name has no stored password yet. After registration, a rejoin gets
        // true.
        assertTrue(p.sentPackets.contains(new FLPVAuthStatusPacket(false)), p.sentPackets.toString());

        // For an unregistered name this one packet both registers and logs in.
        send(p, new FLPVAuthRequestPacket("secret1"));
        assertTrue(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        assertTrue(p.sentPackets.contains(new FLPVAuthResponsePacket(true, "Регистрация успешна!")));
        String file = Files.readString(host.gameDir().resolve("config/flpv/auth_credentials.json"));
        // The key is the lower-cased name. The value carries the pbkdf2 prefix and iteration
        // count, and the plain password must never appear.
        assertTrue(file.contains("\"alex\": \"pbkdf2$120000$"), file);
        assertFalse(file.contains("secret1"), file);

        // The server restarts: the store forgets everything it holds and reads its file again.
        Field f = FLPVAuthStorage.class.getDeclaredField("credentials");
        // credentials is static, hence get(null). Clearing it before init() means the login below
        // can only succeed from what init() reads back from the file.
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        FLPVAuthStorage.init();
        host.leave(p);
        p = host.join("Alex");
        // Leaving drops the logged-in state, but the stored password survives.
        assertFalse(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        assertTrue(p.sentPackets.contains(new FLPVAuthStatusPacket(true)), p.sentPackets.toString());
        send(p, new FLPVAuthRequestPacket("secret1"));
        assertTrue(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        assertTrue(p.sentPackets.contains(new FLPVAuthResponsePacket(true, "Успешный вход!")));
        host.leave(p);
    }

    @Test
    void aStoredLegacyHashStillLogsInAndIsReplacedByAPbkdf2One() throws Exception {
        // The older stored form is an unsalted SHA-256 of the UTF-8 password, written as
        // lower-case hex under the lower-cased name.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("old-pw".getBytes(StandardCharsets.UTF_8));
        Path file = host.gameDir().resolve("config/flpv/auth_credentials.json");
        Files.writeString(file, "{\"oldtimer\": \"" + HexFormat.of().formatHex(digest) + "\"}");
        FLPVAuthStorage.init();

        ServerPlayer p = host.join("OldTimer");
        send(p, new FLPVAuthRequestPacket("wrong"));
        assertFalse(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        // Only a successful login replaces the stored hash.
        assertFalse(Files.readString(file).contains("pbkdf2"), "a wrong password rewrites nothing");
        send(p, new FLPVAuthRequestPacket("old-pw"));
        assertTrue(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        assertTrue(Files.readString(file).contains("\"oldtimer\": \"pbkdf2$"), Files.readString(file));
        host.leave(p);
    }

    @Test
    void aWrongPasswordIsRefusedAndThePlayerStaysHeld() {
        ServerPlayer p = registered("Bob", "right");
        send(p, new FLPVAuthRequestPacket("wrong"));
        assertFalse(FLPVAuthStorage.isAuthenticated(p.m_20148_()));
        assertTrue(p.sentPackets.contains(new FLPVAuthResponsePacket(false, "Неверный пароль!")));
        assertEquals(GameType.SPECTATOR, p.f_8941_.m_9290_());
        host.leave(p);
    }

    @Test
    void aPlayerStaysSpectatorForTheMenuWhileAnOpGetsTheirModeBack() {
        ServerPlayer player = host.join("Carl");
        ServerPlayer op = host.join("Opal", true);
        send(player, new FLPVAuthRequestPacket("pw"));
        send(op, new FLPVAuthRequestPacket("pw"));
        assertEquals(GameType.SPECTATOR, player.f_8941_.m_9290_());
        // After login a plain player stays a spectator for the team menu, while an op gets
        // survival back.
        assertEquals(GameType.SURVIVAL, op.f_8941_.m_9290_());
        host.leave(player);
        host.leave(op);
    }

    @Test
    void beforeLoginNoChatCommandAttackInteractionOrRequestGetsThrough() {
        ServerPlayer p = host.join("Dan");
        ServerPlayer other = registered("Eve", "pw");
        // Eve logs in so that what she receives shows whether anything of Dan's got through.
        send(other, new FLPVAuthRequestPacket("pw"));

        // 0 means the chat line or command was not carried out.
        assertEquals(0, host.type(p, "hello"));
        assertTrue(other.sentMessages.isEmpty());
        assertEquals(0, host.type(p, "/flpv team get Dan"));
        assertEquals("§cВы должны авторизоваться перед вводом команд!", p.sentMessages.get(p.sentMessages.size() - 1).getString());
        // Dan's attack is refused and Eve's health stays at 20.
        assertFalse(other.m_6469_(p.m_269291_().m_269036_(p, p), 5.0F));
        assertEquals(20.0F, other.m_21223_());
        // true from post means a listener cancelled the interaction.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, other)));
        send(p, new TeamSelectRequestPacket(FLPVTeam.RED));
        assertEquals(FLPVTeam.NONE, FLPVTeams.teamOf(p));
        host.leave(p);
        host.leave(other);
    }
}
