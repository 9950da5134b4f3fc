// Stand-in for Minecraft's MapColor: only the members this project uses.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283825_ = new MapColor(0xA7A7A7);
    public static final MapColor f_283784_ = new MapColor(0x8F7748);

    public final int f_283871_;

    private MapColor(int col) {
        this.f_283871_ = col;
    }
}
