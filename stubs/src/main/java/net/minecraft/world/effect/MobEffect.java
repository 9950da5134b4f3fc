// Stand-in for Minecraft's MobEffect: only the members this project uses.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    @Override
    public String toString() { return descriptionId; }
}
