// Stand-in for Minecraft's FoodData: only the members this project uses.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float exhaustionLevel;

    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; }

    public void m_150378_(float exhaustion) { this.exhaustionLevel = exhaustion; }
}
