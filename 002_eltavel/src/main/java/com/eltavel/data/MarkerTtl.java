/*
 * Lifetime choices for markers, in milliseconds. FOREVER produces an expiry of 0, which MapLine
 * and MapMarker treat as permanent.
 */
package com.eltavel.data;

public enum MarkerTtl {
    TWO_MINUTES(2L * 60L * 1000L, "2 МИН"),
    FIVE_MINUTES(5L * 60L * 1000L, "5 МИН"),
    FIFTEEN_MINUTES(15L * 60L * 1000L, "15 МИН"),
    ONE_HOUR(60L * 60L * 1000L, "1 ЧАС"),
    FOREVER(0L, "НАВСЕГДА");

    private final long millis;
    private final String label;

    MarkerTtl(long millis, String label) {
        this.millis = millis;
        this.label = label;
    }

    public long millis() {
        return millis;
    }

    public String label() {
        return label;
    }

    public long expiresAt(long now) {
        // A positive duration is added to now, so FIVE_MINUTES at now = 1000 gives 301000; FOREVER
        // gives 0.
        return millis <= 0L ? 0L : now + millis;
    }
}
