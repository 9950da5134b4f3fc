package com.eltavel.config;

import com.eltavel.FLPV;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Walkie-talkie settings kept in config/walkietalkie.properties; the file is created with the
 * defaults when it is absent.
 */
public class WalkieTalkieConfig {
    /**
     * Holds 128 until loadModConfig reads a valid value. A missing file, a missing key or a bad
     * number leaves it as it was.
     */
    public static int walkieTalkieRange = 128;

    private final Path configFile;

    public WalkieTalkieConfig(Path configDir) {
        this.configFile = configDir.resolve("walkietalkie.properties");
    }

    public void loadModConfig() {
        Properties properties = new Properties();
        try {
            // An existing file is only read, never rewritten, so a key missing from it is not
            // added back.
            if (Files.exists(configFile)) {
                try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
                // A missing or unreadable value keeps the default.
                String range = properties.getProperty("walkie_talkie_range");
                if (range != null) {
                    try {
                        // Negative values clamp to 0 and surrounding spaces are ignored: " -5 "
                        // loads as 0, "64 " as 64.
                        walkieTalkieRange = Math.max(0, Integer.parseInt(range.trim()));
                    } catch (NumberFormatException e) {
                        FLPV.LOGGER.warn("Invalid walkie_talkie_range '{}' in {}", range, configFile);
                    }
                }
            } else {
                // The config directory may not exist yet on a first start, and the write below
                // would fail without it.
                Files.createDirectories(configFile.getParent());
                // Writes the value currently held, which is the default on a first start.
                properties.setProperty("walkie_talkie_range", Integer.toString(walkieTalkieRange));
                try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                    properties.store(writer, "Walkie-talkie range in blocks");
                }
            }
        } catch (IOException e) {
            // Read and write failures are only logged. The range keeps its previous value and
            // loading goes on.
            FLPV.LOGGER.error("Failed to load walkie-talkie config", e);
        }
    }
}
