// Stand-in for Minecraft's Mth: only the members this project uses.
package net.minecraft.util;

public class Mth {
    /**
     * Exact here; the game's version uses a lookup table.
     */
    public static float m_14031_(float f) {
        return (float) Math.sin(f);
    }

    public static float m_14089_(float f) {
        return (float) Math.cos(f);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
