package com.valbelix.guard.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import com.valbelix.guard.GuardAgent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.api.distmarker.Dist;
import standin.host.StandInHost;

class GuardHookTest {
    /** What Runtime.halt(0xC0000409) leaves as the process exit status (its low byte). */
    private static final int HOOK_STATUS = 0xC0000409 & 0xFF;

    @Test
    void loadCompleteReachesGuardAgent() {
        StandInHost.create(Dist.DEDICATED_SERVER, Paths.get("hook")).loadMods(FpmcGuardHookMod.class);
        // One load in this JVM gives exactly one notice.
        assertEquals(1, GuardAgent.loadCompleteNotices());
    }

    @Test
    void aListedCheatClassOnTheClassPathHaltsTheJvm(@TempDir Path dir) throws Exception {
        // Only the class name counts. The class itself is empty.
        Path cheat = compile(dir, "net.java.f", "package net.java; public class f {}");
        Result r = runHost(cheat);
        assertEquals(HOOK_STATUS, r.status, r.out + r.err);
        assertTrue(r.err.contains("FATAL: Cheat class detected in JVM runtime: net.java.f"), r.err);
        // The halt comes before HostMain prints "loaded".
        assertFalse(r.out.contains("loaded"), r.out);
    }

    @Test
    void aCheatClassInADefaultPackageIsFoundToo(@TempDir Path dir) throws Exception {
        Path cheat = compile(dir, "mod_d", "public class mod_d {}");
        assertEquals(HOOK_STATUS, runHost(cheat).status);
    }

    @Test
    void aCleanClassPathLoadsNormally(@TempDir Path dir) throws Exception {
        // net.java.g sits in the same package as the detected net.java.f, so only the name tells
        // them apart.
        Path other = compile(dir, "net.java.g", "package net.java; public class g {}");
        Result r = runHost(other);
        assertEquals(0, r.status, r.out + r.err);
        assertTrue(r.out.contains("Registered listener for FMLLoadCompleteEvent."), r.out);
        assertTrue(r.out.contains("loaded"), r.out);
    }

    private record Result(int status, String out, String err) {
    }

    private static Path compile(Path dir, String className, String source) throws IOException {
        Path src = dir.resolve("src").resolve(className.replace('.', '/') + ".java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, source);
        Path classes = dir.resolve("classes");
        Files.createDirectories(classes);
        // With null streams the compiler writes to System.out and System.err, and 0 means the
        // source compiled.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString());
        assertEquals(0, rc);
        return classes;
    }

    /** Runs {@link HostMain} in a child JVM with {@code extra} added to this test's class path. */
    private static Result runHost(Path extra) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The child gets this JVM's class path, so HostMain and the hook load, plus the directory
        // with the compiled class.
        String cp = System.getProperty("java.class.path") + File.pathSeparator + extra;
        // The game dir sits beside classes in the test's temp dir.
        Path gameDir = Files.createTempDirectory(extra.getParent(), "game");
        Process p = new ProcessBuilder(List.of(java, "-cp", cp, HostMain.class.getName(), gameDir.toString())).start();
        // The 60 s limit keeps a hung child from stalling the run. The child is killed before the
        // failure is thrown.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("child JVM did not finish");
        }
        return new Result(p.exitValue(), new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8),
                new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The child JVM: loads the hook into the stand-in host as the game would. */
    public static final class HostMain {
        public static void main(String[] args) {
            // This is the same load as in loadCompleteReachesGuardAgent, but in a process that may
            // be halted.
            StandInHost.create(Dist.DEDICATED_SERVER, Paths.get(args[0])).loadMods(FpmcGuardHookMod.class);
            System.out.println("loaded");
        }
    }
}
