// Stand-in for Minecraft's MapColor: the constants this project uses, and the ones the stand-in Blocks need.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283825_ = new MapColor(0xA7A7A7);
    public static final MapColor f_283784_ = new MapColor(0x8F7748);
    // The game's colours of the vanilla blocks in the stand-in Blocks (not named by the project's code).
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor TERRACOTTA_CYAN = new MapColor(0x575C5C);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);

    public final int f_283871_;

    private MapColor(int col) {
        this.f_283871_ = col;
    }
}
