package com.eltavel.data;

/**
 * World bounds, grid size, a rotation flag and a map file name for the map view.
 */
public record FLPVSettings(double minX, double minZ, double maxX, double maxZ, int gridSize,
        boolean showPlayerRotation, String mapFile) {

    public double width() { return maxX - minX; }
    public double height() { return maxZ - minZ; }
    /**
     * Needs non-zero width and height and a positive grid size.
     */
    public boolean isUsable() { return width() != 0.0 && height() != 0.0 && gridSize > 0; }
}
