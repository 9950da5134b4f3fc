package com.valbelix.guard.hook;

import java.lang.reflect.Method;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge-side hook that notifies GuardAgent once mod loading has completed.
 */
@Mod("fpmcguard")
public class FpmcGuardHookMod {
    static {
        // Halt the JVM if any known cheat client class is present on the class path
        String[] fatalClasses = {
           "net.java.f", "net.java.m", "net.java.l", "net.java.y",
           "net.java.h", "mod_d", "ru.expensive.Expensive", "celestial.Main",
           "net.ccbluex.liquidbounce.LiquidBounce", "net.wurstclient.WurstClient",
           "meteorclient.MeteorClient"
        };
        for (String className : fatalClasses) {
            try {
                // Passing false for initialize means the lookup runs none of the probed class's
                // static code. Only classes visible to this mod's class loader count.
                Class.forName(className, false, FpmcGuardHookMod.class.getClassLoader());
                System.err.println("[FPMC-Guard-Hook] \u0440\u045f\u0459\u0401 FATAL: Cheat class detected in JVM runtime: " + className);
                // halt skips shutdown hooks, so nothing else runs once a class is found. The loop
                // never reaches the remaining names.
                Runtime.getRuntime().halt(0xC0000409);
            } catch (ClassNotFoundException ignored) {
                // Clean
            }
        }
    }

    public FpmcGuardHookMod() {
        try {
            // A failure here is only logged, so the mod still constructs and loading goes on, but
            // onLoadComplete is never called.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onLoadComplete);
            System.out.println("[FPMC-Guard-Hook] Registered listener for FMLLoadCompleteEvent.");
        } catch (Throwable t) {
            System.err.println("[FPMC-Guard-Hook] Failed to register Forge lifecycle listener: " + t.getMessage());
        }
    }

    private void onLoadComplete(FMLLoadCompleteEvent event) {
        try {
            // Use reflection to call GuardAgent.notifyLoadComplete() to notify that loading is complete
            // and security locks can be applied safely.
            Class<?> guardAgentClass = Class.forName("com.valbelix.guard.GuardAgent");
            // getMethod finds only a public, no-argument method. invoke(null) requires it to be
            // static.
            Method notifyMethod = guardAgentClass.getMethod("notifyLoadComplete");
            notifyMethod.invoke(null);
            System.out.println("[FPMC-Guard-Hook] \u0440\u045f\u203a\u040e\u043f\u0451\u040f GuardAgent notified: Forge mod loading is COMPLETE. Anti-tamper locks ENGAGED.");
        } catch (Throwable t) {
            // A missing GuardAgent, or any exception thrown inside notifyLoadComplete, ends here
            // as a warning rather than stopping the game.
            System.err.println("[FPMC-Guard-Hook] Warning: Could not notify GuardAgent: " + t.getMessage());
        }
    }
}
