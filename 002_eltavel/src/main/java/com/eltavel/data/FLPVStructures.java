/*
 * Catalogue of the placeable structures, where each constant carries its palette category, title,
 * description lines, cost, optional GeckoLib model and texture paths, footprint half-extents,
 * height, render and model offsets and maximum health. The shorter constructors chain down to the
 * full one and fill the omitted values with defaults (offsets 0.0, health 600). The geoWorld
 * offsets add fixed GeckoLib origin shifts to the per-structure model offsets, and
 * MaintenanceTerminalGeometry reads these for MAINTENANCE. appearsInBuildMenu hides the two
 * model-only variants from the build palette.
 */
package com.eltavel.data;

public enum FLPVStructures {
    /**
     * After the two footprint half-extents and the height, the trailing numbers are renderYOffset,
     * renderXOffset, renderZOffset, modelXOffset, modelZOffset and maxHealth, in that order.
     */
    RADIO(Category.SUPPORT, "Радиорелейная станция", new String[] {"Без неё нельзя продолжать", "захват следующих точек."}, 500, "geo/structures/radio_relay.geo.json", "textures/structures/radio_relay.png", 5.0D, 5.0D, 13.5D, -0.51D, 0.0D, 0.0D, -1.1D, -0.5D, 1400),
    AMMO(Category.SUPPORT, "Пункт боепитания", new String[] {"Пополняет боеприпасы техники", "и оружия, чинит технику."}, 600, "geo/structures/ammo_supply.geo.json", "textures/structures/ammo_supply.png", 6.1D, 5.15D, 3.0D, -0.51D, 0.0D, 0.0D, -3.15625D, -0.09375D, 900),
    MAINTENANCE(Category.SUPPORT, "Пункт тех.обслуживания", new String[] {"Терминал техники."}, 750, "geo/structures/maintenance.geo.json", "textures/structures/maintenance.png", 5.15D, 3.51D, 3.11D, -0.54043D, 0.0D, 0.0D, 1.53805D, -1.5254D, 900),
    /**
     * Uses the four-argument constructor, so it has a null geo path (hasGeoModel is false),
     * BUILD_TEXTURE as its texture, 1.6 by 1.6 half-extents, height 3.0, no offsets and 600
     * health.
     */
    HELIPAD(Category.SUPPORT, "Вертолётная площадка", new String[] {"Для спавна вертолётов."}, 1500),
    SANDBAGS_LOW(Category.BARRICADES, "Малая баррикада", new String[] {"Низкая линия мешков с песком."}, 100, "geo/structures/sandbags_low.geo.json", "textures/structures/sandbags_low.png", 1.0D, 0.2D, 1.25D, -0.475D, 0.0D, 0.0D, -0.5D, -0.5D, 160),
    SANDBAGS_WALL(Category.BARRICADES, "Баррикада из мешков", new String[] {"Полноразмерная стенка из мешков."}, 150, "geo/structures/sandbags_wall.geo.json", "textures/structures/sandbags_wall.png", 2.0D, 0.2D, 1.25D, -0.475D, 0.0D, 0.0D, -0.5D, -0.5D, 260),
    SAND_BLOCKS(Category.BARRICADES, "Песчаная баррикада", new String[] {"Тяжёлая песчаная преграда."}, 200, "geo/structures/sand_blocks.geo.json", "textures/structures/sand_blocks.png", 2.0D, 0.5D, 2.0D, -0.475D, 0.0D, 0.0D, -0.5D, -0.5D, 420),
    /**
     * Shares the model, texture, footprint, offsets and health values of RADIO but is a separate
     * constant, and appearsInBuildMenu returns false for it.
     */
    RADIO_RELAY_STATION(Category.SUPPORT, "Радиорелейная станция (модель)", new String[] {"Отдельная радиорелейная станция.", "Сетка пропускает пули TACZ."}, 500, "geo/structures/radio_relay.geo.json", "textures/structures/radio_relay.png", 5.0D, 5.0D, 13.5D, -0.51D, 0.0D, 0.0D, -1.1D, -0.5D, 1400),
    MAIN_TENT_STRUCTURE(Category.SUPPORT, "Главная палатка (модель)", new String[] {"Отдельная главная палатка.", "Крупные прозрачные проёмы проходимы."}, 1200, "geo/structures/main_tent.geo.json", "textures/structures/main_tent.png", 6.0D, 6.0D, 5.5D, -0.51D, 0.0D, 0.0D, -0.7D, -0.5D, 2500);

    /**
     * These shifts are added to the per-structure model X/Z offsets in geoWorldXOffset and
     * geoWorldZOffset; Y has no per-structure term, so geoWorldYOffset returns this constant
     * alone.
     */
    private static final double GECKOLIB_OBJECT_X_OFFSET = 0.5D;
    private static final double GECKOLIB_OBJECT_Y_OFFSET = 0.51D;
    private static final double GECKOLIB_OBJECT_Z_OFFSET = 0.5D;

    private final Category category;
    private final String title;
    /**
     * Stored and returned as the same array reference, so edits made through description() change
     * the constant for every caller; treat it as read-only.
     */
    private final String[] description;
    private final int cost;
    private final String geoPath;
    private final String texturePath;
    private final double footprintHalfLength;
    private final double footprintHalfDepth;
    private final double height;
    private final double renderYOffset;
    private final double renderXOffset;
    private final double renderZOffset;
    private final double modelXOffset;
    private final double modelZOffset;
    private final int maxHealth;

    FLPVStructures(Category category, String title, String[] description, int cost) {
        // BUILD_TEXTURE can be used here even though it is declared below the constants, because
        // it is a compile-time constant string.
        this(category, title, description, cost, null, BUILD_TEXTURE, 1.6D, 1.6D, 3.0D, 0.0D, 600);
    }

    FLPVStructures(Category category, String title, String[] description, int cost, String geoPath, String texturePath,
                   double footprintHalfLength, double footprintHalfDepth, double height) {
        // Fills renderYOffset with 0.0 and maxHealth with 600.
        this(category, title, description, cost, geoPath, texturePath, footprintHalfLength, footprintHalfDepth, height, 0.0D, 600);
    }

    FLPVStructures(Category category, String title, String[] description, int cost, String geoPath, String texturePath,
                   double footprintHalfLength, double footprintHalfDepth, double height, double renderYOffset) {
        // Fills renderX/Z with 0.0 and maxHealth with 600.
        this(category, title, description, cost, geoPath, texturePath, footprintHalfLength, footprintHalfDepth, height, renderYOffset, 0.0D, 0.0D, 600);
    }

    FLPVStructures(Category category, String title, String[] description, int cost, String geoPath, String texturePath,
                   double footprintHalfLength, double footprintHalfDepth, double height, double renderYOffset, int maxHealth) {
        // Fills renderX/Z with 0.0 but keeps the given maxHealth.
        this(category, title, description, cost, geoPath, texturePath, footprintHalfLength, footprintHalfDepth, height, renderYOffset, 0.0D, 0.0D, maxHealth);
    }

    FLPVStructures(Category category, String title, String[] description, int cost, String geoPath, String texturePath,
                   double footprintHalfLength, double footprintHalfDepth, double height, double renderYOffset,
                   double renderXOffset, double renderZOffset, int maxHealth) {
        // Fills modelXOffset and modelZOffset with 0.0.
        this(category, title, description, cost, geoPath, texturePath, footprintHalfLength, footprintHalfDepth, height, renderYOffset,
                renderXOffset, renderZOffset, 0.0D, 0.0D, maxHealth);
    }

    FLPVStructures(Category category, String title, String[] description, int cost, String geoPath, String texturePath,
                   double footprintHalfLength, double footprintHalfDepth, double height, double renderYOffset,
                   double renderXOffset, double renderZOffset, double modelXOffset, double modelZOffset, int maxHealth) {
        this.category = category;
        this.title = title;
        this.description = description;
        this.cost = cost;
        this.geoPath = geoPath;
        this.texturePath = texturePath;
        this.footprintHalfLength = footprintHalfLength;
        this.footprintHalfDepth = footprintHalfDepth;
        this.height = height;
        this.renderYOffset = renderYOffset;
        this.renderXOffset = renderXOffset;
        this.renderZOffset = renderZOffset;
        this.modelXOffset = modelXOffset;
        this.modelZOffset = modelZOffset;
        this.maxHealth = maxHealth;
    }

    public Category category() {
        return category;
    }

    public String title() {
        return title;
    }

    public String[] description() {
        return description;
    }

    public int cost() {
        return cost;
    }

    public boolean hasGeoModel() {
        // Both a null path (as HELIPAD has) and an empty one count as having no model.
        return geoPath != null && !geoPath.isEmpty();
    }

    public String geoPath() {
        return geoPath;
    }

    public String texturePath() {
        return texturePath;
    }

    public double footprintHalfWidth() {
        // Returns the larger of the two half-extents, for example 6.1 for AMMO (6.1 versus 5.15).
        return Math.max(footprintHalfLength, footprintHalfDepth);
    }

    public double footprintHalfLength() {
        return footprintHalfLength;
    }

    public double footprintHalfDepth() {
        return footprintHalfDepth;
    }

    public double height() {
        return height;
    }

    public double renderYOffset() {
        return renderYOffset;
    }

    public double renderXOffset() {
        return renderXOffset;
    }

    public double renderZOffset() {
        return renderZOffset;
    }

    public double modelXOffset() {
        return modelXOffset;
    }

    public double modelZOffset() {
        return modelZOffset;
    }

    public double geoWorldXOffset() {
        // For MAINTENANCE this is 1.53805 + 0.5 = 2.03805, and the Z counterpart is -1.5254 + 0.5
        // = -1.0254.
        return modelXOffset + GECKOLIB_OBJECT_X_OFFSET;
    }

    public double geoWorldYOffset() {
        // Identical for every structure, because no per-structure Y model offset exists.
        return GECKOLIB_OBJECT_Y_OFFSET;
    }

    public double geoWorldZOffset() {
        return modelZOffset + GECKOLIB_OBJECT_Z_OFFSET;
    }

    public int maxHealth() {
        return maxHealth;
    }

    /**
     * The model-only variants are not offered in the player build palette.
     */
    public boolean appearsInBuildMenu() {
        return this != FLPVStructures.MAIN_TENT_STRUCTURE && this != FLPVStructures.RADIO_RELAY_STATION;
    }

    /**
     * Default texture that the four-argument constructor supplies for structures without their own
     * model.
     */
    public static final String BUILD_TEXTURE = "textures/structures/planning_table.png";
    public static final String PLANNING_TABLE_GEO = "geo/structures/planning_table.geo.json";

    /**
     * Grouping of structures, each group with its own display title.
     */
    public enum Category {
        SUPPORT("Структуры"),
        BARRICADES("Баррикады");

        private final String title;

        Category(String title) {
            this.title = title;
        }

        public String title() {
            return title;
        }
    }
}
