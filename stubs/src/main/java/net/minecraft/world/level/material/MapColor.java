// Stand-in for Minecraft's MapColor: only the members this project uses.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283825_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283784_ = new MapColor(13, 0x8F7748);

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
