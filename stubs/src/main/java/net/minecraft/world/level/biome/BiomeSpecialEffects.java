// Stand-in for Minecraft's BiomeSpecialEffects: only the members this project uses.
package net.minecraft.world.level.biome;

import java.util.Optional;

public class BiomeSpecialEffects {
    private final int waterColor;
    private final Optional<Integer> foliageColorOverride;
    private final Optional<Integer> grassColorOverride;

    public BiomeSpecialEffects(int waterColor, Optional<Integer> foliageColorOverride, Optional<Integer> grassColorOverride) {
        this.waterColor = waterColor;
        this.foliageColorOverride = foliageColorOverride;
        this.grassColorOverride = grassColorOverride;
    }

    public int m_47972_() {
        return waterColor;
    }

    public Optional<Integer> m_47981_() {
        return foliageColorOverride;
    }

    public Optional<Integer> m_47984_() {
        return grassColorOverride;
    }
}
