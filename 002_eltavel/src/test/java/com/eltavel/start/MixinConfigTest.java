package com.eltavel.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.eltavel.FLPV;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * The host applies no mixins, so what joins them is flpv.mixins.json. Every @Mixin class of
 * com.eltavel.mixin must be listed once, under "client" when it targets or uses client classes,
 * else under "mixins"; nothing else may be listed.
 */
class MixinConfigTest {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    @Test
    void configListsEveryMixinOnceOnItsSide() throws Exception {
        JsonObject config;
        try (var in = FLPV.class.getResourceAsStream("/flpv.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("com.eltavel.mixin", config.get("package").getAsString());
        // Sorted maps give a stable order when assertEquals prints a difference.
        Map<String, String> listed = new TreeMap<>();
        List<String> duplicates = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            for (JsonElement e : config.getAsJsonArray(side)) {
                // put returns the side that held the name before, so a second listing on either
                // side counts as a duplicate.
                if (listed.put(e.getAsString(), side) != null) duplicates.add(e.getAsString());
            }
        }
        assertTrue(duplicates.isEmpty(), "listed twice: " + duplicates);

        Map<String, String> expected = new TreeMap<>();
        Path dir = Paths.get(FLPV.class.getResource("/com/eltavel/mixin").toURI());
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                ClassNode node = new ClassNode();
                List<String> used = new ArrayList<>();
                // The remapper maps every name to itself and is there only to collect each
                // internal name the class refers to.
                new ClassReader(Files.readAllBytes(file)).accept(new ClassRemapper(node, new Remapper() {
                    @Override
                    public String map(String internalName) {
                        used.add(internalName);
                        return internalName;
                    }
                }), 0);
                // @Mixin is read from the invisible annotations, where class-retention annotations
                // sit.
                AnnotationNode mixin = node.invisibleAnnotations == null ? null
                        : node.invisibleAnnotations.stream().filter(a -> a.desc.equals(MIXIN)).findFirst().orElse(null);
                // Other classes in the package are not expected in the config.
                if (mixin == null) continue;
                // String targets (@Pseudo mixins) count as used classes too.
                for (int i = 0; mixin.values != null && i < mixin.values.size(); i += 2) {
                    if (mixin.values.get(i).equals("targets")) {
                        // Dotted target names are turned into internal names to match the client
                        // rule.
                        for (Object t : (List<?>) mixin.values.get(i + 1)) used.add(((String) t).replace('.', '/'));
                    }
                }
                boolean client = used.stream().anyMatch(n -> n.contains("/client/") || n.startsWith("com/mojang/blaze3d/"));
                expected.put(node.name.substring("com/eltavel/mixin/".length()), client ? "client" : "mixins");
            }
        }
        // A mixin added or removed must change this count too.
        assertEquals(42, expected.size());
        assertEquals(expected, listed);
    }

    @Test
    void jarManifestNamesTheConfig() throws Exception {
        // The module's pom (found from the working dir, as under Maven) sets the jar manifest entry.
        Path pom = null;
        // The search walks up from the working dir until it finds the module's own pom.
        for (Path d = Paths.get("").toAbsolutePath(); d != null && pom == null; d = d.getParent()) {
            Path p = d.resolve("pom.xml");
            if (Files.exists(p) && Files.readString(p).contains("<artifactId>eltavel</artifactId>")) pom = p;
        }
        // The test is skipped, not failed, when run outside the module.
        assumeTrue(pom != null, "eltavel pom.xml not found above the working dir");
        assertTrue(Files.readString(pom).contains("<MixinConfigs>flpv.mixins.json</MixinConfigs>"));
    }
}
