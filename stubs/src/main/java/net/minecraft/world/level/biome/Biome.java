// Stand-in for Minecraft's Biome: only the members this project uses (one plain biome).
package net.minecraft.world.level.biome;

public class Biome {
    private final ClimateSettings climate;
    private final BiomeSpecialEffects effects;

    public Biome(ClimateSettings climate, BiomeSpecialEffects effects) {
        this.climate = climate;
        this.effects = effects;
    }

    public BiomeSpecialEffects m_47557_() {
        return effects;
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climate;
    }

    public record ClimateSettings(float f_47681_, float f_47683_) {
    }
}
