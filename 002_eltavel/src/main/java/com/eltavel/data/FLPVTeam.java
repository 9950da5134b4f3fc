/*
 * Teams with an ARGB colour, a config key and a display label. NONE is the fallback for unknown
 * ids or strings and is not playable.
 */
package com.eltavel.data;

public enum FLPVTeam {
    NONE(0xFF8E8E8E, "none", "Не выбрана"),
    RED(0xFFFF4A4A, "red", "Красные"),
    BLUE(0xFF4A9CFF, "blue", "Синие");

    private final int color;
    private final String configName;
    private final String label;

    FLPVTeam(int color, String configName, String label) {
        this.color = color;
        this.configName = configName;
        this.label = label;
    }

    public int color() {
        return color;
    }

    public String configName() {
        return configName;
    }

    public String label() {
        return label;
    }

    public boolean isPlayable() {
        return this == RED || this == BLUE;
    }

    /**
     * Maps a wire id to a constant by ordinal, so the declaration order is the encoding.
     * Out-of-range ids, including negative bytes, give NONE.
     */
    public static FLPVTeam byId(int id) {
        FLPVTeam[] values = values();
        return id >= 0 && id < values.length ? values[id] : NONE;
    }

    /**
     * Matching ignores case, so "RED" and "red" both give RED; null, "none" and any other text
     * give NONE.
     */
    public static FLPVTeam parse(String value) {
        if (value == null) {
            return NONE;
        }
        if (value.equalsIgnoreCase("red")) {
            return RED;
        }
        if (value.equalsIgnoreCase("blue")) {
            return BLUE;
        }
        return NONE;
    }
}
