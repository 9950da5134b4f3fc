package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import com.bribevia.BribeViaMod;
import com.eltavel.FLPV;
import com.eltavel.config.FLPVConfig;
import com.eltavel.explosives.Explosives;
import com.valbelix.guard.hook.FpmcGuardHookMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import standin.host.StandInHost;
import standin.profileapi.ProfileApiServer;

/** The start: loads the mods into the stand-in host, joins one player, and plays stdin lines as that player. */
public class Main {
    /** The @Mod classes this program loads. */
    static final List<Class<?>> MODS = List.of(BribeViaMod.class, FLPV.class, Explosives.class, FpmcGuardHookMod.class);

    public static void main(String[] args) throws Exception {
        StandInHost host = StandInHost.create(Dist.CLIENT, Paths.get("run")).loadMods(MODS);
        for (Class<?> mod : MODS) {
            // Every class in MODS must carry @Mod; without it getAnnotation gives null and this
            // line throws.
            String id = mod.getAnnotation(Mod.class).value();
            System.out.println("[example] mod " + id + " constructed and set up: " + host.mod(id).instance().getClass().getName());
        }
        // The launcher's profile API, which FLPV asks for the player's coins at login, stands in on this machine.
        String name = args.length > 0 ? args[0] : "Player";
        ProfileApiServer api = ProfileApiServer.start().trustedByThisJvm();
        // The coins must be in place before the join below, since the login query reads them.
        api.coins().put(name, 100);
        host.startServer();
        FLPVConfig.PROFILE_API_BASE.set(api.base());
        ServerPlayer player = host.join(name, true);
        print(player);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops at the end of input or once the server is no longer running, whichever comes
        // first.
        for (String line; host.serverRunning() && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.type(player, line.strip());
            host.tick();
            print(player);
        }
        host.stopServer();
        api.stop();
    }

    /**
     * How many of sentMessages are already printed, so each print shows only the new ones.
     */
    private static int shown;

    private static void print(ServerPlayer player) {
        List<Component> messages = player.sentMessages;
        for (; shown < messages.size(); shown++) System.out.println("> " + messages.get(shown).getString());
    }
}
