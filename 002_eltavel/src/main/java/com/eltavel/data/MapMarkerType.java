/*
 * Marker kinds with an ARGB colour and a display label; the ordinal is the id used on the wire.
 */
package com.eltavel.data;

public enum MapMarkerType {
    POINT(0xFFFFFFFF, "ТОЧКА"),
    DANGER(0xFFFF3333, "ОПАСНОСТЬ"),
    LINE(0xFFFFB300, "СТРЕЛКА");

    private final int color;
    private final String label;

    MapMarkerType(int color, String label) {
        this.color = color;
        this.label = label;
    }

    public int color() {
        return color;
    }

    public String label() {
        return label;
    }

    public static MapMarkerType byId(int id) {
        MapMarkerType[] values = values();
        // Out-of-range or negative ids give POINT.
        return id >= 0 && id < values.length ? values[id] : POINT;
    }
}
