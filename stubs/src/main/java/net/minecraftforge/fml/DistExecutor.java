// Stand-in for Forge's DistExecutor: runs code only when the running dist matches.
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class DistExecutor {
    public interface SafeRunnable extends Runnable, Serializable {
    }

    public interface SafeSupplier<T> extends Supplier<T>, Serializable {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        // Unlike Forge, there is no safe-referent check outside production.
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }

    public static <T> T safeCallWhenOn(Dist dist, Supplier<SafeSupplier<T>> toRun) {
        return FMLEnvironment.dist == dist ? toRun.get().get() : null;
    }

    public static <T> T unsafeCallWhenOn(Dist dist, Supplier<Supplier<T>> toRun) {
        return FMLEnvironment.dist == dist ? toRun.get().get() : null;
    }
}
