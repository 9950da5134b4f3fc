// Part of the stand-in host: finds a mod's @Mod.EventBusSubscriber classes in the jar or folder its @Mod class came from.
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

final class ModScanner {
    private ModScanner() {
    }

    static List<Class<?>> subscribers(Class<?> modClass, String modId, Dist dist) {
        List<Class<?>> result = new ArrayList<>();
        for (String name : classNames(modClass)) {
            Class<?> c;
            try {
                // Loads each class without initializing it; Forge reads subscribers from its scan
                // data and loads only those.
                c = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // Classes that fail to load are skipped here; Forge fails mod loading instead.
                continue;
            }
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            String owner = sub.modid().isEmpty() ? modIdOf(modClass) : sub.modid();
            if (owner.equals(modId) && Arrays.asList(sub.value()).contains(dist)) result.add(c);
        }
        return result;
    }

    /** Every class in the jars or folders the mod classes came from, each once. */
    static Set<Class<?>> classes(List<Class<?>> modClasses) {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> modClass : modClasses) {
            for (String name : classNames(modClass)) {
                try {
                    result.add(Class.forName(name, false, modClass.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // left out, as for subscribers
                }
            }
        }
        return result;
    }

    private static String modIdOf(Class<?> modClass) {
        return modClass.getAnnotation(Mod.class).value();
    }

    private static List<String> classNames(Class<?> modClass) {
        Path location;
        try {
            location = Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(location)) {
                try (Stream<Path> files = Files.walk(location)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(toClassName(location.relativize(p).toString())));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (e.getName().endsWith(".class")) names.add(toClassName(e.getName()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }
}
