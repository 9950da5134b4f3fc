/*
 * Declares the mod's Forge config spec: map corner coordinates, grid cell size, a player-arrow
 * toggle, the map image name, capture point and base lists, a squad size cap and profile API
 * settings. Every value is defined on one builder inside the static initializer, and SPEC is built
 * only after the last define, so the public handles and SPEC are ready once the class loads. Other
 * code reads settings through these static handles rather than through instances.
 */
package com.eltavel.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class FLPVConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue MAP_MIN_X;
    public static final ForgeConfigSpec.DoubleValue MAP_MIN_Z;
    public static final ForgeConfigSpec.DoubleValue MAP_MAX_X;
    public static final ForgeConfigSpec.DoubleValue MAP_MAX_Z;
    public static final ForgeConfigSpec.IntValue GRID_SIZE;
    public static final ForgeConfigSpec.BooleanValue SHOW_PLAYER_ROTATION;
    public static final ForgeConfigSpec.ConfigValue<String> MAP_FILE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CAPTURE_POINTS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BASES;
    public static final ForgeConfigSpec.IntValue SQUAD_LIMIT;
    public static final ForgeConfigSpec.BooleanValue PROFILE_API_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> PROFILE_API_BASE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each corner is range-checked on its own within ±30,000,000. The defaults give a 2000 by
        // 2000 block square starting at the origin.
        MAP_MIN_X = builder.comment("World X coordinate of the lower-left map corner.")
                .defineInRange("map_min_x", 0.0, -30_000_000.0, 30_000_000.0);
        MAP_MIN_Z = builder.comment("World Z coordinate of the lower-left map corner.")
                .defineInRange("map_min_z", 0.0, -30_000_000.0, 30_000_000.0);
        MAP_MAX_X = builder.comment("World X coordinate of the upper-right map corner.")
                .defineInRange("map_max_x", 2000.0, -30_000_000.0, 30_000_000.0);
        MAP_MAX_Z = builder.comment("World Z coordinate of the upper-right map corner.")
                .defineInRange("map_max_z", 2000.0, -30_000_000.0, 30_000_000.0);

        // With the default 2000-block map width, the default cell size of 100 gives 20 cells per
        // side. The minimum of 1 keeps the cell size above zero.
        GRID_SIZE = builder.comment("Grid cell size in world blocks.")
                .defineInRange("grid_size", 100, 1, 100_000);

        SHOW_PLAYER_ROTATION = builder.comment("Render the local player as a directional arrow.")
                .define("show_player_rotation", true);

        MAP_FILE = builder.comment("PNG file name inside config/flpv/. If missing there, flpv/ is also checked.")
                .define("map_file", "map.png");

        // Inline point storage: "LETTER:X:Z" or "LETTER:X:Z:RADIUS". Capture state is
        // not stored here.
        CAPTURE_POINTS = builder.comment("Capture points stored as \"LETTER:X:Z\" strings (e.g. A:120.5:-330.0) or \"LETTER:X:Z:RADIUS\" (e.g. A:120.5:-330.0:12.5). Capture state is not persisted.")
                .defineListAllowEmpty(
                        List.of("capture_points"),
                        ArrayList::new,
                        entry -> entry instanceof String s && s.matches("^[A-Za-z]:-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?(:[-a-zA-Z0-9.]+)?$"));

        // The (?i) flag makes the team name case-insensitive. Each of the four numbers allows an
        // optional minus sign and an optional decimal part. For example, "Red:-10:0:50.5:100"
        // matches, while "red:1e3:0:5:5" fails because exponents are not allowed.
        BASES = builder.comment("Bases stored as \"TEAM:X1:Z1:X2:Z2\" strings (e.g. red:0:0:100:100). Team can be red or blue.")
                .defineListAllowEmpty(
                        List.of("bases"),
                        ArrayList::new,
                        entry -> entry instanceof String s && s.matches("^(?i)(red|blue):-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?$"));

        // A squad may have 1 to 99 members, with 9 by default.
        SQUAD_LIMIT = builder.comment("Maximum members in a squad.")
                .defineInRange("squad_limit", 9, 1, 99);

        PROFILE_API_ENABLED = builder.comment("Sync player coin balance from the Northgate launcher API (VPS database).")
                .define("profile_api_enabled", true);

        // A plain define with a string default accepts any string, so the URL's format is not
        // checked here.
        PROFILE_API_BASE = builder.comment("Base URL of the Northgate launcher API, e.g. https://launcher.example")
                .define("profile_api_base", "https://launcher.example");

        // This must run after every define; a value defined after build would not be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Only static handles live here, so the class is never instantiated.
     */
    private FLPVConfig() {
    }
}
